/*
 * Shows the follow ranking and lets the user follow stocks from it, tracking which codes changed
 * so the caller can update its own list. Codes passed in the "codes" extra mark rows as already
 * followed. Following a row through the adapter calls the server, then records the code in
 * newCodes and stockCodes, while results from ArticleListActivity add to newCodes or delCodes.
 * close(), reached from the back button and the back key, returns those lists with result code 200
 * when either is non-empty, then finishes.
 */
package com.talrilia.weibo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.talrilia.weibo.log.StatInfo;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import soltezo.talrilia.adapter.AdapterChangeListener;
import soltezo.talrilia.adapter.StockTopstAdapter;
import soltezo.talrilia.client.AppVers;
import soltezo.talrilia.client.Talrilia;
import soltezo.talrilia.client.TalriliaStock;
import soltezo.talrilia.helper.AndroidHelper;
import soltezo.talrilia.pojo.AttentionRank;
import soltezo.talrilia.pojo.LoginInfo;
import soltezo.talrilia.pojo.Result;
import soltezo.talrilia.pojo.Result4Syn;
import soltezo.talrilia.pojo.StockTopst;
import soltezo.talrilia.sqlite.DataBase;

public class StocksTopstActivity extends Activity {
	LinearLayout headlayout;
	DataBase db;
	private List<StockTopst> source;
	private StockTopstAdapter mAdapter;
	ListView pulllist;

	LinearLayout loadingLayout;
	
	/**
	 * Codes already followed, from the launching Intent; stays null until a follow creates it if
	 * none were passed.
	 */
	private ArrayList<String> stockCodes;
	/**
	 * Codes followed or unfollowed during this visit; both start empty and are handed back by
	 * close().
	 */
	private ArrayList<String> newCodes;
	private ArrayList<String> delCodes;
	
