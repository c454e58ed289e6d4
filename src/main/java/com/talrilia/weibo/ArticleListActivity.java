/*
 * Shows a paged, pull-to-refresh list of articles for one stock and lets the user add it to or
 * remove it from their watchlist. onCreate reads the code and name from a URI query or from intent
 * extras, looks up an interior stock id through TalriliaStock, wires the title bar, the watchlist
 * toggle and the list callbacks, then starts the first load. Watchlist changes made here, or
 * reported back by ViewActivity, build up in newCodes, delCodes and the two single-code fields.
 * close() packs them into a result with code 200 before finishing, and the back key also goes
 * through close().
 */
package com.talrilia.weibo;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrilia.weibo.log.StatInfo;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import soltezo.talrilia.adapter.ArticleAdapter;
import soltezo.talrilia.client.AppVers;
import soltezo.talrilia.client.Talrilia;
import soltezo.talrilia.client.TalriliaStock;
import soltezo.talrilia.helper.AndroidHelper;
import soltezo.talrilia.pojo.Article;
import soltezo.talrilia.pojo.InteriorCodes;
import soltezo.talrilia.pojo.LoginInfo;
import soltezo.talrilia.pojo.Result;
import soltezo.talrilia.pojo.Result4Syn;
import soltezo.talrilia.pojo.Statuses;
import soltezo.talrilia.ui.PullDownListView;
import soltezo.talrilia.ui.ScrollOverListView;

public class ArticleListActivity extends Activity{
	
