/*
 * Runs a three-tab screen. The tabs show the statuses fetched by userat for the logged-in user id,
 * the user's comments, and private messages, which are split into received and sent. Each tab
 * keeps its own source list, adapter, page counter and last-scroll index. loadlist fetches page 1
 * for the shown tab. Each PullDownListView listener handles pull-down refresh (page 1) and
 * load-more (next page) through asynchronous Talrilia callbacks. Scroll listeners feed visible
 * positions to the adapters. Item clicks and long-presses open view or write screens or act on the
 * item, and some results trigger a reload in onActivityResult.
 */
package com.talrilia.weibo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrilia.weibo.log.StatInfo;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import soltezo.talrilia.adapter.ArticleAdapter;
import soltezo.talrilia.adapter.CommentAdapter;
import soltezo.talrilia.adapter.MessageAdapter;
import soltezo.talrilia.client.Talrilia;
import soltezo.talrilia.helper.AndroidHelper;
import soltezo.talrilia.pojo.Article;
import soltezo.talrilia.pojo.Comment;
import soltezo.talrilia.pojo.Comments;
import soltezo.talrilia.pojo.LoginInfo;
import soltezo.talrilia.pojo.Message;
import soltezo.talrilia.pojo.Messages;
import soltezo.talrilia.pojo.Result;
import soltezo.talrilia.pojo.Statuses;
import soltezo.talrilia.ui.PullDownListView;
import soltezo.talrilia.ui.ScrollOverListView;

public class MessagesActivity extends Activity {
	/**
	 * Currently shown tab: 0 is the at list, 1 is comments, 2 is messages. Starting at -1 lets the
	 * first selectedTab(0) in onCreate pass its index != i check and load the first list.
	 */
	private int index = -1;
	/**
	 * Stays 0 when getLogin returns null, and userat is then called with "0".
	 */
	private long uid;

	private Button atbtn;
	private Button commentbtn;
	private Button msgbtn;
	LinearLayout moreloading;
	private LinearLayout tab_bg;

	/**
	 * The received/sent bar, made visible only while tab 2 is selected.
	 */
	RelativeLayout msgbar;
	RelativeLayout msgbarinlayout;
	RelativeLayout msgbaroutlayout;
	TextView text_in;
	TextView text_out;
	Button addmsgbtn;

	// @我的
	PullDownListView at_pulllist;
	ScrollOverListView at_listView;
	private ArticleAdapter at_mAdapter;
	/**
	 * Passed unchanged to every ArticleAdapter built for this list.
	 */
	private String at_key = "ATLIST_1";
	private List<Article> at_source;

	/**
	 * Last page successfully shown. Refresh and loadlist reset it to 1, and load-more raises it
	 * only after a non-empty page arrives.
	 */
	private int at_page = 1;
	/**
	 * Page size for every at-list request, also handed to the pull list via setCount.
	 */
	private int at_count = 20;
	/**
	 * First visible row from the previous onScroll call, used to tell scroll direction at the 11
	 * and 71 triggers.
	 */
	int at_now_index = 1;

	// 评论
	PullDownListView ct_pulllist;
	ScrollOverListView ct_listView;
	private CommentAdapter ct_mAdapter;
	private String ct_key = "CTLIST_1";
	private List<Comment> ct_source;

	private int ct_page = 1;
	private int ct_count = 20;
	int ct_now_index = 1;

	// 私信
	PullDownListView ms_pulllist;
	ScrollOverListView ms_listView;
	private MessageAdapter ms_mAdapter;
	private String ms_key = "MSLIST_1";
	private List<Message> ms_source;

	private int ms_page = 1;
	private int ms_count = 20;
	int ms_now_index = 1;
	/**
	 * 0 fetches through messageReceived and 1 through messageSent. The two bar layouts flip it,
	 * and it is forwarded to ViewMsgActivity as "sel".
	 */
	int ms_sel = 0;