	String key="";
	TalriliaStock talriliaStock;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.stocklist);
		db = new DataBase(this);
		
		Intent intent = getIntent();
		if(intent!=null){
			Bundle bundle = intent.getExtras();
			if(bundle!=null){
				if(bundle.containsKey("key"))
					key = bundle.getString("key");
				if(bundle.containsKey("codes")){
					stockCodes = bundle.getStringArrayList("codes");
				}
					
			}
		}
		
		newCodes = new ArrayList<String>();
		delCodes = new ArrayList<String>();
		headlayout = (LinearLayout) findViewById(R.id.headlayout);
		loadingLayout = (LinearLayout)findViewById(R.id.loadingLayout);
		pulllist = (ListView) findViewById(R.id.stock_query_list);
		// Rows carry their StockTopst in the tag; a tap opens that stock's article list with
		// request code 5, whose result onActivityResult merges.
		pulllist.setOnItemClickListener(new ListView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				Object obj = arg1.getTag();
				if(obj == null) return;
				StockTopst stockTopst = (StockTopst) obj;
				if(stockTopst!=null){
					
					Intent intent = new Intent(StocksTopstActivity.this,ArticleListActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("code", stockTopst.getCode());
					bundle.putString("name", stockTopst.getStockName());					
					bundle.putString("from", "StocksTopstActivity");
					intent.putExtras(bundle);
					startActivityForResult(intent,5);
				}
			}
		});
		
		headlayout.setVisibility(View.VISIBLE);

		Button returnbtn = (Button) findViewById(R.id.returnbtn);
		returnbtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				close();
			}
		});
		TextView title = (TextView) findViewById(R.id.bartitle);
		title.setText("关注排行榜");
		
		loadList();
	}
	

	private void loadList() {
		// Creates the client on first use from the stored login; without a login only a message is
		// shown and nothing loads.
		if(talriliaStock == null){
			LoginInfo info = Talrilia.getInstance().getLogin(this.getApplicationContext());
			if(info!=null){
				String token = info.getCookie();
				talriliaStock = TalriliaStock.getInstance(this,token);
			}else{
				AndroidHelper.showMsg(this, "请重新登录");
				return;
			}
		}
		loadingLayout.setVisibility(View.VISIBLE);
		// talriliaStock is set here, since the method returns after the message when there is no
		// login.
		talriliaStock.getAttentionRank(new TalriliaStock.AttentionRankCallback() {
			@Override
			public void Loaded(AttentionRank data) {
				if(data!=null){
					if(data.getIs_success()==1) {
						source = data.getList();
						
						//加载选择界面获取的关注状态详情
						if(source!=null&&stockCodes!=null){
							for(StockTopst s:source){
								for(String code:stockCodes){
									if(s.getStockid().equals(code)){
										s.setSelected(true);
										break;
									}
								}
							}
						}
						
						mAdapter = new StockTopstAdapter(source,StocksTopstActivity.this,key);
						// The adapter reports a follow request with its code; op and pos are not
						// read here.
						mAdapter.setAdapterChangeListener(new AdapterChangeListener(){
							@Override
							public void onChanged(int op,int pos,final String code) {
								//新增关注方法
								talriliaStock.addMyGoods(code, new Talrilia.ResultCallback() {
									@Override
									public void Loaded(Result data) {
										if(data!=null){
											if(data.getIs_success()==1){
												// Only after the server confirms the follow is the
												// code recorded locally and synced.
												// AppVers.setRefresh(1) marks that the watch list (tab 1)
												// has changed.
												Talrilia.addStockCode(code);
												String token = Talrilia.getInstance().getLogin().getCookie();
												Talrilia.getInstance().synMyGoods(talriliaStock,code,"",token,new Talrilia.Result4SynCallback(){
													@Override
													public void Loaded(Result4Syn data) {
														if(data!=null){
															AppVers.setRefresh(1);
															data.getSuccess();
														}
													}
												});
												
												// stockCodes is null when no codes were passed in;
												// the new code is put at the front.
												if(stockCodes==null)
													stockCodes = new ArrayList<String>();
												newCodes.add(code);
												stockCodes.add(0,code);
												
												// Every row with this id is marked followed before
												// the adapter redraws.
												if(source!=null){
													for(StockTopst s:source){
														if(s.getStockid().equals(code)){
															s.setSelected(true);
														}
													}
													mAdapter.notifyDataSetChanged();
												}
												
												
												// The positive button keeps the user on the ranking;
												// the negative one leaves through close(), which
												// returns the changed codes.
												Dialog dia = new AlertDialog.Builder(StocksTopstActivity.this)
												.setIcon(android.R.drawable.ic_menu_help)
												.setTitle("提示信息")
												.setMessage("添加成功")
												.setPositiveButton("继续添加", new DialogInterface.OnClickListener(){
													public void onClick(DialogInterface dialog,
															int whichButton) {
														dialog.dismiss();
													}
												})
												.setNegativeButton("进入自选", new DialogInterface.OnClickListener(){
													public void onClick(DialogInterface dialog,
															int whichButton) {
														dialog.dismiss();
														close();
													}
												}).create();
												dia.show();
											}else{
												String msg = "添加失败";
												// On failure the server's status code goes to the
												// message helper along with the text.
												AndroidHelper.showMsg(StocksTopstActivity.this, msg, data.getStatus_code());
											}
										}else{
											AndroidHelper.showMsg(StocksTopstActivity.this, getResources().getString(R.string.operror));
										}
									}
								});
							}
						});
						pulllist.setAdapter(mAdapter);
					}
				}else{
					AndroidHelper.showMsg(StocksTopstActivity.this, getResources().getString(R.string.nonetwork));
				}
				// Hidden on every callback: success, failed flag or null data.
				loadingLayout.setVisibility(View.GONE);
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Merges changes made in the article list when the result is 200 or 5 and carries codes or
		// dcodes. A followed code is added to newCodes once and its rows are marked only on that
		// first add; an unfollowed code is added to delCodes once and its rows are unmarked. The
		// adapter redraws only when a row changed.
		if(data==null) return ;
		Bundle bundle = data.getExtras();
		//返回码
		if(   ( resultCode==200 || resultCode==5 )  && ( bundle.containsKey("codes") || bundle.containsKey("dcodes") ) ){
			ArrayList<String> nCodes = bundle.getStringArrayList("codes");
			ArrayList<String> dCodes = bundle.getStringArrayList("dcodes");
			boolean ispic = false;
			if(nCodes != null || dCodes != null){
				if(nCodes != null) for(String code:nCodes){
					if(!newCodes.contains(code)) {
						newCodes.add(code);
						for(StockTopst s:source){
							if(s.getStockid().equals(code)){
								s.setSelected(true);
								ispic = true;
							}
						}
					}
				}
				if(dCodes != null) for(String code:dCodes){
					if(!delCodes.contains(code)) delCodes.add(code);
						for(StockTopst s:source){
							if(s.getStockid().equals(code)){
								s.setSelected(false);
								ispic = true;
							}
						}
				}
			}
			if(ispic)
				mAdapter.notifyDataSetChanged();
		}
	}
	
	private void close() {
		// With no changes no result is set, so the caller receives the default canceled result.
		if(newCodes.size() > 0 || delCodes.size() > 0){
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			if(newCodes.size() > 0)
				bundle.putStringArrayList("codes", newCodes);
			if(delCodes.size() > 0)
				bundle.putStringArrayList("dcodes", delCodes);
			intent.putExtras(bundle);
			this.setResult(200, intent);
		}
		this.finish();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean ret = false;
		int action = event.getAction();
		int keyCode = event.getKeyCode();
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (action == KeyEvent.ACTION_DOWN)
				close();
			ret = true;
			break;
		default:
			ret = super.dispatchKeyEvent(event);
			break;
		}
		return ret;
	}	
	/**
	 * Orders rows by follow count parsed with Integer.valueOf, highest first while isDesc is true,
	 * and logs each pair; counts "12" and "30" put 30 ahead.
	 */
	public class ComparatorFollow implements Comparator {
		boolean isDesc = true;
		public int compare(Object arg0, Object arg1) {
			StockTopst topst1 = (StockTopst) arg0;
			StockTopst topst2 = (StockTopst) arg1;
			Integer ret1 = new Integer(-100);
			Integer ret2 = new Integer(-100);
			ret1 = Integer.valueOf(topst1.getFllowCount());
			ret2 = Integer.valueOf(topst2.getFllowCount());
			Log.e("ComparatorFollow", ret1+":"+ret2);
			return !isDesc ? ret1.compareTo(ret2) : ret2.compareTo(ret1);
		}
	}
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		StatInfo.startStat(1, this);
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		StatInfo.startStat(0, this);
	}

}