	PullDownListView pulllist;
	ScrollOverListView mListView;
	/**
	 * Key handed to every ArticleAdapter built on this screen.
	 */
	private String key = "ARLIST_1";	
	private List<Article> source;
	private ArticleAdapter mAdapter;
	RelativeLayout titlelayout;
	TextView bartitle;
	ImageView baricon;
	Dialog popDialog;
	Button writebtn,refreshbtn;
	/**
	 * Last page that loaded successfully; a refresh resets it to 1, and onMore advances it only
	 * after a non-null article list arrives.
	 */
	private int page = 1;
	private int count = 20;
	/**
	 * firstVisibleItem from the previous onScroll call, compared with the new value to tell scroll
	 * direction.
	 */
	int now_index = 1;
	/**
	 * code is the query sent to stock(), name is the bar title, and from decides how close()
	 * builds its result.
	 */
	private String code="",stockid="",name = "",from="";
	TalriliaStock talriliaStock;
	/**
	 * Net watchlist changes while this screen is open: reversing a change removes the earlier
	 * entry instead of recording both, so a quick add then remove leaves both lists empty.
	 */
	private ArrayList<String> newCodes,delCodes;
	String delStockCode = "";	//本页取消的自选股代码
	String addStockCode = "";	//本页加入的自选股代码
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.self);
		// A TalriliaStock is built only when a stored login exists; without one the field stays
		// null and the toggle retries on click.
		if(talriliaStock == null){
			LoginInfo l = Talrilia.getInstance().getLogin(this.getApplicationContext());
			if(l != null){
				String cookie = l.getCookie();
				talriliaStock = TalriliaStock.getInstance(ArticleListActivity.this, cookie);
	    	}
		}
    	newCodes = new ArrayList<String>();
        delCodes = new ArrayList<String>();
		Intent i = this.getIntent();
		if(i != null){
			Uri uri = i.getData();
			if(uri != null){
				this.code = uri.getQueryParameter("code");
				this.name = uri.getQueryParameter("name");
				// getStringKH keeps only the text inside parentheses, e.g. "ABC(123456)" becomes
				// "123456"; when the URI has no code, that extracted name is used as the code.
				this.name = getStringKH(this.name == null ? "" : this.name);
				if(this.code == null || this.code.equals("")){
					this.code = this.name;
				}
			}else{
				// Without a URI, values come from extras; only the name goes through getStringKH,
				// and from is read only on this path.
				Bundle b = i.getExtras();
				if(b != null){
					if(b.containsKey("code")){
						this.code = b.getString("code");
					}
					if(b.containsKey("name")){
						this.name = b.getString("name");
						this.name = getStringKH(this.name);
					}
					if(b.containsKey("from")){
						this.from = b.getString("from");
					}
				}
			}
		}
		titlelayout = (RelativeLayout)this.findViewById(R.id.titlelayout);
		bartitle = (TextView)this.findViewById(R.id.bartitle);
		// With no name the title falls back to the code.
		if(this.name.equals("")){
			this.name = this.code;
		}
		bartitle.setText(this.name);
		baricon = (ImageView)this.findViewById(R.id.baricon);
		baricon.setVisibility(View.GONE);
		writebtn = (Button)this.findViewById(R.id.writebtn);
	    writebtn.setBackgroundResource(R.drawable.ic_back);
	    writebtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				close();
			}
		});
	    refreshbtn = (Button) this.findViewById(R.id.refreshbtn);
	    // The watchlist button shows only for an all-digit code; because the pattern allows zero
	    // digits, an empty code also shows it.
	    if(!isInteger(code)){
	    	refreshbtn.setVisibility(View.GONE);
	    }else{
	    	refreshbtn.setVisibility(View.VISIBLE);
	    }
	    refreshbtn.setBackgroundResource(R.drawable.gz_btn_bg);
	    // talriliaStock is still null here when no login exists, and then no interior code is looked up.
	    InteriorCodes icode = talriliaStock == null ? null : talriliaStock.transBatchInteriorCode(code);
	    if(icode!=null){
	    	 // stockid stays "" when no interior code is found.
	    	 this.stockid = icode.getCodes().toString();
	    }
	    // The initial label comes from whether Talrilia.haveStockCode reports this id.
	    if(Talrilia.haveStockCode(this.stockid)){
	    	refreshbtn.setText("取消自选");
	    }else{
	    	refreshbtn.setText("加入自选");
	    }
	    refreshbtn.setTextColor(Color.rgb(255,255,255));
	    refreshbtn.setTextSize(14);
	    refreshbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final Button btn = (Button) v;
				// Retries building talriliaStock, since a login may exist now that was missing in
				// onCreate.
				if(talriliaStock == null){
					LoginInfo l = Talrilia.getInstance().getLogin(ArticleListActivity.this.getApplicationContext());
					if(l != null){
						String cookie = l.getCookie();
						talriliaStock = TalriliaStock.getInstance(ArticleListActivity.this, cookie);
						
			    	}
				}
				// The button stays disabled until the callback re-enables it in every branch, so a
				// second request can't start while one is pending.
				btn.setEnabled(false);
				// The action is picked from the button's current label, so the label must stay in
				// step with the real state; onActivityResult also updates it.
				if(btn.getText().toString().equals("加入自选")){
					talriliaStock.addMyGoods(stockid, new Talrilia.ResultCallback(){
	    				@Override
	    				public void Loaded(Result data) {
	    					if(data != null){
	    						if(data.getIs_success() == 1){
		    						refreshbtn.setText("取消自选");
		    						AppVers.setRefresh(1);
		    						// An id removed earlier on this screen is taken off delCodes
		    						// rather than also being added to newCodes.
		    						if(delCodes.contains(stockid)){	  //如果是在删除列表中，则移除
		    							delCodes.remove(stockid);
		    						}else{
		    							newCodes.add(stockid);
		    						}
		    						AndroidHelper.showMsg(ArticleListActivity.this, "加入自选股成功");
		    						Talrilia.addStockCode(stockid);
		    						
		    						// addStockCode is set only when no removal is recorded; when
		    						// the recorded removal is this same id, the two cancel out and
		    						// both fields end up "".
		    						if(delStockCode.equals("")){
		    							addStockCode = stockid;
		    						}else if(delStockCode.equals(stockid)){
		    							delStockCode = "";
		    						}
		    						String token = Talrilia.getInstance().getLogin().getCookie();
		    						// Pushes the change with the added id in the first slot and an
		    						// empty removed slot; the delete branch swaps the slots.
		    						Talrilia.getInstance().synMyGoods(talriliaStock, stockid,"" ,token, new Talrilia.Result4SynCallback(){
		    						    @Override
		    						    public void Loaded(Result4Syn data) {	
		    						    	if(data != null){
		    						    		data.getSuccess();
		    						    	}
		    						    }
		    					    });
		    					}else{
		    						AndroidHelper.showMsg(ArticleListActivity.this, "添加失败", data.getStatus_code());
		    					}
		    				}else{
		    					AndroidHelper.showMsg(ArticleListActivity.this, getResources().getString(R.string.operror));
		    				}
		    				btn.setEnabled(true);
	    				}
	               });
				}else{
					talriliaStock.delMyGoods(stockid,new Talrilia.ResultCallback(){
	    				@Override
	    				public void Loaded(Result data) {
	    					if(data != null){
	    						if(data.getIs_success() == 1){
		    						refreshbtn.setText("加入自选");
		    						AppVers.setRefresh(1);
		    						if(newCodes.contains(stockid)){	  //如果是在新增列表中，则移除
		    							newCodes.remove(stockid);
		    						}else{
		    							delCodes.add(stockid);
		    						}
		    						AndroidHelper.showMsg(ArticleListActivity.this, "取消自选股成功");
		    						Talrilia.delStockCode(stockid);
		    						
		    						if(addStockCode.equals("")){
		    							delStockCode = stockid;
		    						}else if(addStockCode.equals(stockid)){
		    							addStockCode = "";
		    						}
		    						String token = Talrilia.getInstance().getLogin().getCookie();
		    						Talrilia.getInstance().synMyGoods(talriliaStock,  "",stockid,token, new Talrilia.Result4SynCallback(){
		    						    @Override
		    						    public void Loaded(Result4Syn data) {	
		    						    	if(data != null){
		    						    		data.getSuccess();
		    						    	}
		    						    }
		    					    });
								}else{
									AndroidHelper.showMsg(ArticleListActivity.this, "取消自选股失败", data.getStatus_code());
								}
							}else{
								AndroidHelper.showMsg(ArticleListActivity.this, getResources().getString(R.string.operror));
							}
	    				btn.setEnabled(true);
	    				}
	    			});
				}
		}});
		
		pulllist = (PullDownListView)this.findViewById(R.id.self_list);
		// Gives the list the page size used for every stock() call.
		pulllist.setCount(count);
		pulllist.setOnPullDownListener(new PullDownListView.OnPullDownListener(){
			@Override
    		public void onRefresh() {
				if(AndroidHelper.checkNetWork(ArticleListActivity.this)){
	    			// Refresh always asks for page 1 and replaces source and the adapter outright.
	    			page = 1;
	    			Talrilia.getInstance().stock(code, count, page, new Talrilia.StatusesCallback(){
	    				@Override
	    				public void Loaded(Statuses data) {
	    					if(data != null){
	    						if(data.getArticles() != null){
		    						source = data.getArticles();
		    						mAdapter = new ArticleAdapter(source, ArticleListActivity.this, key, true, false);
		    						mListView.setAdapter(mAdapter);
		    					}
	    					}else{
	    						AndroidHelper.showMsg(ArticleListActivity.this, getResources().getString(R.string.nonetwork));
	    					}
	    					// Called for every outcome, including the offline branch, so the pull
	    					// header always resets.
	    					pulllist.notifyDidRefresh();
	    				}
	               });
				}else{
					pulllist.notifyDidRefresh();
				}
	    	} 
	    	@Override
	    	public void onMore() {
	    		if(AndroidHelper.checkNetWork(ArticleListActivity.this)){
		    		// The next page is held in a local, so a failed or empty fetch leaves page
		    		// unchanged and the next onMore asks for the same page again.
		    		final int p = page + 1;
                    Talrilia.getInstance().stock(code, count, p, new Talrilia.StatusesCallback(){
	    				@Override
	    				public void Loaded(Statuses data) {
	    					if(data != null){
		    					if(data.getArticles() != null){
		    						if(source == null){
		    							source = new ArrayList<Article>();
			    					}
		    						// When addList returns anything other than -1, the list jumps
		    						// to that row.
		    						int pos = (mAdapter.addList(data.getArticles(), true));
									mAdapter.notifyDataSetChanged();
									if(pos > -1){
										mListView.setSelection(pos);
									}
									page = p;
		                		}
	    					}else{
	    						AndroidHelper.showMsg(ArticleListActivity.this, getResources().getString(R.string.nonetwork));
	    					}
	    					pulllist.notifyDidMore();
	    				}
	                });
		    	}else{
		    		pulllist.notifyDidMore();
		    	}
	    	}
		});
		

		// The load callbacks use mListView, but they run only after the network reply, by which
		// time it has been assigned here.
		mListView = pulllist.getListView();
	    mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
	    	
	    	@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
	    		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
	    			if(mAdapter != null){
	    				mAdapter.onStopScroll();
	    			}
	    		}
	    	}
	    	@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
	    		if(mAdapter!=null){
	    			mAdapter.setVisibleItemCount(visibleItemCount);
	    			mAdapter.setFirstVisibleItem(view, firstVisibleItem);
	    		}
	    		// Works only on changes of the top row. Moving up onto row 11 (e.g. from 12) calls
	    		// scrollUp; if that returns 20, the selection goes to 31. Moving down onto row 71
	    		// calls scrollDown.
	    		if(now_index != firstVisibleItem){
	    			if(firstVisibleItem == 11 && now_index > firstVisibleItem){
	    				int pos = mAdapter.scrollUp();
	    				if(pos > -1){
	    					mListView.setSelection(pos+11);
	    				}
	    			}
	    			if(firstVisibleItem == 71 && now_index < firstVisibleItem){
	    				mAdapter.scrollDown();
	    			}
	    			
	    			now_index = firstVisibleItem;
	    		}
	    	}
	    });

	    
	    mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	    	@Override
	    	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	    		// The article comes from the row view's tag, not the adapter position; rows
	    		// without a tag do nothing. Request code 1 is ignored by onActivityResult.
	    		Object obj = view.getTag();
	    		if(obj != null){
	    			Article ar = (Article)obj;
	    			if(ar != null){
		    			Intent intent = new Intent(ArticleListActivity.this, ViewActivity.class);
		    			Bundle b = new Bundle();
		    			b.putString("from", "ArticleListActivity");
		    			b.putSerializable("key", ar);
		    			intent.putExtras(b);
		    			startActivityForResult(intent, 1);
	    			}
	    		}
	    	}
	    });
	    // Auto fetch is turned off, so more pages load only through onMore; loadlist then fetches
	    // the first page.
	    pulllist.enableAutoFetchMore(false, 1);
		loadlist();
       
	}
	/**
	 * 从名称中获取代码
	 */
	private String getStringKH(String str){
		// Lookbehind and lookahead keep the parentheses out of the match, and the greedy .* spans
		// from the first "(" to the last ")", so "A(1)B(2)" yields "1)B(2"; with no match the
		// input comes back unchanged.
		Pattern pat = Pattern.compile("(?<=\\().*(?=\\))");
    	Matcher mat = pat.matcher(str);
    	if(mat.find()){
    		str = mat.group(0);
    	}
		return str;
	}
	/**
	 * 判断字符串是否是数字
	 * 
	 * @param str  输入字符串
	 * @return true  是 false 否
	 */
	public boolean isInteger(String str) {
	    // The anchors require the whole string to be digits; there is no sign or decimal point,
	    // and "*" lets "" match.
	    String CNUMBER_PATTERN = "^[0-9]*$";
	    return match(CNUMBER_PATTERN, str);
	  }
	/**
	 * 判断字符串是否匹配表达式
	 */
	private boolean match(String regex, String str) {
		Pattern p = Pattern.compile(regex);
	    Matcher m = p.matcher(str);
	    
	    // find() with a fully anchored pattern behaves like a whole-string match; an unanchored
	    // regex would accept any substring.
	    return m.find();
	}
	/**
	 * 生成列表
	 */
	private void loadlist(){
		// Uses the current page, which is 1 when called from onCreate; notifyDidLoad runs on every
		// path so the loading state ends.
		if(AndroidHelper.checkNetWork(ArticleListActivity.this)){
			Talrilia.getInstance().stock(code, count, page, new Talrilia.StatusesCallback(){
				@Override
				public void Loaded(Statuses data) {
					if(data != null){
						if(data.getArticles() != null){
							source = data.getArticles();
							mAdapter = new ArticleAdapter(source, ArticleListActivity.this, key, true, false);
							mListView.setAdapter(mAdapter);
						}
					}else{
						AndroidHelper.showMsg(ArticleListActivity.this, getResources().getString(R.string.nonetwork));
					}
					pulllist.notifyDidLoad();
				}
			 });
		}else{
			pulllist.notifyDidLoad();
		}
	}
	
	/**
	 * 关闭之前进行处理
	 */
	private void close(){
		// When opened from ViewActivity, a 200 result is always set, even with an empty bundle,
		// and it also carries the single-code fields. Otherwise a result is set only if either
		// list is non-empty, and the activity's default result stays in place.
		if(from.equals("ViewActivity")){
			Intent intent = new Intent();
			Bundle b = new Bundle();
			if(newCodes.size() > 0 || delCodes.size() > 0){
				if(newCodes.size() > 0){
					b.putStringArrayList("codes", newCodes);
				}
				if(delCodes.size() > 0){
					b.putStringArrayList("dcodes", delCodes);
				}
			}
			if(!delStockCode.equals("")){
				b.putString("delStockCode", delStockCode);
			}
			if(!addStockCode.equals("")){
				b.putString("addStockCode", addStockCode);
			}
			intent.putExtras(b);
			setResult(200, intent);
		}else{
			if(newCodes.size() > 0 || delCodes.size() > 0){
				Intent intent = new Intent();
				Bundle b = new Bundle();
				if(newCodes.size() > 0){
					b.putStringArrayList("codes", newCodes);
				}
				if(delCodes.size() > 0){
					b.putStringArrayList("dcodes", delCodes);
				}
				intent.putExtras(b);
				setResult(200, intent);
			}
				
		}
		// Finishes in every case, so both the back button and the back key end here.
		finish();
	}
	/**
	 * 子窗口回值处理
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only resultCode 1 is handled, whatever the request code. "del" is checked first, so when
		// both keys are present only the removal is applied. A code for a different stock is
		// ignored.
		if(data != null){
			Bundle b = data.getExtras();
			if(resultCode == 1){
				if(b.containsKey("del")){
					String delCode = b.getString("del");
					if(!delCode.equals("")){
						if(delCode.equals(stockid)){
							refreshbtn.setText("加入自选");
							// The contains checks stop the same id being listed twice when the
							// toggle on this screen already recorded the change.
							if(newCodes.contains(stockid)){
								newCodes.remove(stockid);
							}else if(!delCodes.contains(stockid)){
								delCodes.add(stockid);
							}
						}
					}
				}else if(b.containsKey("add")){
					String addCode = b.getString("add");
					if(!addCode.equals("")){
						if(addCode.equals(stockid)){
							refreshbtn.setText("取消自选");
							if(delCodes.contains(stockid)){
								delCodes.remove(stockid);
							}else if(!newCodes.contains(stockid)){
								newCodes.add(stockid);
							}
						}
					}
				}
			}
		
		}
	}
	/**
	 * 替代返回按钮
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		int action = event.getAction();
	    int keyCode = event.getKeyCode();
	    boolean kd = true;
		// On the back key, close() runs on ACTION_DOWN, and kd stays true for both down and up, so
		// the system's own back handling never runs; other keys go to the default dispatch.
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				if (action == KeyEvent.ACTION_DOWN) {
					close();
				}
				break;
			default:kd = super.dispatchKeyEvent(event);break;
		}
		return kd;
	}
	
	public void onResume() {
    	super.onResume();
    	// Analytics session tracking is paired with onPause, and StatInfo.startStat gets 1 here
    	// and 0 on pause.
    	MobclickAgent.onResume(this);
    	StatInfo.startStat(1, this);
  	}
  	public void onPause() {
  		super.onPause();
    	MobclickAgent.onPause(this);
    	StatInfo.startStat(0, this);
  	}
}