	/**
	 * Most recent long-press dialog. It is a field because its button listeners are built before
	 * the dialog exists and read it only when clicked, so they dismiss whichever dialog is
	 * current.
	 */
	Dialog toolDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.messages);

		// Without a login the user id keeps its default of 0.
		LoginInfo li = Talrilia.getInstance().getLogin(getApplicationContext());
		if (li != null) {
			uid = li.getUserid();
		}

		atbtn = (Button) findViewById(R.id.atbtn);
		atbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectedTab(0);
			}
		});

		commentbtn = (Button) findViewById(R.id.commentbtn);
		commentbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectedTab(1);
			}
		});

		msgbtn = (Button) findViewById(R.id.msgbtn);
		msgbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectedTab(2);
			}
		});

		moreloading = (LinearLayout) findViewById(R.id.moreloading);

		msgbar = (RelativeLayout) findViewById(R.id.msgbar);

		text_in = (TextView) findViewById(R.id.text_in);
		text_out = (TextView) findViewById(R.id.text_out);

		msgbarinlayout = (RelativeLayout) findViewById(R.id.msgbarinlayout);
		// Acts only when the sent view is active. It swaps the highlighted background and the
		// white/grey text colours, sets ms_sel to 0, then reloads the current tab from page 1.
		msgbarinlayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (ms_sel == 1) {
					msgbarinlayout
							.setBackgroundResource(R.drawable.msg_tab_h);
					msgbaroutlayout.setBackgroundResource(R.drawable.msg_tab);
					text_in.setTextColor(Color.rgb(255, 255, 255));
					text_out.setTextColor(Color.rgb(66, 67, 69));
					ms_sel = 0;
					loadlist(index);
				}
			}
		});
		msgbaroutlayout = (RelativeLayout) findViewById(R.id.msgbaroutlayout);
		msgbaroutlayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Mirror of the received handler: runs only from the received state, highlights
				// the sent side and reloads with ms_sel set to 1.
				if (ms_sel == 0) {
					msgbarinlayout.setBackgroundResource(R.drawable.msg_tab);
					msgbaroutlayout
							.setBackgroundResource(R.drawable.msg_tab_h);
					text_out.setTextColor(Color.rgb(255, 255, 255));
					text_in.setTextColor(Color.rgb(66, 67, 69));
					ms_sel = 1;
					loadlist(index);
				}
			}
		});

		addmsgbtn = (Button) findViewById(R.id.addmsgbtn);
		addmsgbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Request code 5. onActivityResult tests the result code 5, not this request code,
				// to decide on a reload.
				Intent intent = new Intent(MessagesActivity.this,
						UserSelectQueryActivity.class);
				Bundle b = new Bundle();
				b.putString("key", "MSG");
				b.putString("from", "MessagesActivity");
				intent.putExtras(b);
				startActivityForResult(intent, 5);
			}
		});

		// 对@我的列表设置
		at_pulllist = (PullDownListView) findViewById(R.id.at_list);
		// Tells the pull list the page size, 20 here.
		at_pulllist.setCount(at_count);
		at_listView = at_pulllist.getListView();

		at_pulllist.setOnPullDownListener(new PullDownListView.OnPullDownListener() {
			@Override
			public void onRefresh() {
				// Without network the listener still calls notifyDidRefresh, so every refresh ends
				// with exactly one notify call on either branch.
				if (AndroidHelper.checkNetWork(MessagesActivity.this)) {
					at_page = 1;
					Talrilia.getInstance().userat(String.valueOf(uid), at_count,
							at_page, new Talrilia.StatusesCallback() {
								@Override
								public void Loaded(Statuses data) {
									// A new adapter replaces the old one only when articles are
									// non-null. A null response shows the no-network string, and a
									// response with null articles leaves the old list on screen.
									if (data != null) {
										if (data.getArticles() != null) {
											at_source = data.getArticles();

											at_mAdapter = new ArticleAdapter(
													at_source,
													MessagesActivity.this,
													at_key, true, false);
											at_listView
													.setAdapter(at_mAdapter);
										}
									} else {
										AndroidHelper
												.showMsg(
														MessagesActivity.this,
														getResources()
																.getString(
																		R.string.nonetwork));
									}
									// Runs after both outcomes, inside the callback, so the
									// refresh state ends only once the request has answered.
									at_pulllist.notifyDidRefresh();

								}
							});
				} else {
					at_pulllist.notifyDidRefresh();
				}
			}

			@Override
			public void onMore() {
				if (AndroidHelper.checkNetWork(MessagesActivity.this)) {
					// The next page is computed locally and committed to at_page only after a
					// non-empty result. Example: at_page 3 asks for 4, and an empty or failed
					// reply leaves at_page at 3, so the next pull asks for 4 again.
					final int p = at_page + 1;
					Talrilia.getInstance().userat(String.valueOf(uid), at_count,
							p, new Talrilia.StatusesCallback() {
								@Override
								public void Loaded(Statuses data) {
									if (data != null) {
										if (data.getArticles() != null) {
											if (data.getArticles().size() > 0) {
												if (at_source == null) {
													at_source = new ArrayList<Article>();
												}
												// addList returns a row position, and when it is
												// above -1 the list jumps there after the data
												// change is announced.
												int pos = at_mAdapter.addList(
														data.getArticles(),
														true);
												at_mAdapter
														.notifyDataSetChanged();
												if (pos > -1) {
													at_listView
															.setSelection(pos);
												}

												at_page = p;
											} else {
												AndroidHelper.showMsg(
														MessagesActivity.this,
														"已经没有了");
											}
										} else {
											AndroidHelper
													.showMsg(
															MessagesActivity.this,
															getResources()
																	.getString(
																			R.string.nonetwork));
										}
									}
									// A null response here shows no message; only the load-more
									// state is ended.
									at_pulllist.notifyDidMore();
								}
							});
				} else {
					at_pulllist.notifyDidMore();
				}
			}
		});

		at_listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// When scrolling stops, the adapter is told through onStopScroll.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					if (at_mAdapter != null)
						at_mAdapter.onStopScroll();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Null-guarded because the adapter only exists after the first load callback has
				// run.
				if (at_mAdapter != null) {
					at_mAdapter.setVisibleItemCount(visibleItemCount);
					at_mAdapter.setFirstVisibleItem(view, firstVisibleItem);
				}

				// Runs only when the first visible row changed. Moving up onto row 11 (for example
				// from 12) calls scrollUp, and a returned position of 40 selects row 51. Moving
				// down onto row 71 (for example from 70) calls scrollDown. Reaching these rows
				// from the other direction does nothing.
				if (at_now_index != firstVisibleItem) {
					if (firstVisibleItem == 11 && at_now_index > firstVisibleItem) {
						int pos = at_mAdapter.scrollUp();
						if (pos > -1) {
							at_listView.setSelection(pos + 11);
						}
					}

					if (firstVisibleItem == 71 && at_now_index < firstVisibleItem) {
						at_mAdapter.scrollDown();
					}

					// Updated after both checks so they compare against the previous position.
					at_now_index = firstVisibleItem;
				}
			}
		});

		at_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, final View arg1,
					int position, long id) {
				// The row's tag is cast to Article. Rows without a tag are ignored, and the
				// article opens in ViewActivity with request code 1.
				Object obj = arg1.getTag();
				if (obj != null) {
					Article ar = (Article) obj;
					if (ar != null) {
						Intent intent = new Intent(MessagesActivity.this,
								ViewActivity.class);
						Bundle b = new Bundle();
						b.putSerializable("key", ar);
						intent.putExtras(b);
						startActivityForResult(intent, 1);
					}
				}
			}
		});

		at_listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				// While the pull header is moving the long-press is not consumed (false).
				// Otherwise it returns true, even when the row has no tag.
				if (!at_pulllist.isHeaderMoving()) {
					Object tag = arg1.getTag();
					if (tag != null) {
						Article ar = (Article) tag;
						// Copied into finals so the dialog button listeners below can use them
						// after this method returns.
						final long aid = ar.getId();
						final String auname = ar.getUser_name();
						final String auname2 = ar.getForward_user_name();
						final String acontent = ar.getContent();

						// Row top and height, used below to place the dialog level with the
						// pressed row.
						int t = arg1.getTop();
						int b = arg1.getHeight();

						View view = View.inflate(MessagesActivity.this,
								R.layout.tool_dialog, null);

						LinearLayout plbtn = (LinearLayout) view
								.findViewById(R.id.plbtn);
						// Opens WriteActivity with key 1 and the article id.
						plbtn.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								toolDialog.dismiss();
								Intent intent = new Intent(
										MessagesActivity.this,
										WriteActivity.class);
								Bundle b = new Bundle();
								b.putInt("key", 1);
								b.putLong("id", aid);
								intent.putExtras(b);
								startActivity(intent);
							}
						});

						LinearLayout zfbtn = (LinearLayout) view
								.findViewById(R.id.zfbtn);
						// Opens WriteActivity with key 3. The quoted text is added only when the
						// content is non-null: user "A" with content "hi" gives status " //@A:hi",
						// plus uname2 and pos 1.
						zfbtn.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								toolDialog.dismiss();
								Intent intent = new Intent(
										MessagesActivity.this,
										WriteActivity.class);
								Bundle b = new Bundle();
								b.putInt("key", 3);
								b.putLong("id", aid);
								b.putString("uname", auname);
								if (acontent != null) {
									b.putString("uname2", auname2);
									b.putString("status", " //@" + auname
											+ ":" + acontent);
									b.putInt("pos", 1);
								}
								intent.putExtras(b);
								startActivityForResult(intent, 1);
							}
						});

						LinearLayout scbtn = (LinearLayout) view
								.findViewById(R.id.scbtn);
						// Adds the article via collectAdd. is_success 1 is success, other values
						// show the status code, and a null result shows the operror string.
						scbtn.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								toolDialog.dismiss();
								Talrilia.getInstance().collectAdd(aid,
										new Talrilia.ResultCallback() {
											@Override
											public void Loaded(
													Result data) {
												if (data != null) {
													if (data.getIs_success() == 1) {
														AndroidHelper
																.showMsg(
																		MessagesActivity.this,
																		"收藏成功");
													} else {
														AndroidHelper
																.showMsg(
																		MessagesActivity.this,
																		"收藏失败",
																		data.getStatus_code());
													}
												} else {
													AndroidHelper
															.showMsg(
																	MessagesActivity.this,
																	getResources()
																			.getString(
																					R.string.operror));
												}
											}
										});
							}
						});

						// A new dialog is built on every long-press and replaces the field, so the
						// buttons above dismiss this one.
						toolDialog = new Dialog(MessagesActivity.this,
								R.style.tooldialog);
						toolDialog.setContentView(view);
						WindowManager.LayoutParams lp = toolDialog.getWindow()
								.getAttributes();
						Point p = AndroidHelper
								.ScreenSize(MessagesActivity.this);

						// Offsets the window by the row centre minus (half the screen height minus
						// 55dp). Example: top 300, height 100, screen height 1280 and dip2px
						// returning 110 give 300 + 50 - (640 - 110) = -180.
						lp.y = t + b / 2
								- (p.y / 2 - AndroidHelper
										.dip2px(MessagesActivity.this, 55));
						lp.alpha = 1.0f; // 透明度
						toolDialog.getWindow().setAttributes(lp);
						// Touching outside the dialog cancels it without any action.
						toolDialog.setCanceledOnTouchOutside(true);
						toolDialog.show();
					}
					return true;
				}
				return false;
			}

		});
		// Called only on the at list; the other two lists do not call it.
		at_pulllist.enableAutoFetchMore(false, 1);

		// 对评论的列表设置
		ct_pulllist = (PullDownListView) findViewById(R.id.ct_list);
		// Set up like the at list, but usercomments takes no user id.
		ct_pulllist.setCount(ct_count);
		ct_listView = ct_pulllist.getListView();

		ct_pulllist.setOnPullDownListener(new PullDownListView.OnPullDownListener() {
			@Override
			public void onRefresh() {
				if (AndroidHelper.checkNetWork(MessagesActivity.this)) {
					ct_page = 1;
					Talrilia.getInstance().usercomments(ct_count, ct_page,
							new Talrilia.CommentsCallback() {
								@Override
								public void Loaded(Comments data) {
									if (data != null) {
										if (data.getComments() != null) {
											ct_source = data.getComments();

											ct_mAdapter = new CommentAdapter(
													ct_source,
													MessagesActivity.this,
													ct_key);
											ct_listView
													.setAdapter(ct_mAdapter);
										}
									} else {
										AndroidHelper
												.showMsg(
														MessagesActivity.this,
														getResources()
																.getString(
																		R.string.nonetwork));
									}
									ct_pulllist.notifyDidRefresh();

								}
							});
				} else {
					ct_pulllist.notifyDidRefresh();
				}
			}

			@Override
			public void onMore() {
				// Same next-page rule as the at list: ct_page advances only when a non-empty page
				// arrives. Unlike the at list, null comments and a null response each show a
				// message here.
				if (AndroidHelper.checkNetWork(MessagesActivity.this)) {
					final int p = ct_page + 1;
					Talrilia.getInstance().usercomments(ct_count, p,
							new Talrilia.CommentsCallback() {
								@Override
								public void Loaded(Comments data) {
									if (data != null) {
										if (data.getComments() != null) {
											if (data.getComments().size() > 0) {
												if (ct_source == null) {
													ct_source = new ArrayList<Comment>();
												}
												int pos = ct_mAdapter.addList(
														data.getComments(),
														true);
												ct_mAdapter
														.notifyDataSetChanged();
												if (pos > -1) {
													ct_listView
															.setSelection(pos);
												}

												ct_page = p;
											} else {
												AndroidHelper.showMsg(
														MessagesActivity.this,
														"已经没有了");
											}
										} else {
											AndroidHelper.showMsg(
													MessagesActivity.this,
													"已经没有了");
										}
									} else {
										AndroidHelper
												.showMsg(
														MessagesActivity.this,
														getResources()
																.getString(
																		R.string.nonetwork));
									}
									ct_pulllist.notifyDidMore();
								}
							});
				} else {
					ct_pulllist.notifyDidMore();
				}
			}
		});

		ct_listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					if (ct_mAdapter != null)
						ct_mAdapter.onStopScroll();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				if (ct_mAdapter != null) {
					ct_mAdapter.setVisibleItemCount(visibleItemCount);
					ct_mAdapter.setFirstVisibleItem(view, firstVisibleItem);
				}

				if (ct_now_index != firstVisibleItem) {
					// Same 11/71 trigger logic as the at list, driven by ct_now_index.
					if (firstVisibleItem == 11 && ct_now_index > firstVisibleItem) {
						int pos = ct_mAdapter.scrollUp();
						if (pos > -1) {
							ct_listView.setSelection(pos + 11);
						}
					}

					if (firstVisibleItem == 71 && ct_now_index < firstVisibleItem) {
						ct_mAdapter.scrollDown();
					}

					ct_now_index = firstVisibleItem;
				}
			}
		});

		ct_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, final View arg1,
					int position, long id) {
				// The tag is a Comment. Instead of navigating, a click opens a three-button dialog
				// built from the alertbtns layout.
				Object obj = arg1.getTag();
				if (obj != null) {
					final Comment comment = (Comment) obj;

					LayoutInflater factory = LayoutInflater
							.from(getApplicationContext());
					View v = factory.inflate(R.layout.alertbtns, null);

					final AlertDialog dia2 = new AlertDialog.Builder(
							MessagesActivity.this).setTitle("请选择需要的操作")
							.setView(v).show();

					// Opens the commented article by id. The id is sent as a String under "id",
					// not as an object under "key", with request code 2.
					Button btn1 = (Button) v.findViewById(R.id.viewbtn);
					btn1.setText("查看");
					btn1.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dia2.dismiss();
							Intent intent = new Intent(
									MessagesActivity.this,
									ViewActivity.class);
							Bundle b = new Bundle();
							b.putSerializable(
									"id",
									String.valueOf(comment
											.getArticle_id()));
							intent.putExtras(b);
							startActivityForResult(intent, 2);
						}
					});

					Button btn2 = (Button) v.findViewById(R.id.replybtn);
					btn2.setText("删除");
					btn2.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dia2.dismiss();

							// Deletes the comment on the server, then updates the local list only
							// on success or on the already-deleted status.
							Talrilia.getInstance()
									.deletecomment(
											String.valueOf(comment.getId()),
											new Talrilia.ResultCallback() {
												@Override
												public void Loaded(
														Result data) {
													if (data != null) {
														if (data.getIs_success() == 1) {
															// Removes the first comment with the same id, then
															// stops at once. Continuing a for-each loop after
															// remove would make the next step throw
															// ConcurrentModificationException.
															for (Comment cc : ct_source) {
																if (comment
																		.getId() == cc
																		.getId()) {
																	ct_source
																			.remove(cc);
																	break;
																}
															}

															AndroidHelper
																	.showMsg(
																			MessagesActivity.this,
																			"删除成功");
															ct_mAdapter
																	.notifyDataSetChanged();
														} else {
															// The already-deleted status is handled like
															// success, so the row also goes away locally and the
															// user sees the success message.
															if (data.getStatus_code()
																	.equals("WARNING_COMMENT_IS_ALREADY_DELETED")) {
																for (Comment cc : ct_source) {
																	if (comment
																			.getId() == cc
																			.getId()) {
																		ct_source
																				.remove(cc);
																		break;
																	}
																}
																ct_mAdapter
																		.notifyDataSetChanged();
																AndroidHelper
																		.showMsg(
																				MessagesActivity.this,
																				"删除成功");
															} else {
																// Any other failure keeps the row and shows the
																// status code.
																AndroidHelper
																		.showMsg(
																				MessagesActivity.this,
																				"删除失败，请重试",
																				data.getStatus_code());
															}
														}
													} else {
														AndroidHelper
																.showMsg(
																		MessagesActivity.this,
																		getResources()
																				.getString(
																						R.string.operror));
													}
												}
											});
						}
					});

					Button btn3 = (Button) v.findViewById(R.id.cancelbtn);
					btn3.setText("取消");
					btn3.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dia2.dismiss();
						}
					});
				}
			}
		});

		// 对私信的列表设置
		ms_pulllist = (PullDownListView) findViewById(R.id.msg_list);
		// Same list setup again for messages, except that every fetch picks received or sent from
		// ms_sel.
		ms_pulllist.setCount(ms_count);
		ms_listView = ms_pulllist.getListView();

		ms_pulllist.setOnPullDownListener(new PullDownListView.OnPullDownListener() {
			@Override
			public void onRefresh() {
				if (AndroidHelper.checkNetWork(MessagesActivity.this)) {
					ms_page = 1;
					// The two branches differ only in messageReceived versus messageSent.
					if (ms_sel == 0) {
						Talrilia.getInstance().messageReceived(ms_count, ms_page,
								new Talrilia.MessagesCallback() {
									@Override
									public void Loaded(Messages data) {
										if (data != null) {
											if (data.getMessages() != null) {
												ms_source = data.getMessages();

												ms_mAdapter = new MessageAdapter(
														ms_source,
														MessagesActivity.this,
														ms_key);
												ms_listView
														.setAdapter(ms_mAdapter);
											}
										} else {
											AndroidHelper
													.showMsg(
															MessagesActivity.this,
															getResources()
																	.getString(
																			R.string.nonetwork));
										}
										ms_pulllist.notifyDidRefresh();

									}
								});
					} else {
						Talrilia.getInstance()
								.messageSent(ms_count, ms_page,
										new Talrilia.MessagesCallback() {
											@Override
											public void Loaded(Messages data) {
												if (data != null) {
													if (data.getMessages() != null) {
														ms_source = data
																.getMessages();

														ms_mAdapter = new MessageAdapter(
																ms_source,
																MessagesActivity.this,
																ms_key);
														ms_listView
																.setAdapter(ms_mAdapter);
													}
												} else {
													AndroidHelper
															.showMsg(
																	MessagesActivity.this,
																	getResources()
																			.getString(
																					R.string.nonetwork));
												}
												ms_pulllist.notifyDidRefresh();

											}
										});
					}
				} else {
					ms_pulllist.notifyDidRefresh();
				}
			}

			@Override
			public void onMore() {
				if (AndroidHelper.checkNetWork(MessagesActivity.this)) {
					// Same next-page rule: ms_page changes only after a non-empty page in either
					// view. ms_page is shared by both views and resets to 1 on every switch.
					final int p = ms_page + 1;
					if (ms_sel == 0) {
						Talrilia.getInstance().messageReceived(ms_count, p,
								new Talrilia.MessagesCallback() {
									@Override
									public void Loaded(Messages data) {
										if (data != null) {
											if (data.getMessages() != null) {
												if (data.getMessages().size() > 0) {
													if (ms_source == null) {
														ms_source = new ArrayList<Message>();
													}
													int pos = ms_mAdapter
															.addList(
																	data.getMessages(),
																	true);
													ms_mAdapter
															.notifyDataSetChanged();
													if (pos > -1) {
														ms_listView
																.setSelection(pos);
													}

													ms_page = p;
												} else {
													AndroidHelper
															.showMsg(
																	MessagesActivity.this,
																	"已经没有了");
												}
											} else {
												AndroidHelper.showMsg(
														MessagesActivity.this,
														"已经没有了");
											}
										} else {
											AndroidHelper
													.showMsg(
															MessagesActivity.this,
															getResources()
																	.getString(
																			R.string.nonetwork));
										}
										ms_pulllist.notifyDidMore();
									}
								});
					} else {
						Talrilia.getInstance().messageSent(ms_count, p,
								new Talrilia.MessagesCallback() {
									@Override
									public void Loaded(Messages data) {
										if (data != null) {
											if (data.getMessages() != null) {
												if (data.getMessages().size() > 0) {
													if (ms_source == null) {
														ms_source = new ArrayList<Message>();
													}
													int pos = ms_mAdapter
															.addList(
																	data.getMessages(),
																	true);
													ms_mAdapter
															.notifyDataSetChanged();
													if (pos > -1) {
														ms_listView
																.setSelection(pos);
													}

													ms_page = p;
												} else {
													AndroidHelper
															.showMsg(
																	MessagesActivity.this,
																	"已经没有了");
												}
											} else {
												AndroidHelper.showMsg(
														MessagesActivity.this,
														"已经没有了");
											}
										} else {
											AndroidHelper
													.showMsg(
															MessagesActivity.this,
															getResources()
																	.getString(
																			R.string.nonetwork));
										}
										ms_pulllist.notifyDidMore();
									}
								});
					}
				} else {
					ms_pulllist.notifyDidMore();
				}
			}
		});

		ms_listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					if (ms_mAdapter != null)
						ms_mAdapter.onStopScroll();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				if (ms_mAdapter != null) {
					ms_mAdapter.setVisibleItemCount(visibleItemCount);
					ms_mAdapter.setFirstVisibleItem(view, firstVisibleItem);
				}

				if (ms_now_index != firstVisibleItem) {
					// Same 11/71 trigger logic, driven by ms_now_index.
					if (firstVisibleItem == 11 && ms_now_index > firstVisibleItem) {
						int pos = ms_mAdapter.scrollUp();
						if (pos > -1) {
							ms_listView.setSelection(pos + 11);
						}
					}

					if (firstVisibleItem == 71 && ms_now_index < firstVisibleItem) {
						ms_mAdapter.scrollDown();
					}

					ms_now_index = firstVisibleItem;
				}
			}
		});

		ms_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, final View arg1,
					int position, long id) {
				Object obj = arg1.getTag();
				if (obj != null) {
					// Passes the message and the current ms_sel to ViewMsgActivity with request
					// code 12. Result code 12 can trigger a reload.
					Message ar = (Message) obj;
					if (ar != null) {
						Intent intent = new Intent(MessagesActivity.this,
								ViewMsgActivity.class);
						Bundle b = new Bundle();
						b.putSerializable("key", ar);
						b.putInt("sel", ms_sel);
						intent.putExtras(b);
						startActivityForResult(intent, 12);
					}
				}
			}
		});

		// Must be assigned before the selectedTab call below, which sets its background.
		tab_bg = (LinearLayout) findViewById(R.id.tab_bg);

		// Runs last, after every view and listener is bound. Because index starts at -1, this call
		// shows and loads the at list.
		selectedTab(0);
	}

	/**
	 * Does nothing when the requested tab is already shown, so tapping the current tab never
	 * reloads. Otherwise it shows only that tab's list (and the message bar for tab 2), sets the
	 * matching tab background, then loads page 1.
	 */
	private void selectedTab(int i) {
		if (index != i) {
			index = i;

			if (index == 0) {
				msgbar.setVisibility(View.GONE);
				tab_bg.setBackgroundResource(R.drawable.tab1_bg);
				at_pulllist.setVisibility(View.VISIBLE);
				ct_pulllist.setVisibility(View.GONE);
				ms_pulllist.setVisibility(View.GONE);
			} else if (index == 1) {
				msgbar.setVisibility(View.GONE);
				tab_bg.setBackgroundResource(R.drawable.tab2_bg);
				at_pulllist.setVisibility(View.GONE);
				ct_pulllist.setVisibility(View.VISIBLE);
				ms_pulllist.setVisibility(View.GONE);
			} else if (index == 2) {
				msgbar.setVisibility(View.VISIBLE);
				tab_bg.setBackgroundResource(R.drawable.tab3_bg);
				at_pulllist.setVisibility(View.GONE);
				ct_pulllist.setVisibility(View.GONE);
				ms_pulllist.setVisibility(View.VISIBLE);
			}

			loadlist(index);
		}
	}

	/**
	 * This is the initial or reload fetch for one tab, which restarts that tab from page 1. An
	 * adapter is always built, with an empty list on failure, so the list never stays unset after a
	 * load.
	 */
	private void loadlist(final int index) {
		// Uses haveNetWork here, while the pull listeners use checkNetWork.
		if (AndroidHelper.haveNetWork(this)) {
			if (index == 0) {
				at_page = 1;
				Talrilia.getInstance().userat(String.valueOf(uid), at_count,
						at_page, new Talrilia.StatusesCallback() {
							@Override
							public void Loaded(Statuses data) {
								// Passed as ArticleAdapter's last argument and true only when the
								// whole response is null. The other adapters take no such flag.
								Boolean isError = false;
								if (data != null) {
									if (data.getArticles() != null) {
										at_source = data.getArticles();
									} else {
										// Null articles empty the existing list in place instead
										// of leaving stale rows, and that emptied list then backs
										// the new adapter.
										if (at_source != null) {
											at_source.clear();
										}
									}
								} else {
									AndroidHelper
											.showMsg(
													MessagesActivity.this,
													getResources()
															.getString(
																	R.string.nonetwork));
									isError = true;
								}
								// Guarantees a non-null source before the adapter is built, for
								// example when the first load fails.
								if (at_source == null) {
									at_source = new ArrayList<Article>();
								}
								at_mAdapter = new ArticleAdapter(at_source,
										MessagesActivity.this, at_key, true,
										isError);
								at_listView.setAdapter(at_mAdapter);
								at_pulllist.notifyDidLoad();
							}
						});
			} else if (index == 1) {
				ct_page = 1;
				Talrilia.getInstance().usercomments(ct_count, ct_page,
						new Talrilia.CommentsCallback() {
							@Override
							public void Loaded(Comments data) {
								if (data != null) {
									if (data.getComments() != null) {
										ct_source = data.getComments();
									} else {
										if (ct_source != null) {
											ct_source.clear();
										}
									}
								} else {
									AndroidHelper
											.showMsg(
													MessagesActivity.this,
													getResources()
															.getString(
																	R.string.nonetwork));
								}
								if (ct_source == null) {
									ct_source = new ArrayList<Comment>();
								}
								ct_mAdapter = new CommentAdapter(ct_source,
										MessagesActivity.this, ct_key);
								ct_listView.setAdapter(ct_mAdapter);
								ct_pulllist.notifyDidLoad();
							}
						});
			} else if (index == 2) {
				ms_page = 1;
				if (ms_sel == 0) {
					Talrilia.getInstance().messageReceived(ms_count, ms_page,
							new Talrilia.MessagesCallback() {
								@Override
								public void Loaded(Messages data) {
									if (data != null) {
										if (data.getMessages() != null) {
											ms_source = data.getMessages();
										} else {
											if (ms_source != null) {
												ms_source.clear();
											}
										}
									} else {
										AndroidHelper.showMsg(
												MessagesActivity.this,
												getResources().getString(
														R.string.nonetwork));
									}
									if (ms_source == null) {
										ms_source = new ArrayList<Message>();
									}
									ms_mAdapter = new MessageAdapter(ms_source,
											MessagesActivity.this, ms_key);
									ms_listView.setAdapter(ms_mAdapter);

									// Only the message tab calls refreshMoreView, here before
									// notifyDidLoad.
									ms_pulllist.refreshMoreView();
									ms_pulllist.notifyDidLoad();
								}
							});
				} else {
					Talrilia.getInstance().messageSent(ms_count, ms_page,
							new Talrilia.MessagesCallback() {
								@Override
								public void Loaded(Messages data) {
									if (data != null) {
										if (data.getMessages() != null) {
											ms_source = data.getMessages();
										} else {
											if (ms_source != null) {
												ms_source.clear();
											}
										}
									} else {
										AndroidHelper.showMsg(
												MessagesActivity.this,
												getResources().getString(
														R.string.nonetwork));
									}
									if (ms_source == null) {
										ms_source = new ArrayList<Message>();
									}
									ms_mAdapter = new MessageAdapter(ms_source,
											MessagesActivity.this, ms_key);
									ms_listView.setAdapter(ms_mAdapter);

									ms_pulllist.refreshMoreView();
									ms_pulllist.notifyDidLoad();
								}
							});
				}
			}
		} else {
			// Without network no request is sent, and only that tab's load state is ended.
			if (index == 0) {
				at_pulllist.notifyDidLoad();
			} else if (index == 1) {
				ct_pulllist.notifyDidLoad();
			} else if (index == 2) {
				ms_pulllist.notifyDidLoad();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Branches on the result code (12 or 5), not the request code. It reloads only when the
		// returned extras hold "re" with value "re".
		if (data != null) {
			Bundle b = data.getExtras();

			if (resultCode == 12) {
				if (b.containsKey("re") && b.getString("re").equals("re")) {
					loadlist(index);
				}
			} else if (resultCode == 5) {
				if (b.containsKey("re") && b.getString("re").equals("re")) {
					// For result 5 the reload happens only while the sent view (ms_sel 1) is
					// active; the received view is left as is.
					if (ms_sel == 1) {
						loadlist(index);
					}
				}
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Umeng analytics resume and pause calls are paired, and StatInfo gets 1 on resume and 0
		// on pause.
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
