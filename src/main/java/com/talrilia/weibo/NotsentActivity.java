/*
 * Shows the logged-in user's unsent drafts, read from the local DataBase, in a pull-down list. The
 * user can switch every row into edit mode, open a draft in WriteActivity, or delete one, either
 * through a long-press dialog or through the adapter's change callback. The source list is shared
 * by the adapter and all handlers and is replaced on each reload. Every deletion, and every return
 * from WriteActivity, sets isChange. When the screen was opened with from "USERINFO", close() then
 * hands the remaining draft count back to the caller.
 */
package com.talrilia.weibo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.talrilia.weibo.log.StatInfo;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import soltezo.talrilia.adapter.AdapterChangeListener;
import soltezo.talrilia.adapter.NotsentAdapter;
import soltezo.talrilia.client.Talrilia;
import soltezo.talrilia.helper.AndroidHelper;
import soltezo.talrilia.pojo.NotSent;
import soltezo.talrilia.sqlite.DataBase;
import soltezo.talrilia.ui.PullDownListView;
import soltezo.talrilia.ui.ScrollOverListView;

public class NotsentActivity extends Activity {

	DataBase db;
	ScrollOverListView mListView;
	PullDownListView pulllist;
	private NotsentAdapter mAdapter;
	Button editbtn;

	/**
	 * Set from the "from" extra. "USERINFO" changes the title and lets close() return a result;
	 * any other value, or none, leaves both off.
	 */
	private String from = "";

