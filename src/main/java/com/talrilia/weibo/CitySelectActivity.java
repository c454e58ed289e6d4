/*
 * Lets the user pick one place name at one of three levels, country, province/city or district,
 * and returns the choice to the caller. The launching intent's "key" picks the level and the
 * title. "name" and "other" carry the parent selections that CityDatas uses to narrow the list.
 * loadlist fills a CityAdapter from CityDatas. Tapping a row returns its view's tag as "sel" with
 * result code 8 and closes the screen. Pull-down refresh and load-more finish at once, so nothing
 * is reloaded.
 */
package com.talrilia.weibo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.talrilia.weibo.log.StatInfo;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import soltezo.talrilia.adapter.CityAdapter;
import soltezo.talrilia.data.CityDatas;
import soltezo.talrilia.ui.PullDownListView;
import soltezo.talrilia.ui.ScrollOverListView;

public class CitySelectActivity extends Activity {

	/**
	 * Must be GUOJ, CHENGS or QUX; any other value, including the default empty string, leaves the
	 * title unset and the list without an adapter.
	 */
	private String key = "";
	/**
	 * Parent selection passed to getCHENGS and getQUX; other is used only for QUX.
	 */
	private String name = "";
	private String other = "";
	ScrollOverListView mListView;
	int now_index = 1;
	private CityAdapter mAdapter;
	/** 列表数据源 */
	private List<String> source;
	PullDownListView pulllist;
	private CityDatas citys;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.userlist);
		citys = new CityDatas();
		Intent i = getIntent();
		if (i != null) {
			Bundle b = i.getExtras();
			if (b != null) {
				if (b.containsKey("key"))
					key = b.getString("key");
				if (b.containsKey("name"))
					name = b.getString("name");
				if (b.containsKey("other"))
					other = b.getString("other");
			}
		}
		Button returnbtn = (Button) findViewById(R.id.returnbtn);
		returnbtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}

		});
		TextView bartitle = (TextView) findViewById(R.id.bartitle);
		if(key.equals("GUOJ"))
			bartitle.setText("选择国家");
		else if(key.equals("CHENGS"))
			bartitle.setText("选择省市");
		else if(key.equals("QUX"))
			bartitle.setText("选择市区");

		/** 拉动刷新 */
		pulllist = (PullDownListView) findViewById(R.id.user_list);
		pulllist.setCount(-1);
		pulllist.setOnPullDownListener(new PullDownListView.OnPullDownListener() {
			/** 下拉刷新被触发 */
			@Override
			public void onRefresh() {
				// There is nothing to reload, so the pull is ended immediately.
				pulllist.notifyDidRefresh();
			}

			/**
			 * 加载更多
			 */
			@Override
			public void onMore() {
				pulllist.notifyDidMore();
			}
		});
		mListView = pulllist.getListView();
		mListView.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int arg2,
					long arg3) {
				// Rows whose tag is null are ignored; the tag, not the position, carries the
				// chosen name.
				Object obj = view.getTag();
				if(obj != null){
					String name = (String) obj;
					Intent intent = new Intent();
					Bundle b = new Bundle();
					b.putString("key", key);
					b.putString("sel", name);
					intent.putExtras(b);
					// The key is echoed back with the selection so the result says which level it
					// came from.
					setResult(8, intent);
					finish();
				}
			}
		});
		// Automatic and manual load-more are both switched off because the whole list arrives in
		// one load.
		pulllist.enableAutoFetchMore(false, 1);
		pulllist.enableMore(false);
		// 加载城市列表
		loadlist();
	}

	private void loadlist() {
		// Each branch builds a new adapter and calls notifyDidLoad; an unknown key does neither.
		if(key.equals("GUOJ")){
			source = citys.getGUOJ();
			mAdapter = new CityAdapter(source, CitySelectActivity.this);
			mListView.setAdapter(mAdapter);
			pulllist.notifyDidLoad();
		}else if(key.equals("CHENGS")){
			source = citys.getCHENGS(name);
			mAdapter = new CityAdapter(source, CitySelectActivity.this);
			mListView.setAdapter(mAdapter);
			pulllist.notifyDidLoad();
		}else if(key.equals("QUX")){
			source = citys.getQUX(name,other);
			mAdapter = new CityAdapter(source, CitySelectActivity.this);
			mListView.setAdapter(mAdapter);
			pulllist.notifyDidLoad();
		}
		
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this); 
		StatInfo.startStat(1,this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this); 
		StatInfo.startStat(0,this);
	}
}
