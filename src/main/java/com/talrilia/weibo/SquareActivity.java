/*
 * Runs a search screen with three tabs, chosen by index: 0 for topics and articles, 1 for users, 2
 * for stocks. Tabs 0 and 1 type into edit_key with the system keyboard. Tab 2 hides that keyboard
 * and shows an in-layout key pad (keyinputlayout or keyinputlayout2), which feeds keyOnClick. The
 * close button passes the typed text to search, which opens a separate activity for the active
 * tab. The pull-down list and the query method call Talrilia's search methods with the shared page
 * and count, then swap the adapter on pulllist. The scroll, click and key handlers all branch on
 * index and on keyShow and keyType.
 */
package com.talrilia.weibo;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.talrilia.weibo.log.StatInfo;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import soltezo.talrilia.adapter.ArticleAdapter;
import soltezo.talrilia.adapter.SearchStockAdapter;
import soltezo.talrilia.adapter.UserAdapater;
import soltezo.talrilia.client.AppVers;
import soltezo.talrilia.client.Talrilia;
import soltezo.talrilia.client.TalriliaStock;
import soltezo.talrilia.helper.AndroidHelper;
import soltezo.talrilia.pojo.Article;
import soltezo.talrilia.pojo.LoginInfo;
import soltezo.talrilia.pojo.Result;
import soltezo.talrilia.pojo.Result4Syn;
import soltezo.talrilia.pojo.Statuses;
import soltezo.talrilia.pojo.Stock;
import soltezo.talrilia.pojo.Stocks;
import soltezo.talrilia.pojo.UserInfo;
import soltezo.talrilia.pojo.Users;
import soltezo.talrilia.ui.AdapterChangeListener2;
import soltezo.talrilia.ui.PullDownListView;
import soltezo.talrilia.ui.PullDownListView.OnPullDownListener;
import soltezo.talrilia.ui.ScrollOverListView;

public class SquareActivity extends Activity {

	RelativeLayout bar;
	LinearLayout tablayout;
	Button closebtn;
	EditText edit_key;

	Button htbtn;
	Button yhbtn;
	Button gpbtn;

	PullDownListView list;
	ScrollOverListView pulllist;

	ArticleAdapter mAdapter;
	private UserAdapater u_mAdapter;
	private SearchStockAdapter s_mAdapter;

	/**
	 * Active tab: 0, 1 or 2. Only selectedTab changes it, and every listener below branches on it,
	 * so it must match the adapter currently set on pulllist.
	 */
	int index = 0;
	/**
	 * now_index and u_now_index hold the last firstVisibleItem seen on tab 0 and tab 1. onScroll
	 * compares them with the new value to tell scroll direction.
	 */
	int now_index = 1;
	int u_now_index = 1;
	int s_now_index = 1;

	List<Article> source;
	private List<UserInfo> u_source;
	private List<Stock> s_source;

	/**
	 * Stock codes added through the search adapter in this screen, newest first, because each one
	 * is inserted at position 0.
	 */
	List<String> stockCodes;

	/**
	 * Tag handed to every new adapter and to ViewActivity as "from". It starts as "SQ", and query
	 * replaces it with SQ_1, SQ_2 or SQ_3 before its network call, depending on the tab.
	 */
	String key = "SQ";

	/**
	 * Last page loaded. Refresh and query reset it to 1; onMore stores page + 1 only after a
	 * successful load.
	 */
	int page = 1;

	/**
	 * Page size, given both to list.setCount in onCreate and to every search call. query resets it
	 * to 20.
	 */
	int count = 20;

	TalriliaStock talriliaStock;
	ProgressDialog mDialog;

	LinearLayout tab_bg;

