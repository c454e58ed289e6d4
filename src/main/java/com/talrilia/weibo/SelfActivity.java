/*
 * Shows a pull-down list of articles in one of several modes, picked in onCreate from the intent:
 * a data URI forces the topic mode, otherwise the "key" extra chooses it. onCreate sets the title
 * bar for that mode, wires the buttons and the list, then calls loadlist for the first page. The
 * shared fields `source`, `mAdapter` and `page` are the list state. A refresh replaces the list
 * and adapter with page 1, while a load-more appends through the adapter and moves `page` forward
 * only on success. Results from the write and view screens come back through onActivityResult,
 * which edits `source` in place and notifies the adapter. In SELF mode the list is saved through
 * Native on pause and read back from there when there is no network.
 */
package com.talrilia.weibo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrilia.weibo.log.StatInfo;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import soltezo.talrilia.adapter.AdapterChangeListener;
import soltezo.talrilia.adapter.ArticleAdapter;
import soltezo.talrilia.adapter.MenuAdapter;
import soltezo.talrilia.client.AppVers;
import soltezo.talrilia.client.Talrilia;
import soltezo.talrilia.helper.AndroidHelper;
import soltezo.talrilia.http.AsyncImageLoader;
import soltezo.talrilia.pojo.Article;
import soltezo.talrilia.pojo.Comment;
import soltezo.talrilia.pojo.IconText;
import soltezo.talrilia.pojo.Isfollowed;
import soltezo.talrilia.pojo.LoginInfo;
import soltezo.talrilia.pojo.Result;
import soltezo.talrilia.pojo.Statuses;
import soltezo.talrilia.pojo.UserInfo;
import soltezo.talrilia.storage.Native;
import soltezo.talrilia.ui.PullDownListView;
import soltezo.talrilia.ui.ScrollOverListView;

public class SelfActivity extends Activity {