	/**
	 * Passed unchanged to every NotsentAdapter built here.
	 */
	private String key = "NOTSENT_1";
	private int page = 1;
	/**
	 * Page size given to the pull-down list.
	 */
	private int count = 20;
	int now_index = 1;
	/**
	 * Holds the rows the current adapter shows. A reload replaces it, and deletions remove from it
	 * in place.
	 */
	private List<NotSent> source; // 缓存微博数据
	/**
	 * True once anything was deleted or a draft was edited; close() only returns a count when this
	 * is set.
	 */
	private boolean isChange = false;
	/**
	 * Passed to every adapter constructor; the per-row edit flags set below are what the button
	 * toggles.
	 */
	private boolean isEdit = true;
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notsent);
		Intent i = this.getIntent();
		if (i != null) {
			Bundle b = i.getExtras();
			if (b != null) {
				if (b.containsKey("from")) {
					from = b.getString("from");
				}
			}
		}
		Button backbtn = (Button) findViewById(R.id.backbtn);
		backbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				close();
			}
		});
		editbtn = (Button) findViewById(R.id.editbtn);
		editbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The button's own text is the mode: "编辑" means rows are not in edit mode, so a
				// click flags every row and relabels the button "完成", and the reverse.
				if (editbtn.getText().toString().equals("编辑")) {
					editbtn.setText("完成");
					if (source != null) {
						for (NotSent sent : source) {
							sent.setEdit(true);
						}
						mAdapter.notifyDataSetChanged();
					}
				} else {
					editbtn.setText("编辑");
					if (source != null) {
						for (NotSent sent : source) {
							sent.setEdit(false);
						}
						mAdapter.notifyDataSetChanged();
					}
				}
			}
		});
		TextView bartitle = (TextView) findViewById(R.id.bartitle);
		if (from.equals("USERINFO")) {
			bartitle.setText("草稿箱");
		}

		// Must exist before loadlist() and the refresh handlers, which all query it.
		db = new DataBase(this);

		pulllist = (PullDownListView) findViewById(R.id.not_list);

		pulllist.setCount(count);
		pulllist
				.setOnPullDownListener(new PullDownListView.OnPullDownListener() {

					@Override
					public void onRefresh() {
						// Always re-reads the whole draft list for the current user id. Rows are
						// flagged for edit before the new adapter is built, so a refresh in edit
						// mode keeps the edit state.
						page = 1;
						List<NotSent> datas = db.getNotSentList(""
								+ Talrilia.getInstance().getLogin().getUserid());
						if (datas != null) {
							source = datas;
							if (editbtn.getText().toString().equals("完成")) {
								if (source != null) {
									for (NotSent s : source) {
										s.setEdit(true);
									}
									mAdapter.notifyDataSetChanged();
								}
							}
							mAdapter = new NotsentAdapter(source,
									NotsentActivity.this, key, isEdit);
							mAdapter.setAdapterChangeListener(adapterChangeListener);
							mListView.setAdapter(mAdapter);
						}
						// Called even when the query returned null, so the header always stops
						// refreshing.
						pulllist.notifyDidRefresh();
					}

					@Override
					public void onMore() {
						AndroidHelper.checkNetWork(NotsentActivity.this);
						int moreNum = page + 1;
						// The query takes only the user id, so this loads the same full list a
						// refresh does.
						List<NotSent> datas = db.getNotSentList(""
								+ Talrilia.getInstance().getLogin().getUserid());
						if (datas != null) {
							source = datas;
							mAdapter = new NotsentAdapter(source,
									NotsentActivity.this, key, isEdit);
							mAdapter.setAdapterChangeListener(adapterChangeListener);
							mListView.setAdapter(mAdapter);
						}
						pulllist.notifyDidMore();
					}
				});

		// Assigned before loadlist() runs at the end of onCreate, which sets the adapter on it.
		mListView = pulllist.getListView();
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int arg2,
					long arg3) {
				// Rows without a tag are ignored; a tagged row is cast to the NotSent it shows.
				Object obj = view.getTag();
				if (obj != null) {
					NotSent notsent = (NotSent) obj;
					Intent intent = new Intent(NotsentActivity.this,WriteActivity.class);
					Bundle b = new Bundle();
					b.putSerializable("notsent", notsent);
					b.putInt("key", 0);
					b.putLong("nid", notsent.getId());
					b.putString("from", "Notsent");
					intent.putExtras(b);
					// Request code 5; onActivityResult reloads the list whatever code or result
					// comes back.
					startActivityForResult(intent, 5);
				}
			}
		});

		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View view,
					int arg2, long arg3) {
				// Long presses are ignored while the pull-down header is moving. The method
				// returns true in every case, so a long press never also fires a click.
				if (!pulllist.isHeaderMoving()) {
					Object obj = view.getTag();
					if (obj != null) {
						NotSent notsent = (NotSent) obj;
						final long delid = notsent.getId();
						LayoutInflater inflater = LayoutInflater
								.from(getApplicationContext());
						final View v = inflater.inflate(R.layout.alertdelbtns,
								null);
						final AlertDialog dia2 = new AlertDialog.Builder(
								NotsentActivity.this).setTitle("选择操作")
								.setView(v).show();

						Button delbtn = (Button) v.findViewById(R.id.delbtn);
						delbtn.setText("退出");
						delbtn.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// The draft is deleted only when checkNetWork returns true;
								// otherwise the dialog stays open.
								boolean check = AndroidHelper
										.checkNetWork(NotsentActivity.this);
								if (check) {
									db.delNotSent(delid);
									// Removes the first row with the deleted id and breaks at
									// once, so iteration does not continue over the list it just
									// changed.
									for (NotSent ns : source) {
										if (ns.getId() == delid) {
											isChange = true;
											source.remove(ns);
											break;
										}
									}
									mAdapter.notifyDataSetChanged();
									dia2.dismiss();
								}
							}
						});
						Button cancelbtn = (Button) v
								.findViewById(R.id.cancelbtn);
						// This second setText runs after the listener is attached and is the label
						// the dialog shows.
						delbtn.setText("删除");
						cancelbtn.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dia2.dismiss();
							}
						});
					}
				}
				return true;
			}
		});

		// Auto fetch and "more" are both off, so the list changes only by pull-to-refresh,
		// deletion or loadlist().
		pulllist.enableAutoFetchMore(false, 1);
		pulllist.enableMore(false);
		loadlist();
		
	}

	/**
	 * Reads the current user's drafts, swaps in a new adapter with the shared change listener, and
	 * tells the list the first load is done. On a null result the old source and adapter stay.
	 */
	private void loadlist() {
		List<NotSent> datas = db.getNotSentList(""
				+ Talrilia.getInstance().getLogin().getUserid());
		if (datas != null) {
			source = datas;
			mAdapter = new NotsentAdapter(source, NotsentActivity.this, key, isEdit);
			mAdapter.setAdapterChangeListener(adapterChangeListener);
			mListView.setAdapter(mAdapter);
		}
		pulllist.notifyDidLoad();
	}

	private void close() {
		// With no result set here, the caller receives the default result. Example: opened from
		// "USERINFO", one of three drafts deleted, so the result is code 8 with count 2.
		if (from.equals("USERINFO") && isChange) {
			Intent intent = new Intent();
			Bundle b = new Bundle();
			b.putInt("count", source.size());
			intent.putExtras(b);
			setResult(8, intent);
		}
		this.finish();
	}

	/**
	 * Back is consumed on both key down and key up, but close() runs only on down, so one press
	 * closes once.
	 */
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean result = false;
		int action = event.getAction();
		int keyCode = event.getKeyCode();
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (action == KeyEvent.ACTION_DOWN) {
				close();
			}
			result = true;
			break;
		default:
			result = super.dispatchKeyEvent(event);
			break;
		}
		return result;
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (data != null) {
			data.getExtras();
		}
		// Any return from WriteActivity, even a cancel, counts as a change and triggers a full
		// reload.
		isChange = true;
		loadlist();
	}


	/**
	 * Analytics are reported in pairs: resume here, pause below.
	 */
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		StatInfo.startStat(1, this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		StatInfo.startStat(0, this);

	}

	/**
	 * str carries the draft id as a decimal string; op and pos are not read. The row leaves the
	 * adapter first, then the database, and only when the network check passes.
	 */
	private AdapterChangeListener adapterChangeListener = new AdapterChangeListener() {
		@Override
		public void onChanged(int op, int pos, String str) {
			boolean check = AndroidHelper
					.checkNetWork(NotsentActivity.this);
			if (check) {
				long delid = Long.parseLong(str);
				mAdapter.remove(delid);
				mAdapter.notifyDataSetChanged();
				db.delNotSent(delid);
				isChange = true;
			}
		}
		
	};
}