	LinearLayout keyinputlayout;
	LinearLayout keyinputlayout2;
	/**
	 * keyType 1 shows keyinputlayout and 2 shows keyinputlayout2; the "123" and "abc" pad buttons
	 * switch it. keyShow is true while either pad layout is visible, and onKeyDown reads it to let
	 * Back close the pad.
	 */
	int keyType = 1;
	boolean keyShow = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.square);

		keyinputlayout = (LinearLayout) findViewById(R.id.keyinputlayout);
		keyinputlayout2 = (LinearLayout) findViewById(R.id.keyinputlayout2);

		edit_key = (EditText) findViewById(R.id.edit_key);

		bar = (RelativeLayout) findViewById(R.id.bar);
		tablayout = (LinearLayout) findViewById(R.id.tablayout);

		closebtn = (Button) findViewById(R.id.closebtn);

		tab_bg = (LinearLayout) findViewById(R.id.tab_bg);

		htbtn = (Button) findViewById(R.id.htbtn);
		yhbtn = (Button) findViewById(R.id.yhbtn);
		gpbtn = (Button) findViewById(R.id.gpbtn);

		list = (PullDownListView) findViewById(R.id.square_list);
		list.setCount(count);
		// The inner list view. It receives the adapters and the scroll and click listeners, while
		// list handles pull-down refresh and load-more.
		pulllist = list.getListView();

		Button backbtn = (Button) findViewById(R.id.backbtn);
		backbtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				SquareActivity.this.finish();
			}

		});

		// Repeats the focus handler's per-tab keyboard switch. A tap on a field that already has
		// focus fires no focus change, so without this a second tap would not bring back the
		// keyboard or the pad.
		edit_key.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (index == 0) {
					tab_bg.setBackgroundResource(R.drawable.tab1_bg);

					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					// 显示或者隐藏输入法
					imm.showSoftInput(edit_key, 0);

					keyShow = false;
					keyinputlayout.setVisibility(View.GONE);
					keyinputlayout2.setVisibility(View.GONE);
				} else if (index == 1) {
					tab_bg.setBackgroundResource(R.drawable.tab2_bg);

					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					// 显示或者隐藏输入法
					imm.showSoftInput(edit_key, 0);

					keyShow = false;
					keyinputlayout.setVisibility(View.GONE);
					keyinputlayout2.setVisibility(View.GONE);
				} else if (index == 2) {
					// On the stock tab the system keyboard is hidden before the custom pad is
					// shown, so only one input surface is on screen. The pad layout follows
					// keyType.
					tab_bg.setBackgroundResource(R.drawable.tab3_bg);

					// 隐藏软件盘
					View forusV = getCurrentFocus();
					if (forusV != null) {
						InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
						im.hideSoftInputFromWindow(forusV.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					}

					keyShow = true;
					if (keyType == 1) {
						keyinputlayout.setVisibility(View.VISIBLE);
						keyinputlayout2.setVisibility(View.GONE);
					} else {
						keyinputlayout.setVisibility(View.GONE);
						keyinputlayout2.setVisibility(View.VISIBLE);
					}
				}
			}
		});
		edit_key.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Gaining focus reveals the tab row and the close button. Losing focus leaves them
				// as they are.
				if (hasFocus == true) { // 获得焦点
					tablayout.setVisibility(View.VISIBLE);
					closebtn.setVisibility(View.VISIBLE);

					if (index == 0) {
						tab_bg.setBackgroundResource(R.drawable.tab1_bg);

						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						// 显示或者隐藏输入法
						imm.showSoftInput(edit_key, 0);

						keyShow = false;
						keyinputlayout.setVisibility(View.GONE);
						keyinputlayout2.setVisibility(View.GONE);
					} else if (index == 1) {
						tab_bg.setBackgroundResource(R.drawable.tab2_bg);

						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						// 显示或者隐藏输入法
						imm.showSoftInput(edit_key, 0);

						keyShow = false;
						keyinputlayout.setVisibility(View.GONE);
						keyinputlayout2.setVisibility(View.GONE);
					} else if (index == 2) {
						tab_bg.setBackgroundResource(R.drawable.tab3_bg);

						// 隐藏软件盘
						View forusV = getCurrentFocus();
						if (forusV != null) {
							InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
							im.hideSoftInputFromWindow(forusV.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
						}

						keyShow = true;
						if (keyType == 1) {
							keyinputlayout.setVisibility(View.VISIBLE);
							keyinputlayout2.setVisibility(View.GONE);
						} else {
							keyinputlayout.setVisibility(View.GONE);
							keyinputlayout2.setVisibility(View.VISIBLE);
						}
					}
				}
			}
		});
		edit_key.addTextChangedListener(new TextWatcher() {
			private CharSequence temp;

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				temp = s;
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		closebtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only an exactly empty string is refused; text of just spaces is not empty and is
				// searched.
				String key = edit_key.getText().toString();
				if (!key.equals("")) {
					search(key);
				} else {
					AndroidHelper.showMsg(SquareActivity.this, "请输入关键字");
				}
			}

		});

		// The three tab buttons go through selectedTab, which ignores a tap on the tab already
		// active.
		htbtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				selectedTab(0);
			}
		});
		yhbtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				selectedTab(1);

			}
		});
		gpbtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				selectedTab(2);
			}
		});

		list.setOnPullDownListener(new OnPullDownListener() {

			@Override
			public void onRefresh() {
				// A pull-to-refresh starts again at page 1 with the current field text and
				// replaces the adapter instead of appending.
				page = 1;

				String q = edit_key.getText().toString();

				if (index == 0) {
					Talrilia.getInstance().searchtopic(q, count, page, new Talrilia.StatusesCallback() {

						@Override
						public void Loaded(Statuses data) {
							// The list is hidden during the swap and shown again only when
							// articles came back. If data is non-null but holds no articles, the
							// list stays hidden with no message. notifyDidRefresh runs in every
							// case, so the pull-down indicator always ends.
							list.setVisibility(View.GONE);
							if (data != null) {
								if (data.getArticles() != null) {
									source = data.getArticles();

									mAdapter = new ArticleAdapter(source, SquareActivity.this, key, true, false);

									pulllist.setAdapter(mAdapter);
									list.setVisibility(View.VISIBLE);
								}
							} else {
								AndroidHelper.showMsg(SquareActivity.this, getResources().getString(R.string.nonetwork));
							}
							list.notifyDidRefresh();
						}

					});
				} else if (index == 1) {
					Talrilia.getInstance().searchuser(q, count, page, new Talrilia.UsersCallback() {

						@Override
						public void Loaded(Users data) {
							list.setVisibility(View.GONE);
							if (data != null) {
								if (data.getUsers() != null) {
									u_source = data.getUsers();

									u_mAdapter = new UserAdapater(u_source, SquareActivity.this, key);
									pulllist.setAdapter(u_mAdapter);
									list.setVisibility(View.VISIBLE);
								}
							} else {
								AndroidHelper.showMsg(SquareActivity.this, getResources().getString(R.string.nonetwork));
							}
							list.notifyDidRefresh();
						}
					});
				} else if (index == 2) {
					// The stock tab has no paged loading here, so the refresh just ends at once.
					list.notifyDidRefresh();
				}
			}

			@Override
			public void onMore() {
				String q = edit_key.getText().toString();
				// p is the page being requested. page moves to p only inside the callback after a
				// non-null list, so a failed or empty load asks for the same p again next time.
				final int p = page + 1;
				if (index == 0) {
					Talrilia.getInstance().searchtopic(q, count, p, new Talrilia.StatusesCallback() {
						@Override
						public void Loaded(Statuses data) {
							list.setVisibility(View.GONE);
							if (data != null) {
								if (data.getArticles() != null) {
									// source is created here and given to a new mAdapter when no
									// refresh or query on this tab has made one.
									if (source == null) {
										source = new ArrayList<Article>();
									}
									if (mAdapter == null) {
										mAdapter = new ArticleAdapter(source, SquareActivity.this, key, true, false);
										pulllist.setAdapter(mAdapter);
									}

									// When addList returns a position of 0 or more, the list jumps
									// to it after the data change is announced.
									int pos = mAdapter.addList(data.getArticles(), true);
									mAdapter.notifyDataSetChanged();
									if (pos > -1) {
										pulllist.setSelection(pos);
									}

									page = p;
									list.setVisibility(View.VISIBLE);
								}
							} else {
								AndroidHelper.showMsg(SquareActivity.this, getResources().getString(R.string.nonetwork));
							}
							list.notifyDidMore();
						}
					});
				} else if (index == 1) {
					Talrilia.getInstance().searchuser(q, count, p, new Talrilia.UsersCallback() {
						@Override
						public void Loaded(Users data) {
							list.setVisibility(View.GONE);
							if (data != null) {
								if (data.getUsers() != null) {
									if (u_source == null) {
										u_source = new ArrayList<UserInfo>();
									}

									if (u_mAdapter == null) {
										u_mAdapter = new UserAdapater(u_source, SquareActivity.this, key);
										pulllist.setAdapter(u_mAdapter);
									}
									// Same append-and-jump step as the article tab, applied to the
									// user adapter.
									int pos = u_mAdapter.addList(data.getUsers(), true);
									u_mAdapter.notifyDataSetChanged();
									if (pos > -1) {
										pulllist.setSelection(pos);
									}

									page = p;
									list.setVisibility(View.VISIBLE);
								}
							} else {
								AndroidHelper.showMsg(SquareActivity.this, getResources().getString(R.string.nonetwork));
							}
							list.notifyDidMore();
						}
					});
				} else if (index == 2) {
					// No paged stock loading here; the load-more indicator is simply ended.
					list.notifyDidMore();
				}

			}
		});

		pulllist.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

				// Only the idle state is forwarded, and only to the adapter of tab 0 or tab 1. The
				// stock adapter is never told.
				if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
					if (index == 0) {
						if (mAdapter != null) {
							mAdapter.onStopScroll();
						}
					} else if (index == 1) {
						if (u_mAdapter != null) {
							u_mAdapter.onStopScroll();
						}
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				if (index == 0) {
					if (mAdapter != null) {
						// The adapter gets the visible window on every scroll event, before the
						// direction checks below.
						mAdapter.setVisibleItemCount(visibleItemCount);
						mAdapter.setFirstVisibleItem(view, firstVisibleItem);
					}

					// Work is done only when the first visible row has changed since the last
					// event; now_index then records the new row.
					if (now_index != firstVisibleItem) {

						// Fires only when scrolling up lands exactly on row 11. Example: now_index
						// is 12, firstVisibleItem becomes 11, scrollUp returns 20, so the
						// selection moves to 31. A fling that skips row 11 triggers nothing.
						if (firstVisibleItem == 11 && now_index > firstVisibleItem && mAdapter != null) {
							Log.e("index", firstVisibleItem + ":::");

							int pos = mAdapter.scrollUp();
							if (pos > -1) {
								pulllist.setSelection(pos + 11);
							}
						}

						Log.e("index", firstVisibleItem + "###");
						// Fires only when scrolling down lands exactly on row 71, for example from
						// now_index 70. The value scrollDown returns is not used.
						if (firstVisibleItem == 71 && now_index < firstVisibleItem && mAdapter != null) {
							mAdapter.scrollDown();
						}

						now_index = firstVisibleItem;
					}
				} else if (index == 1) {
					if (u_mAdapter != null) {
						u_mAdapter.setVisibleItemCount(visibleItemCount);
						u_mAdapter.setFirstVisibleItem(view, firstVisibleItem);
					}

					if (u_now_index != firstVisibleItem) {

						// Same row-11 and row-71 rules as tab 0, tracked with u_now_index and the
						// user adapter.
						if (firstVisibleItem == 11 && u_now_index > firstVisibleItem && u_mAdapter != null) {
							int pos = u_mAdapter.scrollUp();
							if (pos > -1) {
								pulllist.setSelection(pos + 11);
							}
						}
						if (firstVisibleItem == 71 && u_now_index < firstVisibleItem && u_mAdapter != null) {
							u_mAdapter.scrollDown();
						}
						u_now_index = firstVisibleItem;
					}
				}
			}
		});
		pulllist.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int arg2, long arg3) {
				// Each row view carries its data object as its tag. The cast depends on index
				// matching the adapter that is currently showing: Article for tab 0, UserInfo for
				// tab 1. Rows on tab 2, and rows of the other tab's list, are ignored.
				Object obj = view.getTag();
				if (obj != null) {
					if (index == 0 && obj instanceof Article) {
						Article ar = (Article) obj;
						if (ar != null) {
							Intent intent = new Intent(SquareActivity.this, ViewActivity.class);
							Bundle b = new Bundle();
							b.putSerializable("key", ar);
							b.putString("from", key);
							intent.putExtras(b);

							// Opens the article with request code 6, passing the Article under
							// "key" and the current tag under "from".
							startActivityForResult(intent, 6);
						}
					} else if (index == 1 && obj instanceof UserInfo) {
						UserInfo userinfo = (UserInfo) obj;
						Intent intent = new Intent(SquareActivity.this, UserInfoActivity.class);
						Bundle b = new Bundle();
						// UserInfoActivity gets only the user id under "uid", with "USER" as its
						// key.
						b.putLong("uid", userinfo.getUser_id());
						b.putString("key", "USER");
						intent.putExtras(b);
						startActivity(intent);
					}
				}
			}

		});

		list.enableAutoFetchMore(false, 1);
	}

	/**
	 * Builds a Bundle for the active tab and starts the matching activity with request code 5. Any
	 * other index value starts nothing. The tabs differ in target activity, in the "key" value
	 * (TRENDS or QUERY), and in the extra that carries q (trends, uname or code).
	 */
	private void search(String q) {
		Bundle b = new Bundle();
		if (index == 0) {
			// =====搜索微博=====
			b.putString("key", "TRENDS");
			b.putString("trends", q);
			b.putString("from", "SquareActivity");
			// Only the topic search passes close=true.
			b.putBoolean("close", true);
			Intent intent = new Intent(this, SelfActivity.class);
			intent.putExtras(b);
			startActivityForResult(intent, 5);
		} else if (index == 1) {
			// =====搜索用户=====
			b.putString("key", "QUERY");
			b.putString("uname", q);
			b.putString("from", "SquareActivity");
			Intent intent = new Intent(this, UsersSelectActivity.class);
			intent.putExtras(b);
			startActivityForResult(intent, 5);
		} else if (index == 2) {
			// =====搜索股票========
			b.putString("key", "QUERY");
			b.putString("code", q);
			b.putString("from", "SquareActivity");
			Intent intent = new Intent(this, StockListActivity.class);
			intent.putExtras(b);
			startActivityForResult(intent, 5);
		}
	}

	private void query(String q) {
		// Resets paging, then empties all three result lists in place and notifies each existing
		// adapter, whatever the active tab.
		page = 1;
		count = 20;

		if (source != null) {
			source.clear();
		}
		if (u_source != null) {
			u_source.clear();
		}
		if (s_source != null) {
			s_source.clear();
		}

		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
		if (u_mAdapter != null) {
			u_mAdapter.notifyDataSetChanged();
		}
		if (s_mAdapter != null) {
			s_mAdapter.notifyDataSetChanged();
		}

		if (index == 0) {
			// On tab 0 an empty query hides the list and makes no call. Tabs 1 and 2 search even
			// with empty text.
			if (q.equals("")) {
				if (source != null) {
					source.clear();
					mAdapter.notifyDataSetChanged();
				}
				list.setVisibility(View.GONE);
			} else {
				list.setVisibility(View.VISIBLE);
				// doRefresh shows the loading state before the request. notifyDidLoad in the
				// callback ends it on every outcome.
				list.doRefresh();

				// key is set before the call, so the adapter built in the callback is tagged SQ_1.
				key = "SQ_1";
				Talrilia.getInstance().searchtopic(q, count, page, new Talrilia.StatusesCallback() {

					@Override
					public void Loaded(Statuses data) {
						list.setVisibility(View.GONE);
						if (data != null) {
							if (data.getArticles() != null) {
								source = data.getArticles();

								mAdapter = new ArticleAdapter(source, SquareActivity.this, key, true, false);

								pulllist.setAdapter(mAdapter);
								list.setVisibility(View.VISIBLE);

								// The keyboard is hidden only after results arrive. A failed load
								// leaves it as it was.
								View forusV = getCurrentFocus();
								if (forusV != null) {
									InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
									im.hideSoftInputFromWindow(forusV.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
								}
							}
						} else {
							AndroidHelper.showMsg(SquareActivity.this, getResources().getString(R.string.nonetwork));
						}
						list.notifyDidLoad();
					}

				});
			}
		} else if (index == 1) {
			list.setVisibility(View.VISIBLE);
			list.doRefresh();

			key = "SQ_2";
			Talrilia.getInstance().searchuser(q, count, page, new Talrilia.UsersCallback() {

				@Override
				public void Loaded(Users data) {
					list.setVisibility(View.GONE);
					if (data != null) {
						if (data.getUsers() != null) {
							u_source = data.getUsers();

							u_mAdapter = new UserAdapater(u_source, SquareActivity.this, key);
							pulllist.setAdapter(u_mAdapter);
							list.setVisibility(View.VISIBLE);

							View forusV = getCurrentFocus();
							if (forusV != null) {
								InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
								im.hideSoftInputFromWindow(forusV.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
							}
						}
					} else {
						AndroidHelper.showMsg(SquareActivity.this, getResources().getString(R.string.nonetwork));
					}
					list.notifyDidLoad();
				}

			});
		} else if (index == 2) {
			list.setVisibility(View.VISIBLE);
			list.doRefresh();

			key = "SQ_3";
			// talriliaStock is created once from the login cookie. If there is no login, only a
			// message is shown, and the searchStock call below still runs with talriliaStock null.
			if (talriliaStock == null) {
				LoginInfo loginInfo = Talrilia.getInstance().getLogin(getApplicationContext());
				if (loginInfo != null) {
					String cookie = loginInfo.getCookie();
					talriliaStock = TalriliaStock.getInstance(SquareActivity.this, cookie);
				} else {
					AndroidHelper.showMsg(this, "请重新登录");
				}
			}

			talriliaStock.searchStock(q, new Talrilia.StocksCallback() {
				@Override
				public void Loaded(Stocks data) {
					list.setVisibility(View.GONE);
					if (data != null) {
						// Stocks are shown only when is_success is 1 and the list is non-null.
						// Otherwise, with non-null data, the list stays hidden and no message is
						// shown.
						if (data.getIs_success() == 1 && data.getStocks() != null) {
							list.setVisibility(View.VISIBLE);
							s_source = data.getStocks();

							s_mAdapter = new SearchStockAdapter(s_source, SquareActivity.this, key, true);

							// The search adapter reports a tapped stock code as str. A progress
							// dialog stays up until addMyGoods answers, and is dismissed before
							// the result is checked.
							s_mAdapter.setAdapterChangeListener(new AdapterChangeListener2() {
								@Override
								public void onChanged(View view, int op, int pos, final String str) {
									mDialog = new ProgressDialog(SquareActivity.this);
									mDialog.setMessage("正在保存请稍候...");
									mDialog.show();
									talriliaStock.addMyGoods(str, new Talrilia.ResultCallback() {
										@Override
										public void Loaded(Result data) {
											mDialog.dismiss();
											if (data != null) {
												if (data.getIs_success() == 1) {
													// On success the code is recorded with
													// Talrilia.addStockCode, AppVers gets refresh flag
													// 1, and the code is synced using the login cookie
													// as token. The sync result is only logged.
													Talrilia.addStockCode(str);

													AppVers.setRefresh(1);

													String token = Talrilia.getInstance().getLogin().getCookie();
													Talrilia.getInstance().synMyGoods(talriliaStock, str, "", token, new Talrilia.Result4SynCallback() {
														@Override
														public void Loaded(Result4Syn data) {
															if (data != null) {
																if (data.getSuccess() == 1) {
																	Log.e("synMyGoods", "ok");
																} else {
																	Log.e("synMyGoods", "error");
																}
															}
														}
													});

													if (stockCodes == null) {
														stockCodes = new ArrayList<String>();
													}
													stockCodes.add(0, str);

													// Each stock in the current results whose id equals
													// str is marked selected, then the rows are redrawn.
													// If nothing matches, no row changes.
													if (s_source != null) {
														for (Stock s : s_source) {
															if (s.getStockid().equals(str)) {
																s.setSelected(true);
															}
														}
														s_mAdapter.notifyDataSetChanged();
													}

													String msg = "添加成功！";
													AndroidHelper.showMsg(SquareActivity.this, msg);
												} else {
													String msg = "添加失败";
													// The failure message carries the status code
													// returned by the server.
													AndroidHelper.showMsg(SquareActivity.this, msg, data.getStatus_code());
												}
											} else {
												AndroidHelper.showMsg(SquareActivity.this, getResources().getString(R.string.nonetwork));
											}
										}
									});
								}
							});

							pulllist.setAdapter(s_mAdapter);
						}
					} else {
						AndroidHelper.showMsg(SquareActivity.this, getResources().getString(R.string.nonetwork));
					}
					list.notifyDidLoad();
				}
			});
		}
	}

	private void refresh(String q) {

	}

	private void more(String q) {

	}

	private void selectedTab(int tabIndex) {
		// A tap on the tab already active does nothing, so the keyboard and pad are left as they
		// are.
		if (index != tabIndex) {
			index = tabIndex;

			if (index == 0) {
				tab_bg.setBackgroundResource(R.drawable.tab1_bg);

				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				// 显示或者隐藏输入法
				imm.showSoftInput(edit_key, 0);

				keyShow = false;
				keyinputlayout.setVisibility(View.GONE);
				keyinputlayout2.setVisibility(View.GONE);
			} else if (index == 1) {
				tab_bg.setBackgroundResource(R.drawable.tab2_bg);

				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				// 显示或者隐藏输入法
				imm.showSoftInput(edit_key, 0);

				keyShow = false;
				keyinputlayout.setVisibility(View.GONE);
				keyinputlayout2.setVisibility(View.GONE);
			} else if (index == 2) {
				tab_bg.setBackgroundResource(R.drawable.tab3_bg);

				// 隐藏软件盘
				View forusV = getCurrentFocus();
				if (forusV != null) {
					InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					im.hideSoftInputFromWindow(forusV.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				}

				// The stock pad is shown 500 ms later through objHandler and mTasks, not
				// immediately as in the click and focus handlers.
				objHandler.postDelayed(mTasks, 500);
			}
		}
	}

	/**
	 * Created while the activity is constructed, so it posts to that thread's looper and mTasks
	 * runs there.
	 */
	Handler objHandler = new Handler();

	/**
	 * Shows the stock pad layout chosen by keyType and marks it visible.
	 */
	private Runnable mTasks = new Runnable() {
		@Override
		public void run() {
			keyShow = true;
			if (keyType == 1) {
				keyinputlayout.setVisibility(View.VISIBLE);
				keyinputlayout2.setVisibility(View.GONE);
			} else {
				keyinputlayout.setVisibility(View.GONE);
				keyinputlayout2.setVisibility(View.VISIBLE);
			}
		}
	};

	/**
	 * Handles every pad button by its label. The labels mean: 删除 deletes before the cursor, 隐藏 and
	 * 确定 hide the pad, 清空 clears the field, and abc or 123 switch layouts. Any other label is
	 * inserted at the cursor.
	 */
	public void keyOnClick(View v) {
		Button btn = (Button) v;
		String str = btn.getText().toString();
		if (str.equals("删除")) {
			delText(edit_key);
		} else if (str.equals("隐藏")) {
			keyinputlayout.setVisibility(View.GONE);
			keyinputlayout2.setVisibility(View.GONE);
			keyShow = false;
		} else if (str.equals("清空")) {
			edit_key.setText("");
		} else if (str.equals("确定")) {
			// Confirm only hides the pad; it does not start a search.
			keyinputlayout.setVisibility(View.GONE);
			keyinputlayout2.setVisibility(View.GONE);
			keyShow = false;
		} else if (str.equals("abc")) {
			// keyType is stored so that later reopenings of the pad show the same layout.
			keyType = 2;

			keyinputlayout.setVisibility(View.GONE);
			keyinputlayout2.setVisibility(View.VISIBLE);
		} else if (str.equals("123")) {
			keyType = 1;

			keyinputlayout.setVisibility(View.VISIBLE);
			keyinputlayout2.setVisibility(View.GONE);
		} else {
			// The field is capped at 6 characters. Example: "60051" plus "8" gives 6 and is
			// inserted; a seventh character is refused with a message.
			if (edit_key.getText().toString().length() + str.length() > 6) {
				AndroidHelper.showMsg(this, "长度不能超过6位");
			} else {
				insetText(edit_key, str);
			}
		}
	}

	/***
	 * 在光标出插入
	 * 
	 * @param text
	 * @param str
	 */
	private void insetText(EditText text, String str) {
		// The local index is the cursor position and hides the tab field. Example: "6005" with the
		// cursor at 2 and str "1" becomes "60105", with the cursor moved to 3.
		int index = text.getSelectionStart();
		StringBuffer sb = new StringBuffer(text.getText().toString());
		text.setText(sb.insert(index, str).toString());
		int len = index + str.length();
		// The cursor is set on edit_key's text; the one caller passes edit_key as text.
		Editable etext = edit_key.getText();
		Selection.setSelection(etext, len);
	}

	/***
	 * 删除光标前面的
	 * 
	 * @param text
	 */
	private void delText(EditText text) {
		// Removes the character just before the cursor; at position 0 nothing happens. Example:
		// "60105" with the cursor at 3 gives index 2, so "60" plus "05" becomes "6005" and the
		// cursor moves to 2.
		int index = text.getSelectionStart() - 1;
		if (index >= 0) {
			StringBuffer sb = new StringBuffer(text.getText().toString());
			String temp1 = sb.substring(0, index);
			String temp2 = sb.substring(index + 1, sb.length());
			text.setText(temp1 + temp2);
			Editable etext = edit_key.getText();
			Selection.setSelection(etext, index);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		// Back first closes a visible stock pad and consumes the event. With no pad showing it
		// finishes the activity directly. Other keys get the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (keyShow) {
				keyinputlayout.setVisibility(View.GONE);
				keyinputlayout2.setVisibility(View.GONE);
				keyShow = false;

				flag = true;
			} else {
				finish();
			}
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Analytics session hooks: onResume passes 1 to StatInfo.startStat and onPause passes 0,
		// each paired with the matching MobclickAgent call.
		MobclickAgent.onResume(this);
		StatInfo.startStat(1, SquareActivity.this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		StatInfo.startStat(0, SquareActivity.this);
	}
}