	ImageView baricon;
	TextView bartitle;
	Button writebtn, refreshbtn, fsbtn;
	PullDownListView pulllist;
	ScrollOverListView mListView;
	/**
	 * Local storage. It holds the SELF list cache under the "sa" group, keyed by user id, and the
	 * fallback "user"/"uid" value used when nobody is logged in.
	 */
	Native na;
	/**
	 * imgDialog and toolDialog are rebuilt on every image tap or long press; the field only keeps
	 * the latest one so its own click handlers can dismiss it.
	 */
	Dialog imgDialog, popDialog, toolDialog;
	RelativeLayout titlelayout, tiplayout;
	TextView tiptextview;
	/**
	 * Set whenever a SELF timeline page is loaded, refreshed or appended; saveToNative clears it
	 * before writing, so repeated pause or save calls write only once per change.
	 */
	boolean needSave = false;
	AsyncImageLoader imageLoader;
	/**
	 * Selects the list source and title. The values used are SELF, TALRILIA, USER, TRENDS, JIEPAN,
	 * COLLECT, HOTFORWARD, HOTCOMMENTS and HOTSEE. Any other value leaves the list empty.
	 */
	private String key = "SELF";
	/**
	 * Author id for the USER and TALRILIA timelines, read from the "uid" extra. It stays 0 when
	 * that extra is absent; loadlist also compares it with the logged-in id to pick a personal
	 * title.
	 */
	private long uid;
	private String uname, trends;
	/**
	 * Articles shown by the list. Refresh and the first load replace it; onActivityResult and
	 * onResume change it in place and then call notifyDataSetChanged.
	 */
	private List<Article> source;
	private ArticleAdapter mAdapter;
	/**
	 * page is the last page fetched successfully and count is the page size. onMore refuses page
	 * 21, so at most 20 pages of 20, that is 400 articles, can be loaded.
	 */
	private int page = 1, count = 20;
	/**
	 * First visible row seen on the previous scroll event. It starts at 1, and comparing it with
	 * the new value tells onScroll whether the list moved up or down.
	 */
	int now_index = 1;
	/**
	 * Passed to every ArticleAdapter. It becomes false for JIEPAN and the HOT* modes when no one
	 * is logged in.
	 */
	boolean iconClick = true;
	/**
	 * Name of the calling screen. It decides whether a topic title gets '#' marks, the first
	 * follow label, and which result close() sets.
	 */
	private String from = "";
	/**
	 * When false, Back does not call close(); see onKeyDown.
	 */
	private boolean needClose = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.self);
		na = new Native(this);
		imageLoader = new AsyncImageLoader(this);
		Intent i = getIntent();
		// A data URI takes priority over extras. Example: a URL containing "#stock#" and
		// "close=true" gives key TRENDS, trends "stock" and needClose true. The close check
		// matches the substring anywhere in the URL.
		if (i != null) {
			Uri uri = i.getData();
			if (uri != null) {
				String url = uri.toString();
				key = "TRENDS";
				trends = GetTrendsKey(url);
				if (url.contains("close=true")) {
					needClose = true;
				}
			} else {
				// Each extra is optional; any that is missing leaves the field default, so key
				// stays "SELF".
				Bundle b = i.getExtras();
				if (b != null) {
					if (b.containsKey("key")) {
						key = b.getString("key");
					}
					if (b.containsKey("uid")) {
						uid = b.getLong("uid");
					}
					if (b.containsKey("uname")) {
						uname = b.getString("uname");
					}
					if (b.containsKey("trends")) {
						trends = b.getString("trends");
					}
					if (b.containsKey("from")) {
						from = b.getString("from");
					}
					if (b.containsKey("close")) {
						needClose = b.getBoolean("close");
					}
				}
			}
		}
		titlelayout = (RelativeLayout) findViewById(R.id.titlelayout);
		bartitle = (TextView) findViewById(R.id.bartitle);
		writebtn = (Button) findViewById(R.id.writebtn);
		refreshbtn = (Button) findViewById(R.id.refreshbtn);
		fsbtn = (Button) findViewById(R.id.fsbtn);
		tiplayout = (RelativeLayout) findViewById(R.id.tiplayout);
		tiptextview = (TextView) findViewById(R.id.tiptextview);
		// Sets the title bar per mode. For SELF the title is the fetched user name, or the login
		// name if getUser returns null. With no login the layout's own title stays.
		if (key.equals("SELF")) {
			LoginInfo l = soltezo.talrilia.client.Talrilia.getInstance().getLogin(getApplicationContext());
			if (l != null) {
				// The network flag is passed straight to getUser, whose null result falls back to
				// the stored login name.
				boolean hn = AndroidHelper.haveNetWork(this);
				UserInfo ui = Talrilia.getInstance().getUser(hn);
				if (ui != null) {
					bartitle.setText(ui.getUser_name());
				} else {
					bartitle.setText(l.getUsername());
				}
			}
		} else if (key.equals("TALRILIA")) {
			bartitle.setText("官方微博");
			// In every mode except SELF the write button shows a back icon. Its click handler
			// below calls close() instead of opening the composer.
			writebtn.setBackgroundResource(R.drawable.ic_back);
		} else if (key.equals("USER")) {
			bartitle.setText(uname + "的微博");
			writebtn.setBackgroundResource(R.drawable.ic_back);
		} else if (key.equals("TRENDS")) {
			// Cuts the topic so it fits one third of the screen width at an 18dp font. Example: on
			// a 1080px wide screen breakText counts how many characters fit in 360px. If fewer
			// than the whole topic fit, "..." is appended. trends must be set in this mode,
			// because it is measured here.
			int m_fontSize = AndroidHelper.dip2px(this, 18);
			Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			mPaint.setTextAlign(Paint.Align.LEFT);
			mPaint.setTextSize(m_fontSize);
			Point pp = AndroidHelper.ScreenSize(this);
			int nSize = mPaint.breakText(trends, true, pp.x / 3.0F, null);
			String str = trends.substring(0, nSize);
			if (str.length() < trends.length()) {
				str = str + "...";
			}
			// Topics opened from SquareActivity are shown bare; from anywhere else they are
			// wrapped as "#topic#".
			if (from.equals("SquareActivity")) {
				bartitle.setText(str);
			} else {
				bartitle.setText("#" + str + "#");
			}
			writebtn.setBackgroundResource(R.drawable.ic_back);
			// In topic mode the refresh button is replaced by the follow toggle, whose text is
			// read later to decide follow or unfollow.
			fsbtn.setVisibility(View.VISIBLE);
			refreshbtn.setVisibility(View.GONE);
			// Initial label guess from the caller. The topicIsfollowed callback overwrites it once
			// the server answers; a null answer leaves the guess in place.
			if (from.equals("TopicListActivity")) {
				fsbtn.setText("取消关注");
			}
			Talrilia.getInstance().topicIsfollowed(trends, new Talrilia.IsfollowedCallback() {

				@Override
				public void Loaded(Isfollowed data) {
					if (data != null) {
						if (data.isIsfollowed()) {
							fsbtn.setText("取消关注");
						} else {
							fsbtn.setText("加关注");
						}
					}
				}
			});
			// The topic input bar. The edit field and the send button both open WriteActivity
			// prefilled with "#topic# " under request code 107; the field is not used for typing
			// here.
			RelativeLayout inputlayout = (RelativeLayout) findViewById(R.id.inputlayout);
			inputlayout.setVisibility(View.VISIBLE);
			EditText edittt = (EditText) findViewById(R.id.edittt);
			edittt.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(SelfActivity.this, WriteActivity.class);
					Bundle b = new Bundle();
					b.putString("key", "0");
					b.putString("from", "ArticleListActivity");
					b.putString("status", "#" + trends + "# ");
					intent.putExtras(b);
					startActivityForResult(intent, 107);
				}
			});
			Button sendbtn = (Button) findViewById(R.id.sendbtn);
			sendbtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(SelfActivity.this, WriteActivity.class);
					Bundle b = new Bundle();
					b.putString("key", "0");
					b.putString("from", "ArticleListActivity");
					b.putString("status", "#" + trends + "# ");
					intent.putExtras(b);
					startActivityForResult(intent, 107);
				}
			});
		} else if (key.equals("JIEPAN")) {
			// Without a login these modes set iconClick false, and item taps show the
			// register/login dialog instead of opening the article.
			if (Talrilia.getInstance().getLogin() == null) {
				iconClick = false;
			}
			bartitle.setText("直播解盘");
			writebtn.setBackgroundResource(R.drawable.ic_back);
			refreshbtn.setVisibility(View.GONE);
		} else if (key.equals("COLLECT")) {
			bartitle.setText("收藏列表");
			// In COLLECT mode the refresh button becomes a home button; see its click handler.
			refreshbtn.setVisibility(View.VISIBLE);
			refreshbtn.setBackgroundResource(R.drawable.btn_home);
			writebtn.setBackgroundResource(R.drawable.ic_back);
		} else if (key.equals("HOTFORWARD")) {
			if (Talrilia.getInstance().getLogin() == null) {
				iconClick = false;
			}
			bartitle.setText("热点转发");
			writebtn.setBackgroundResource(R.drawable.ic_back);
			refreshbtn.setVisibility(View.GONE);
		} else if (key.equals("HOTCOMMENTS")) {
			if (Talrilia.getInstance().getLogin() == null) {
				iconClick = false;
			}
			bartitle.setText("热点评论");
			writebtn.setBackgroundResource(R.drawable.ic_back);
			refreshbtn.setVisibility(View.GONE);
		} else if (key.equals("HOTSEE")) {
			if (Talrilia.getInstance().getLogin() == null) {
				iconClick = false;
			}
			bartitle.setText("热点看看");
			writebtn.setBackgroundResource(R.drawable.ic_back);
			refreshbtn.setVisibility(View.GONE);
		}

		// Only SELF composes a new post, with request code 5 and an int key 0. Every other mode
		// uses this button as back.
		writebtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (key.equals("SELF")) {
					Intent intent = new Intent(SelfActivity.this, WriteActivity.class);
					Bundle b = new Bundle();
					b.putInt("key", 0);
					intent.putExtras(b);
					startActivityForResult(intent, 5);
				} else {
					close();
				}
			}
		});
		// COLLECT returns to HomeActivity with FLAG_ACTIVITY_CLEAR_TOP, which drops the screens
		// above it. Other modes start the same pull-down refresh a drag would.
		refreshbtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (key.equals("COLLECT")) {
					Intent intent = new Intent(SelfActivity.this, HomeActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				} else {
					pulllist.doRefresh();
				}
			}
		});
		// The label text decides the action. The button stays disabled until the server callback
		// re-enables it, which blocks double submits. Each success flips `de`, so following then
		// unfollowing leaves de false and close() sends no 107 result.
		fsbtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final Button btn = (Button) v;
				btn.setEnabled(false);
				if (btn.getText().toString().equals("加关注")) {
					Talrilia.getInstance().topicAdd(trends, new Talrilia.ResultCallback() {

						@Override
						public void Loaded(Result data) {
							String msg = "添加关注成功!";
							if (data != null) {
								if (data.getIs_success() == 1) {
									btn.setText("取消关注");
									de = !de;
									AndroidHelper.showMsg(SelfActivity.this, msg);
								} else {
									msg = "添加关注失败，请重试!";
									AndroidHelper.showMsg(SelfActivity.this, msg, data.getStatus_code());
								}
							} else {
								AndroidHelper.showMsg(SelfActivity.this, getResources().getString(R.string.operror));
							}
							btn.setEnabled(true);
						}
					});
				} else {
					Talrilia.getInstance().topicDelete(trends, new Talrilia.ResultCallback() {

						@Override
						public void Loaded(Result data) {
							String msg = "取消关注成功!";
							if (data != null) {
								if (data.getIs_success() == 1) {
									btn.setText("加关注");
									de = !de;
									AndroidHelper.showMsg(SelfActivity.this, msg);
								} else {
									msg = "取消关注失败，请重试!";
									AndroidHelper.showMsg(SelfActivity.this, msg, data.getStatus_code());
								}
							} else {
								AndroidHelper.showMsg(SelfActivity.this, getResources().getString(R.string.operror));
							}
							btn.setEnabled(true);
						}
					});
				}
			}
		});
		pulllist = (PullDownListView) findViewById(R.id.self_list);
		pulllist.setCount(count);
		// Pull-down and load-more handlers. Each branch calls the client method for the current
		// mode and always ends with notifyDidRefresh or notifyDidMore so the list leaves its busy
		// state, even with no network.
		pulllist.setOnPullDownListener(new PullDownListView.OnPullDownListener() {
			@Override
			public void onRefresh() {
				if (AndroidHelper.checkNetWork(SelfActivity.this)) {
					// Refresh always restarts at page 1 and replaces source and adapter with a new
					// ArticleAdapter, so rows appended earlier are dropped.
					page = 1;
					if (key.equals("SELF")) {
						Talrilia.getInstance().timeline(count, page, new Talrilia.StatusesCallback() {

							@Override
							public void Loaded(Statuses data) {
								if (data != null) {
									if (data.getArticles() != null) {
										List<Article> temp = data.getArticles();
										// Counts fetched articles whose ids are not already shown.
										// It starts at the fetched size and subtracts one per id
										// match. Example: 20 fetched, 17 already listed, so num is
										// 3; onScroll later uses it to clear the home count icon.
										num = temp.size();
										if (source != null) {
											for (Article ar : source) {
												for (Article te : temp) {
													if (ar.getId() == te.getId()) {
														num--;
													}
												}
											}
										}
										if (num >= 0) {
											AppVers.getHomeActivity().setCountIcon(0, 0);
										}
										// The fresh page replaces the old list only when
										// getArticles is non-null; a null body with non-null data
										// leaves the list unchanged.
										source = temp;
										mAdapter = new ArticleAdapter(source, SelfActivity.this, key, iconClick, false);
										mAdapter.setAdapterChangeListener(adapterChangeListener);
										mListView.setAdapter(mAdapter);
										needSave = true;
									}
								} else {
									// A null Statuses is treated as a network failure, and the
									// current list stays as it was.
									AndroidHelper.showMsg(SelfActivity.this, getResources().getString(R.string.nonetwork));
								}
								pulllist.notifyDidRefresh();
							}
						});
					} else if (key.equals("USER") || key.equals("TALRILIA")) {
						// Same replace-on-success pattern as SELF, without the new-item count or
						// needSave, so these modes are never cached.
						Talrilia.getInstance().usertimeline(String.valueOf(uid), count, page, new Talrilia.StatusesCallback() {
							@Override
							public void Loaded(Statuses data) {

								if (data != null) {
									if (data.getArticles() != null) {
										source = data.getArticles();
										mAdapter = new ArticleAdapter(source, SelfActivity.this, key, iconClick, false);
										mAdapter.setAdapterChangeListener(adapterChangeListener);
										mListView.setAdapter(mAdapter);
									}
								} else {
									AndroidHelper.showMsg(SelfActivity.this, getResources().getString(R.string.nonetwork));
								}
								pulllist.notifyDidRefresh();
							}
						});
					} else if (key.equals("TRENDS")) {
						Talrilia.getInstance().searchtopic(trends, count, page, new Talrilia.StatusesCallback() {

							@Override
							public void Loaded(Statuses data) {
								if (data != null) {
									if (data.getArticles() != null) {
										source = data.getArticles();
										mAdapter = new ArticleAdapter(source, SelfActivity.this, key, iconClick, false);
										mAdapter.setAdapterChangeListener(adapterChangeListener);
										mListView.setAdapter(mAdapter);
									}
								} else {
									AndroidHelper.showMsg(SelfActivity.this, getResources().getString(R.string.nonetwork));
								}
								pulllist.notifyDidRefresh();
							}
						});
					} else if (key.equals("JIEPAN")) {
						Talrilia.getInstance().stockjiepan(count, page, new Talrilia.StatusesCallback() {

							@Override
							public void Loaded(Statuses data) {
								if (data != null) {
									if (data.getArticles() != null) {
										source = data.getArticles();
										mAdapter = new ArticleAdapter(source, SelfActivity.this, key, iconClick, false);
										mAdapter.setAdapterChangeListener(adapterChangeListener);
										mListView.setAdapter(mAdapter);
									}
								} else {
									AndroidHelper.showMsg(SelfActivity.this, getResources().getString(R.string.nonetwork));
								}
								pulllist.notifyDidRefresh();
							}
						});
					} else if (key.equals("COLLECT")) {
						Talrilia.getInstance().collect(count, page, new Talrilia.StatusesCallback() {

							@Override
							public void Loaded(Statuses data) {
								if (data != null) {
									if (data.getArticles() != null) {
										source = data.getArticles();
										mAdapter = new ArticleAdapter(source, SelfActivity.this, key, iconClick, false);
										mAdapter.setAdapterChangeListener(adapterChangeListener);
										mListView.setAdapter(mAdapter);
									}
								} else {
									AndroidHelper.showMsg(SelfActivity.this, getResources().getString(R.string.nonetwork));
								}
								pulllist.notifyDidRefresh();
							}
						});
					} else if (key.equals("HOTFORWARD")) {
						Talrilia.getInstance().allhotForward(count, page, new Talrilia.StatusesCallback() {

							@Override
							public void Loaded(Statuses data) {
								if (data != null) {
									if (data.getArticles() != null) {
										source = data.getArticles();
										mAdapter = new ArticleAdapter(source, SelfActivity.this, key, iconClick, false);
										mAdapter.setAdapterChangeListener(adapterChangeListener);
										mListView.setAdapter(mAdapter);
									}
								} else {
									AndroidHelper.showMsg(SelfActivity.this, getResources().getString(R.string.nonetwork));
								}
								pulllist.notifyDidRefresh();
							}
						});
					} else if (key.equals("HOTCOMMENTS")) {
						Talrilia.getInstance().allhotComments(count, page, new Talrilia.StatusesCallback() {

							@Override
							public void Loaded(Statuses data) {
								if (data != null) {
									if (data.getArticles() != null) {
										source = data.getArticles();
										mAdapter = new ArticleAdapter(source, SelfActivity.this, key, iconClick, false);
										mAdapter.setAdapterChangeListener(adapterChangeListener);
										mListView.setAdapter(mAdapter);
									}
								} else {
									AndroidHelper.showMsg(SelfActivity.this, getResources().getString(R.string.nonetwork));
								}
								pulllist.notifyDidRefresh();
							}
						});
					} else if (key.equals("HOTSEE")) {
						Talrilia.getInstance().stockhotComments(count, page, new Talrilia.StatusesCallback() {

							@Override
							public void Loaded(Statuses data) {
								if (data != null) {
									if (data.getArticles() != null) {
										source = data.getArticles();
										mAdapter = new ArticleAdapter(source, SelfActivity.this, key, iconClick, false);
										mAdapter.setAdapterChangeListener(adapterChangeListener);
										mListView.setAdapter(mAdapter);
									}
								} else {
									AndroidHelper.showMsg(SelfActivity.this, getResources().getString(R.string.nonetwork));
								}
								pulllist.notifyDidRefresh();
							}
						});
					}
				} else {
					// With no network the refresh ends at once and the list is not changed.
					pulllist.notifyDidRefresh();
				}
			}

			@Override
			public void onMore() {
				if (AndroidHelper.checkNetWork(SelfActivity.this)) {
					// The next page number is kept in a final local, and `page` is set to it only
					// in a successful callback. A failed fetch therefore retries the same page
					// next time.
					final int p = page + 1;
					// Page 21 or higher is refused with a "no more" message, which caps the list
					// at 20 pages.
					if (p > 20) {
						pulllist.notifyDidMore();
						AndroidHelper.showMsg(SelfActivity.this, "已经没有了");
					} else {
						if (key.equals("SELF")) {
							Talrilia.getInstance().timeline(count, p, new Talrilia.StatusesCallback() {

								@Override
								public void Loaded(Statuses data) {
									if (data != null) {
										if (data.getArticles() != null) {
											if (source == null) {
												source = new ArrayList<Article>();
											}
											// Appends through the adapter rather than `source`, so
											// it relies on an adapter from an earlier load. A
											// non-negative return is used as the row to select
											// after the append.
											int pos = mAdapter.addList(data.getArticles(), true);
											mAdapter.notifyDataSetChanged();
											if (pos > -1) {
												mListView.setSelection(pos);
											}
											page = p;
											// Only the SELF mode marks appended pages for saving
											// to local storage.
											needSave = true;
										} else {
											// A response with no article list shows the no-data
											// message and keeps `page` where it was.
											AndroidHelper.showMsg(SelfActivity.this, getResources().getString(R.string.nodata));
										}
									} else {
										AndroidHelper.showMsg(SelfActivity.this, getResources().getString(R.string.nonetwork));
									}
									pulllist.notifyDidMore();
								}
							});
						} else if (key.equals("USER") || key.equals("TALRILIA")) {
							Talrilia.getInstance().usertimeline(String.valueOf(uid), count, p, new Talrilia.StatusesCallback() {
								@Override
								public void Loaded(Statuses data) {
									if (data != null) {
										if (data.getArticles() != null) {
											if (source == null) {
												source = new ArrayList<Article>();
											}
											int pos = mAdapter.addList(data.getArticles(), true);
											mAdapter.notifyDataSetChanged();
											if (pos > -1) {
												mListView.setSelection(pos);
											}
											page = p;
										} else {
											AndroidHelper.showMsg(SelfActivity.this, getResources().getString(R.string.nodata));
										}
									} else {
										AndroidHelper.showMsg(SelfActivity.this, getResources().getString(R.string.nonetwork));
									}
									pulllist.notifyDidMore();
								}
							});
						} else if (key.equals("TRENDS")) {
							Talrilia.getInstance().searchtopic(trends, count, p, new Talrilia.StatusesCallback() {

								@Override
								public void Loaded(Statuses data) {
									if (data != null) {
										if (data.getArticles() != null) {
											if (source == null) {
												source = new ArrayList<Article>();
											}
											int pos = mAdapter.addList(data.getArticles(), true);
											mAdapter.notifyDataSetChanged();
											if (pos > -1) {
												mListView.setSelection(pos);
											}
											page = p;
										} else {
											AndroidHelper.showMsg(SelfActivity.this, getResources().getString(R.string.nodata));
										}
									} else {
										AndroidHelper.showMsg(SelfActivity.this, getResources().getString(R.string.nonetwork));
									}
									pulllist.notifyDidMore();
								}
							});
						} else if (key.equals("JIEPAN")) {
							Talrilia.getInstance().stockjiepan(count, p, new Talrilia.StatusesCallback() {
								@Override
								public void Loaded(Statuses data) {
									if (data != null) {
										if (data.getArticles() != null) {
											if (source == null) {
												source = new ArrayList<Article>();
											}
											int pos = mAdapter.addList(data.getArticles(), true);
											mAdapter.notifyDataSetChanged();
											if (pos > -1) {
												mListView.setSelection(pos);
											}
											page = p;
										} else {
											AndroidHelper.showMsg(SelfActivity.this, getResources().getString(R.string.nodata));
										}
									} else {
										AndroidHelper.showMsg(SelfActivity.this, getResources().getString(R.string.nonetwork));
									}
									pulllist.notifyDidMore();
								}
							});
						} else if (key.equals("COLLECT")) {
							Talrilia.getInstance().collect(count, p, new Talrilia.StatusesCallback() {
								@Override
								public void Loaded(Statuses data) {
									if (data != null) {
										if (data.getArticles() != null) {
											if (source == null) {
												source = new ArrayList<Article>();
											}
											int pos = mAdapter.addList(data.getArticles(), true);
											mAdapter.notifyDataSetChanged();
											if (pos > -1) {
												mListView.setSelection(pos);
											}
											page = p;
										} else {
											AndroidHelper.showMsg(SelfActivity.this, getResources().getString(R.string.nodata));
										}
									} else {
										AndroidHelper.showMsg(SelfActivity.this, getResources().getString(R.string.nonetwork));
									}
									pulllist.notifyDidMore();
								}
							});
						} else if (key.equals("HOTFORWARD")) {
							Talrilia.getInstance().allhotForward(count, p, new Talrilia.StatusesCallback() {
								@Override
								public void Loaded(Statuses data) {
									if (data != null) {
										if (data.getArticles() != null) {
											if (source == null) {
												source = new ArrayList<Article>();
											}
											int pos = mAdapter.addList(data.getArticles(), true);
											mAdapter.notifyDataSetChanged();
											if (pos > -1) {
												mListView.setSelection(pos);
											}
											page = p;
										} else {
											AndroidHelper.showMsg(SelfActivity.this, getResources().getString(R.string.nodata));
										}
									} else {
										AndroidHelper.showMsg(SelfActivity.this, getResources().getString(R.string.nonetwork));
									}
									pulllist.notifyDidMore();
								}
							});
						} else if (key.equals("HOTCOMMENTS")) {
							Talrilia.getInstance().allhotComments(count, p, new Talrilia.StatusesCallback() {
								@Override
								public void Loaded(Statuses data) {
									if (data != null) {
										if (data.getArticles() != null) {
											if (source == null) {
												source = new ArrayList<Article>();
											}
											int pos = mAdapter.addList(data.getArticles(), true);
											mAdapter.notifyDataSetChanged();
											if (pos > -1) {
												mListView.setSelection(pos);
											}
											page = p;
										} else {
											AndroidHelper.showMsg(SelfActivity.this, getResources().getString(R.string.nodata));
										}
									} else {
										AndroidHelper.showMsg(SelfActivity.this, getResources().getString(R.string.nonetwork));
									}
									pulllist.notifyDidMore();
								}
							});
						} else if (key.equals("HOTSEE")) {
							Talrilia.getInstance().stockhotComments(count, p, new Talrilia.StatusesCallback() {
								@Override
								public void Loaded(Statuses data) {
									if (data != null) {
										if (data.getArticles() != null) {
											if (source == null) {
												source = new ArrayList<Article>();
											}
											int pos = mAdapter.addList(data.getArticles(), true);
											mAdapter.notifyDataSetChanged();
											if (pos > -1) {
												mListView.setSelection(pos);
											}
											page = p;
										} else {
											AndroidHelper.showMsg(SelfActivity.this, getResources().getString(R.string.nodata));
										}
									} else {
										AndroidHelper.showMsg(SelfActivity.this, getResources().getString(R.string.nonetwork));
									}
									pulllist.notifyDidMore();
								}
							});
						}
					}
				} else {
					pulllist.notifyDidMore();
				}
			}
		});
		// The list view is taken from the pull-down wrapper after its listeners are set; the
		// refresh and load callbacks all use this field.
		mListView = pulllist.getListView();
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// When scrolling stops, the adapter is told so it can do the work it holds back
				// while moving.
				if (scrollState == SCROLL_STATE_IDLE) {
					if (mAdapter != null) {
						mAdapter.onStopScroll();
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				if (mAdapter != null) {
					mAdapter.setVisibleItemCount(visibleItemCount);
					mAdapter.setFirstVisibleItem(view, firstVisibleItem);
				}
				// Once the user scrolls past row 1 while new items are counted, the count is
				// cleared once and the home icon reset.
				if (firstVisibleItem > 1 && num > 0) {
					num = 0;
					AppVers.getHomeActivity().setCountIcon(0, num);
				}
				// Row 11 crossed while moving up, or row 71 crossed while moving down, shifts the
				// adapter's data window. Example: now_index 12 and first visible 11 means upward,
				// so scrollUp runs and the selection jumps to its returned position plus 11 to
				// keep the same rows in view. Updating now_index makes each crossing fire once.
				if (now_index != firstVisibleItem) {
					if (firstVisibleItem == 11 && now_index > firstVisibleItem) {
						int pos = mAdapter.scrollUp();
						if (pos > -1) {
							mListView.setSelection(pos + 11);
						}
					}
					if (firstVisibleItem == 71 && now_index < firstVisibleItem) {
						mAdapter.scrollDown();
					}
					now_index = firstVisibleItem;
				}
			}
		});
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int arg2, long arg3) {
				// Anonymous users in the public modes get a choose-action dialog with register,
				// login and cancel instead of the article.
				if ((key.equals("JIEPAN") || key.equals("HOTFORWARD") || key.equals("HOTCOMMENTS") || key.equals("HOTSEE")) && Talrilia.getInstance().getLogin() == null) {
					View v = LayoutInflater.from(SelfActivity.this).inflate(R.layout.alertbtns, null);
					final AlertDialog dia = new AlertDialog.Builder(SelfActivity.this).setTitle("选择操作").setView(v).show();
					Button viewbtn = (Button) v.findViewById(R.id.viewbtn);
					viewbtn.setText("注册");
					viewbtn.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							dia.dismiss();
							Intent intent = new Intent(SelfActivity.this, RegisterWebActivity.class);
							Bundle b = new Bundle();
							b.putString("from", "SelfActivity");
							intent.putExtras(b);
							startActivity(intent);
						}
					});
					Button replybtn = (Button) v.findViewById(R.id.replybtn);
					replybtn.setText("登录");
					replybtn.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							dia.dismiss();
							Intent intent = new Intent(SelfActivity.this, LoginActivity.class);
							Bundle b = new Bundle();
							b.putString("from", "SelfActivity");
							intent.putExtras(b);
							startActivity(intent);
						}
					});
					Button cancelbtn = (Button) v.findViewById(R.id.cancelbtn);
					cancelbtn.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							dia.dismiss();
						}
					});
				} else {
					// Rows carry their Article as the view tag. A row with no tag is ignored.
					Object obj = view.getTag();
					if (obj != null) {
						Article ar = (Article) obj;
						if (ar != null) {
							Intent intent = new Intent(SelfActivity.this, ViewActivity.class);
							Bundle b = new Bundle();
							b.putSerializable("key", ar);
							b.putString("from", key);
							intent.putExtras(b);
							// Request code 6; ViewActivity's reply is handled in onActivityResult
							// under result code 6.
							startActivityForResult(intent, 6);
						}
					}
				}
			}

		});
		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View view, int arg2, long arg3) {
				// A long press needs a login and no header drag in progress. Returning false in
				// the other cases leaves the event unconsumed.
				LoginInfo l = soltezo.talrilia.client.Talrilia.getInstance().getLogin(getApplicationContext());
				if (l != null) {
					if (!pulllist.isHeaderMoving()) {
						Object tag = view.getTag();
						if (tag != null) {
							final Article ar = (Article) tag;
							final long aid = ar.getId();
							final String auname = ar.getUser_name();
							final String auname2 = ar.getForward_user_name();
							final String acontent = ar.getContent();
							// Top and height of the pressed row, used below to place the tool
							// dialog beside it.
							int t = view.getTop();
							int b = view.getHeight();
							View diaView = View.inflate(SelfActivity.this, R.layout.tool_dialog, null);
							LinearLayout plbtn = (LinearLayout) diaView.findViewById(R.id.plbtn);
							plbtn.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									toolDialog.dismiss();
									Intent intent = new Intent(SelfActivity.this, WriteActivity.class);
									Bundle b = new Bundle();
									// Comment action: key 1 with the article id and content,
									// request code 2.
									b.putInt("key", 1);
									b.putLong("id", aid);
									b.putString("old", acontent);
									intent.putExtras(b);
									startActivityForResult(intent, 2);
								}
							});
							LinearLayout zfbtn = (LinearLayout) diaView.findViewById(R.id.zfbtn);
							zfbtn.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									toolDialog.dismiss();
									// Forwarding is blocked when the article's user_id string
									// equals the logged-in id written as a string.
									if (!ar.getUser_id().equals(soltezo.talrilia.client.Talrilia.getInstance().getLogin().getUserid() + "")) {
										Intent intent = new Intent(SelfActivity.this, WriteActivity.class);
										Bundle b = new Bundle();
										b.putInt("key", 3);
										b.putLong("id", aid);
										b.putString("uname", auname);
										// The second user name and old content are sent only when
										// there is content to quote.
										if (acontent != null) {
											b.putString("uname2", auname2);
											b.putString("old", acontent);

										}
										intent.putExtras(b);
										startActivityForResult(intent, 1);
									} else {
										AndroidHelper.showMsg(getApplicationContext(), "不能转发自己的微博");
									}
								}
							});
							LinearLayout scbtn = (LinearLayout) diaView.findViewById(R.id.scbtn);
							scbtn.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									toolDialog.dismiss();
									// In the favourites list this action removes the item after a
									// confirmation; in every other mode it adds to favourites. Any
									// unsuccessful add is shown as "already collected".
									if (key.equals("COLLECT")) {
										Dialog dialog = new AlertDialog.Builder(SelfActivity.this).setIcon(android.R.drawable.ic_menu_delete).setTitle("确定取消本条收藏？")
											.setPositiveButton("确定", new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int which) {
													Talrilia.getInstance().collectDelete(aid, new Talrilia.ResultCallback() {
														@Override
														public void Loaded(Result data) {
															if (data != null) {
																if (data.getIs_success() == 1) {
																	// The loop breaks right after removing, so the
																	// iteration never continues over the changed list.
																	for (Article ar : source) {
																		if (ar.getId() == aid) {
																			source.remove(ar);
																			break;
																		}
																	}
																	mAdapter.notifyDataSetChanged();
																	AndroidHelper.showMsg(SelfActivity.this, "取消收藏成功");
																} else {
																	AndroidHelper.showMsg(SelfActivity.this, "取消收藏失败", data.getStatus_code());
																}
															} else {
																AndroidHelper.showMsg(SelfActivity.this, getResources().getString(R.string.operror));
															}
														}
													});
												}
											}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int which) {
												}
											}).create();
										dialog.show();
									} else {
										Talrilia.getInstance().collectAdd(aid, new Talrilia.ResultCallback() {
											@Override
											public void Loaded(Result data) {
												if (data != null) {
													if (data.getIs_success() == 1) {
														AndroidHelper.showMsg(SelfActivity.this, "收藏成功！");
													} else {
														AndroidHelper.showMsg(SelfActivity.this, "您已经收藏过！");
													}
												} else {
													AndroidHelper.showMsg(SelfActivity.this, getResources().getString(R.string.operror));
												}
											}
										});
									}
								}
							});

							// The dialog offset is the row centre minus half the screen height
							// plus 55dp. Example: row top 600 and height 200 give p1 700; a 1920px
							// screen at density 3 gives p2 960 - 165 = 795; lp.y becomes -95.
							toolDialog = new Dialog(SelfActivity.this, R.style.tooldialog);
							toolDialog.setContentView(diaView);
							WindowManager.LayoutParams lp = toolDialog.getWindow().getAttributes();
							Point p = AndroidHelper.ScreenSize(SelfActivity.this);
							int p1 = t + b / 2;
							int p2 = p.y / 2 - AndroidHelper.dip2px(SelfActivity.this, 55);
							lp.y = p1 - p2;
							lp.alpha = 1.0f;
							toolDialog.getWindow().setAttributes(lp);
							toolDialog.setCanceledOnTouchOutside(true);
							toolDialog.show();
						}
					} else {
						return false;
					}
				} else {
					return false;
				}
				return true;
			}

		});
		pulllist.enableAutoFetchMore(false, 1);
		boolean refresh = false;
		// AppVers.getDoRefresh() == 0 asks for one refresh. The value is set to -1 at once so the
		// request is used only once. loadlist acts on it only when it shows the offline SELF
		// cache.
		if (AppVers.getDoRefresh() == 0) {
			refresh = true;
			AppVers.setDoRefresh(-1);
		}
		loadlist(refresh);
	}

	/**
	 * Loads the first page when the screen opens. With a network, every mode builds an adapter
	 * even when the fetch fails: isError marks the failure and an empty list stands in. Without a
	 * network only SELF shows anything, from the local cache; every other mode just ends the
	 * loading state.
	 */
	private void loadlist(final boolean refresh) {
		boolean hn = AndroidHelper.haveNetWork(this);
		if (key.equals("SELF")) {
			if (hn) {
				Talrilia.getInstance().timeline(count, page, new Talrilia.StatusesCallback() {

					@Override
					public void Loaded(Statuses data) {
						Boolean isError = false;
						if (data != null) {
							if (data.getArticles() != null) {
								source = data.getArticles();
								needSave = true;
							}
						} else {
							isError = true;
							AndroidHelper.showMsg(SelfActivity.this, getResources().getString(R.string.nonetwork));
						}
						// Keeps the adapter from getting a null list when the first fetch fails or
						// returns no articles.
						if (source == null) {
							source = new ArrayList<Article>();
						}
						mAdapter = new ArticleAdapter(source, SelfActivity.this, key, iconClick, isError);
						mAdapter.setAdapterChangeListener(adapterChangeListener);
						mListView.setAdapter(mAdapter);
						pulllist.notifyDidLoad();
					}
				});
			} else {
				// This local uid string shadows the long field. The cache key uses the login id,
				// or the stored "user"/"uid" value when logged out, which matches saveToNative.
				LoginInfo l = soltezo.talrilia.client.Talrilia.getInstance().getLogin();
				String uid;
				if (l == null) {
					uid = na.get("user", "uid");
				} else {
					uid = Long.toString(l.getUserid());
				}
				Object objs = na.getObject("sa", uid);
				if (objs != null) {
					// The cached object is cast unchecked to List<Article>. It is the same list
					// saveToNative stored under "sa" for this user id.
					source = (List<Article>) objs;
					if (source != null) {
						mAdapter = new ArticleAdapter(source, SelfActivity.this, key, iconClick, false);
						mAdapter.setAdapterChangeListener(adapterChangeListener);
						mListView.setAdapter(mAdapter);
						pulllist.notifyDidLoad();
						// After showing the cache, an earlier one-time refresh request triggers a
						// pull-down refresh. Its handler ends at once while offline.
						if (refresh) {
							pulllist.doRefresh();
						}
					}
				}
				pulllist.notifyDidLoad();
			}
		} else {
			if (hn) {
				if (key.equals("USER") || key.equals("TALRILIA")) {
					if (Talrilia.getInstance().getLogin() != null) {
						// Viewing one's own timeline changes the title to a "my posts" label.
						if (Talrilia.getInstance().getLogin().getUserid() == uid) {
							bartitle.setText("我发的微博");
						}
					}
					Talrilia.getInstance().usertimeline(String.valueOf(uid), count, page, new Talrilia.StatusesCallback() {
						@Override
						public void Loaded(Statuses data) {
							Boolean isError = false;
							if (data != null) {
								if (data.getArticles() != null) {
									source = data.getArticles();
								}
							} else {
								AndroidHelper.showMsg(SelfActivity.this, getResources().getString(R.string.nonetwork));
								isError = true;
							}
							if (source == null) {
								source = new ArrayList<Article>();
							}
							mAdapter = new ArticleAdapter(source, SelfActivity.this, key, iconClick, isError);
							mAdapter.setAdapterChangeListener(adapterChangeListener);
							mListView.setAdapter(mAdapter);
							pulllist.notifyDidLoad();
						}
					});
				} else if (key.equals("TRENDS")) {
					Talrilia.getInstance().searchtopic(trends, count, page, new Talrilia.StatusesCallback() {
						@Override
						public void Loaded(Statuses data) {
							Boolean isError = false;
							if (data != null) {
								if (data.getArticles() != null) {
									source = data.getArticles();
								}
							} else {
								AndroidHelper.showMsg(SelfActivity.this, getResources().getString(R.string.nonetwork));
								isError = true;
							}
							if (source == null) {
								source = new ArrayList<Article>();
							}
							mAdapter = new ArticleAdapter(source, SelfActivity.this, key, iconClick, isError);
							mAdapter.setAdapterChangeListener(adapterChangeListener);
							mListView.setAdapter(mAdapter);
							pulllist.notifyDidLoad();
						}
					});
				} else if (key.equals("JIEPAN")) {
					Talrilia.getInstance().stockjiepan(count, page, new Talrilia.StatusesCallback() {
						@Override
						public void Loaded(Statuses data) {
							Boolean isError = false;
							if (data != null) {
								if (data.getArticles() != null) {
									source = data.getArticles();
								}
							} else {
								AndroidHelper.showMsg(SelfActivity.this, getResources().getString(R.string.nonetwork));
								isError = true;
							}
							if (source == null) {
								source = new ArrayList<Article>();
							}
							mAdapter = new ArticleAdapter(source, SelfActivity.this, key, iconClick, isError);
							mAdapter.setAdapterChangeListener(adapterChangeListener);
							mListView.setAdapter(mAdapter);
							pulllist.notifyDidLoad();
						}
					});
				} else if (key.equals("COLLECT")) {
					if (Talrilia.getInstance().getLogin() != null) {
						// COLLECT compares the uid extra with the login id in the same way to
						// choose a personal title.
						if (Talrilia.getInstance().getLogin().getUserid() == uid) {
							bartitle.setText("我收藏的博文列表");
						}
					}
					Talrilia.getInstance().collect(count, page, new Talrilia.StatusesCallback() {
						@Override
						public void Loaded(Statuses data) {
							Boolean isError = false;
							if (data != null) {
								if (data.getArticles() != null) {
									source = data.getArticles();
								}
							} else {
								AndroidHelper.showMsg(SelfActivity.this, getResources().getString(R.string.nonetwork));
								isError = true;
							}
							if (source == null) {
								source = new ArrayList<Article>();
							}
							mAdapter = new ArticleAdapter(source, SelfActivity.this, key, iconClick, isError);
							mAdapter.setAdapterChangeListener(adapterChangeListener);
							mListView.setAdapter(mAdapter);
							pulllist.notifyDidLoad();
						}
					});
				} else if (key.equals("HOTFORWARD")) {
					Talrilia.getInstance().allhotForward(count, page, new Talrilia.StatusesCallback() {
						@Override
						public void Loaded(Statuses data) {
							Boolean isError = false;
							if (data != null) {
								if (data.getArticles() != null) {
									source = data.getArticles();
								}
							} else {
								AndroidHelper.showMsg(SelfActivity.this, getResources().getString(R.string.nonetwork));
								isError = true;
							}
							if (source == null) {
								source = new ArrayList<Article>();
							}
							mAdapter = new ArticleAdapter(source, SelfActivity.this, key, iconClick, isError);
							mAdapter.setAdapterChangeListener(adapterChangeListener);
							mListView.setAdapter(mAdapter);
							pulllist.notifyDidLoad();
						}
					});
				} else if (key.equals("HOTCOMMENTS")) {
					Talrilia.getInstance().allhotComments(count, page, new Talrilia.StatusesCallback() {
						@Override
						public void Loaded(Statuses data) {
							Boolean isError = false;
							if (data != null) {
								if (data.getArticles() != null) {
									source = data.getArticles();
								}
							} else {
								AndroidHelper.showMsg(SelfActivity.this, getResources().getString(R.string.nonetwork));
								isError = true;
							}
							if (source == null) {
								source = new ArrayList<Article>();
							}
							mAdapter = new ArticleAdapter(source, SelfActivity.this, key, iconClick, isError);
							mAdapter.setAdapterChangeListener(adapterChangeListener);
							mListView.setAdapter(mAdapter);
							pulllist.notifyDidLoad();
						}
					});
				} else if (key.equals("HOTSEE")) {
					Talrilia.getInstance().stockhotComments(count, page, new Talrilia.StatusesCallback() {
						@Override
						public void Loaded(Statuses data) {
							Boolean isError = false;
							if (data != null) {
								if (data.getArticles() != null) {
									source = data.getArticles();
								}
							} else {
								AndroidHelper.showMsg(SelfActivity.this, getResources().getString(R.string.nonetwork));
								isError = true;
							}
							if (source == null) {
								source = new ArrayList<Article>();
							}
							mAdapter = new ArticleAdapter(source, SelfActivity.this, key, iconClick, isError);
							mAdapter.setAdapterChangeListener(adapterChangeListener);
							mListView.setAdapter(mAdapter);
							pulllist.notifyDidLoad();
						}
					});
				}
			} else {
				// Non-SELF modes have no cache, so offline they only end the loading state.
				pulllist.notifyDidLoad();
			}
		}
	}

	// Shows the tapped image full size in a dialog.
	private AdapterChangeListener adapterChangeListener = new AdapterChangeListener() {
		// op and pos are not used; only the image URL matters. With no network nothing is shown.
		// The loading view is hidden when the load ends, whether or not an image arrived.
		@Override
		public void onChanged(int op, int pos, String url) {
			if (AndroidHelper.haveNetWork(SelfActivity.this)) {
				imgDialog = new Dialog(SelfActivity.this, R.style.imgdialog);
				View diaView = View.inflate(SelfActivity.this, R.layout.imagedialog, null);
				imgDialog.setContentView(diaView);
				ImageView img = (ImageView) diaView.findViewById(R.id.img);
				final LinearLayout imgloading = (LinearLayout) diaView.findViewById(R.id.loadingLayout);
				imgDialog.setCanceledOnTouchOutside(true);
				imgDialog.show();
				imgloading.setVisibility(View.VISIBLE);
				imageLoader.loadFromNet(url, -1, img, imgloading, false, new AsyncImageLoader.ImageLoadingCallback() {
					@Override
					public void imageLoaded(Drawable imageDrawable, ImageView imageView, View loadingView, String imageUrl) {
						if (imageDrawable != null) {
							imageView.setImageDrawable(imageDrawable);
						}
						loadingView.setVisibility(View.GONE);
					}
				});
				img.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						imgDialog.dismiss();
					}
				});
			}
		}
	};

	/**
	 * Fills the list with id mlist inside the given view with four fixed titles wrapped as
	 * IconText items.
	 */
	private void loadListMenu(View view) {
		ListView mlist = (ListView) view.findViewById(R.id.mlist);
		List<IconText> sorce = new ArrayList<IconText>();
		IconText menu = new IconText();
		menu.setTitle("同事");
		sorce.add(menu);
		menu = new IconText();
		menu.setTitle("同学");
		sorce.add(menu);
		menu = new IconText();
		menu.setTitle("朋友");
		sorce.add(menu);
		menu = new IconText();
		menu.setTitle("客户");
		sorce.add(menu);

		MenuAdapter adaper = new MenuAdapter(sorce, this);
		mlist.setAdapter(adaper);
	}

	/**
	 * Sets the result and finishes. de (a net follow change) wins over re (a post added or
	 * removed) for the first result. A LoginActivity caller with a login then gets result 13, and
	 * because it is set last it replaces any earlier result.
	 */
	private void close() {
		if (de) {
			if (from.equals("TopicListActivity")) {
				Intent intent = new Intent();
				Bundle b = new Bundle();
				b.putString("trends", trends);
				intent.putExtras(b);
				setResult(107, intent);
			}
		} else {
			if (re) {
				Intent intent = new Intent();
				Bundle b = new Bundle();
				b.putString("re", "re");
				intent.putExtras(b);
				setResult(5, intent);
			}
		}
		if (from.equals("LoginActivity")) {
			LoginInfo l = soltezo.talrilia.client.Talrilia.getInstance().getLogin(getApplicationContext());
			if (l != null) {
				Intent intent = new Intent();
				Bundle b = new Bundle();
				b.putString("go", "home");
				intent.putExtras(b);
				setResult(13, intent);
			}
		}
		this.finish();
	}

	/**
	 * re is set by onActivityResult after a post is added or deleted; de flips on each successful
	 * follow or unfollow.
	 */
	private boolean re = false, de = false;
	/**
	 * New articles from the last SELF refresh not yet seen; onScroll clears it.
	 */
	int num = 0;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results are told apart by resultCode, not requestCode. A reply without data is ignored.
		if (data != null) {
			Bundle b = data.getExtras();
			// Code 5 returns a newly written post as "ar", which goes to the top. If there is no
			// list yet, a one-item list and its adapter are created.
			if (resultCode == 5) {
				if (b.containsKey("ar")) {
					Article ar = (Article) b.getSerializable("ar");
					if (source != null) {
						source.add(0, ar);
						mAdapter.notifyDataSetChanged();
					} else {
						source = new ArrayList<Article>();
						source.add(ar);
						mAdapter = new ArticleAdapter(source, this, key, iconClick, false);
						mAdapter.setAdapterChangeListener(adapterChangeListener);
						mListView.setAdapter(mAdapter);
					}
					re = true;
				}
			} else if (resultCode == 6) {
				// Code 6 comes from the article screen. "del" removes the article by id and
				// records the change in AppVers. "change" adds count deltas, and "home" returns to
				// HomeActivity.
				if (b.containsKey("del")) {
					long delid = b.getLong("del");
					for (Article a : source) {
						if (a.getId() == delid) {
							source.remove(a);
							break;
						}
					}
					mAdapter.notifyDataSetChanged();
					re = true;
					AppVers.setArticleChange(-1);
				} else if (b.containsKey("change")) {
					long delid = b.getLong("change");
					for (Article a : source) {
						if (a.getId() == delid) {
							int cnum = b.getInt("cnum");
							int rnum = b.getInt("rnum");
							int ccnum = b.getInt("ccnum");
							int rrnum = b.getInt("rrnum");
							// The extras hold deltas, not totals, and a zero is skipped. Example:
							// cnum 2 on a reply count of 5 gives 7.
							if (cnum != 0) {
								a.setReplay_count(a.getReplay_count() + cnum);
							}
							if (rnum != 0) {
								a.setForward_count(a.getForward_count() + rnum);
							}
							if (ccnum != 0) {
								a.setForward_reply_count(a.getForward_reply_count() + ccnum);
							}
							if (rrnum != 0) {
								a.setForward_forward_count(a.getForward_forward_count() + rrnum);
							}
							break;
						}
					}
					mAdapter.notifyDataSetChanged();
				} else if (b.containsKey("home")) {
					Intent intent = new Intent(SelfActivity.this, HomeActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				}
			} else if (resultCode == 1) {
				// Code 1 is a finished forward. Ids are compared as strings with the "fw" value,
				// and each matching article gains one forward.
				if (b.containsKey("rp") && b.containsKey("fw")) {
					String rid = b.getString("fw");
					if (source != null) {
						for (Article a : source) {
							if (String.valueOf(a.getId()).equals(rid)) {
								a.setForward_count(a.getForward_count() + 1);
							}
						}
						mAdapter.notifyDataSetChanged();
					}
				}
			} else if (resultCode == 2) {
				// Code 2 is a new comment. The article whose id equals the comment's article_id
				// gains one reply.
				if (b.containsKey("ct")) {
					LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					Comment ct = (Comment) b.getSerializable("ct");
					if (source != null) {
						for (Article a : source) {
							if (a.getId() == ct.getArticle_id()) {
								a.setReplay_count(a.getReplay_count() + 1);
							}
						}
						mAdapter.notifyDataSetChanged();
					}
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The superclass handler is skipped for Back. Only when needClose is true does this call
		// close(), which sets the result and finishes.
		if (keyCode == android.view.KeyEvent.KEYCODE_BACK) {
			if (needClose) {
				close();
			}
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	// Returns the text between the first two '#' characters.
	private String GetTrendsKey(String text) {
		// Walks the characters once: the first '#' starts collecting and the next '#' returns.
		// Example: "a#bc#d" gives "bc". With no '#' the result is "", and with a single '#' it is
		// everything after it.
		String ret = "";
		boolean s = false;
		char[] texts = text.toCharArray();
		for (int i = 0; i < texts.length; i++) {
			if (s == false && texts[i] == '#') {
				s = true;
			} else if (s && texts[i] != '#') {
				ret = ret + texts[i];
			} else if (s && texts[i] == '#') {
				return ret;
			}
		}
		return ret;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Analytics start here; onPause makes the matching stop calls with state 0.
		MobclickAgent.onResume(this);
		StatInfo.startStat(1, this);
		// A post written from another screen is handed over through AppVers and put at the top of
		// the SELF list. It is cleared even when no list exists, so it is used at most once.
		if (key.equals("SELF") && AppVers.getNewArticle() != null) {
			if (source != null) {
				source.add(0, AppVers.getNewArticle());
				mAdapter.notifyDataSetChanged();
			}
			AppVers.setNewArticle(null);
		}
	}

	/**
	 * Writes the whole `source` list under "sa" and the same user id key loadlist reads offline.
	 * The flag is cleared before the write, so a failed write is not retried until new data
	 * arrives; exceptions are only printed.
	 */
	private void saveToNative() {
		if (needSave) {
			needSave = false;
			try {
				LoginInfo l = soltezo.talrilia.client.Talrilia.getInstance().getLogin();
				String uid;
				if (l == null) {
					uid = na.get("user", "uid");
				} else {
					uid = Long.toString(l.getUserid());
				}
				na.saveObject("sa", uid, source);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		StatInfo.startStat(0, this);
		// Saves the SELF cache whenever the screen leaves the foreground.
		saveToNative();
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		// Also saves here, in case the activity is stopped for state saving. needSave makes a
		// second call right after onPause do nothing.
		saveToNative();
	}
}
