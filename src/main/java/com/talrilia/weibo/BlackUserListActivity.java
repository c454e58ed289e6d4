/*
 * Shows a blacklist of users and lets the user remove entries from it. onCreate sets up the title
 * bar and a scroll listener, then loadlist fetches the list through Talrilia and builds a
 * BlackUserAdapater over source. The adapter's change listener opens a confirm dialog, and
 * confirming calls blackDelete. On success the row is removed from source and notifyDataSetChanged
 * is called. The scroll listener passes the visible range to the adapter and calls its scrollUp
 * and scrollDown at fixed item positions.
 */
package com.talrilia.weibo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.talrilia.weibo.log.StatInfo;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import soltezo.talrilia.adapter.AdapterChangeListener;
import soltezo.talrilia.adapter.BlackUserAdapater;
import soltezo.talrilia.client.Talrilia;
import soltezo.talrilia.helper.AndroidHelper;
import soltezo.talrilia.pojo.BlackUser;
import soltezo.talrilia.pojo.BlackUsers;
import soltezo.talrilia.pojo.Result;

public class BlackUserListActivity extends Activity {

	/**
	 * Passed to the adapter; replaced by the launching intent's "key" extra when present,
	 * otherwise stays "BlackUserList_1".
	 */
	private String key = "BlackUserList_1";
	ListView mListView;
	TextView countlayout;
	/**
	 * First visible position seen on the previous onScroll call, used to tell scroll direction;
	 * starts at 1.
	 */
	int now_index = 1;
	private BlackUserAdapater mAdapter;
	/** 列表数据源 */
	private List<BlackUser> source;
	LinearLayout loadingLayout;
	AlertDialog dia;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.blackuserlist);
		Intent i = getIntent();
		if (i != null) {
			Bundle b = i.getExtras();
			if (b != null) {
				if (b.containsKey("key"))
					key = b.getString("key");
			}
		}
		countlayout = (TextView) findViewById(R.id.countlayout);
		countlayout.setVisibility(View.GONE);
		loadingLayout = (LinearLayout) findViewById(R.id.loadingLayout);
		Button returnbtn = (Button) findViewById(R.id.returnbtn);
		returnbtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}

		});
		TextView bartitle = (TextView) findViewById(R.id.bartitle);
		Button homebtn = (Button) findViewById(R.id.homebtn);
		// The home button is hidden and its click handler does nothing, so only the return button
		// on the bar is usable.
		homebtn.setVisibility(View.GONE);
		bartitle.setText("黑名单");
		homebtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}

		});
		mListView = (ListView) findViewById(R.id.recommend_list);
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// The adapter is told to stop only once scrolling comes to rest, not during flings
				// or drags.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					if (mAdapter != null) {
						mAdapter.onStopScroll();

					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				if (mAdapter != null) {
					/** 告知适配器当前可见范围 */
					mAdapter.setVisibleItemCount(visibleItemCount);
					mAdapter.setFirstVisibleItem(view, firstVisibleItem);
				}
				// Acts only when the first visible position changes; comparing it with now_index
				// gives the direction, so the checks below fire once per crossing rather than on
				// every scroll event.
				if (now_index != firstVisibleItem) {
					// 向上滚回到第11项的位置。
					if (firstVisibleItem == 11 && now_index > firstVisibleItem) {
						// 进行相关恢复计算
						int pos = mAdapter.scrollUp();
						// scrollUp returns -1 when there is nothing to restore; otherwise the list
						// is repositioned to pos + 11, e.g. pos 3 puts item 14 at the top.
						if (pos > -1) {
							mListView.setSelection(pos + 11);
						}
					}
					// Fires only when moving down onto position 71, e.g. from 70 to 71, not when
					// coming back up to 71 from 72.
					if (firstVisibleItem == 71 && now_index < firstVisibleItem) {
						// 进行相关隐藏计算。
						mAdapter.scrollDown();
					}
					// Updated after both checks so that they compare against the previous
					// position.
					now_index = firstVisibleItem;
				}
			}
		});
		// 获取黑名单列表
		loadlist();
	}

	/**
	 * Fetches the blacklist and installs a new adapter in the callback; called once from onCreate.
	 */
	private void loadlist() {
		boolean haveNetwork = AndroidHelper.checkNetWork(this);
		// With no network nothing is requested and no message is shown, so the list gets no
		// adapter.
		if (haveNetwork) {
			Talrilia.getInstance().blackList(new Talrilia.BlackUsersCallback() {
				@Override
				public void Loaded(BlackUsers data) {
					// A null response shows the no-network message, yet an adapter is still built
					// below over whatever source holds.
					if (data != null) {
						if (data.getBlackUsers() != null) {
							source = data.getBlackUsers();
						}
					} else {
						AndroidHelper.showMsg(BlackUserListActivity.this,
								getResources().getString(R.string.nonetwork));
					}
					// Covers a failed request or a response without a user list, so the adapter
					// always gets a non-null, possibly empty list.
					if (source == null)
						source = new ArrayList<BlackUser>();
					mAdapter = new BlackUserAdapater(source,
							BlackUserListActivity.this, key);
					mAdapter.setAdapterChangeListener(new AdapterChangeListener(){

						@Override
						public void onChanged(int op,final int pos,String str) {
							// The adapter passes the user's id as str; pos is the row index
							// captured now and used for removal on success.
							final String uid = str;
							View v = LayoutInflater.from(getApplicationContext())
									.inflate(R.layout.alertdelbtns, null);
							final AlertDialog dia2 = new AlertDialog.Builder(
									BlackUserListActivity.this).setTitle("解除黑名单")
									.setView(v).show();
							Button delbtn = (Button) v
									.findViewById(R.id.delbtn);
							delbtn.setText("确认");
							delbtn.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									dia2.dismiss();
									loadingLayout.setVisibility(View.VISIBLE);
									Talrilia.getInstance().blackDelete(uid,
											new Talrilia.ResultCallback() {

												@Override
												public void Loaded(Result data) {
													if (data != null) {
														// An is_success value of 1 is the only success; any
														// other value shows a failure message together with
														// the status code.
														if (data.getIs_success() == 1) {
															AndroidHelper
																	.showMsg(BlackUserListActivity.this,
																			"解除黑名单成功！");
															source.remove(pos);
															mAdapter.notifyDataSetChanged();
														} else {
															String msg = "解除黑名单失败！";
															AndroidHelper.showMsg(
																	BlackUserListActivity.this,
																	msg,
																	data.getStatus_code());
														}
													} else {
														AndroidHelper
																.showMsg(BlackUserListActivity.this,
																		getResources()
																				.getString(
																						R.string.operror));
													}
													// Hidden in both the success and failure branches,
													// so the loading indicator does not stay up after a
													// response.
													loadingLayout
															.setVisibility(View.GONE);
												}
											});
								}
							});
							Button cancelbtn = (Button) v
									.findViewById(R.id.cancelbtn);
							cancelbtn.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									dia2.dismiss();
								}
							});
						}
						
					});
					mListView.setAdapter(mAdapter);
				}
			});
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with onPause: Umeng session tracking, plus StatInfo.startStat with 1 here and 0
		// in onPause.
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
