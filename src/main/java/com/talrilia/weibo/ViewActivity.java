/*
 * Shows one post (an Article) with its comments and replies, and lets the user comment, forward,
 * add it to favorites, share it, delete it, and follow stock links in its text. onCreate reads the
 * intent extras, then either renders an article passed in or fetches it by id through Talrilia.
 * view() fills the header, the linked body text, the pictures and the forwarded block, then calls
 * loadlist(). loadlist() rebuilds the comment rows with createItemView() and createRpItemView().
 * Results from the editor and from nested copies of this screen arrive in onActivityResult, which
 * updates the counters and stock codes that close() returns to the caller. onNewIntent handles
 * URIs that carry code and name parameters, like the stock links that linkTextView builds.
 */
package com.talrilia.weibo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.util.Linkify;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TextView.BufferType;

import com.talrilia.weibo.log.StatInfo;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import soltezo.talrilia.client.AppVers;
import soltezo.talrilia.client.Configuration;
import soltezo.talrilia.client.Talrilia;
import soltezo.talrilia.client.Talrilia.CommentsCallback;
import soltezo.talrilia.client.Talrilia.RalationCallback;
import soltezo.talrilia.client.Talrilia.Result4SynCallback;
import soltezo.talrilia.client.Talrilia.ResultCallback;
import soltezo.talrilia.client.Talrilia.StatusCallback;
import soltezo.talrilia.client.TalriliaStock;
import soltezo.talrilia.config.AppSetting;
import soltezo.talrilia.convertView.CommentItemView;
import soltezo.talrilia.convertView.CommentRepliceItemView;
import soltezo.talrilia.helper.AndroidHelper;
import soltezo.talrilia.helper.StringHelper;
import soltezo.talrilia.http.AsyncImageLoader;
import soltezo.talrilia.http.AsyncImageLoader.ImageCallback;
import soltezo.talrilia.pojo.Article;
import soltezo.talrilia.pojo.Comment;
import soltezo.talrilia.pojo.Comments;
import soltezo.talrilia.pojo.InteriorCodes;
import soltezo.talrilia.pojo.LoginInfo;
import soltezo.talrilia.pojo.Ralation;
import soltezo.talrilia.pojo.Replies;
import soltezo.talrilia.pojo.Result;
import soltezo.talrilia.pojo.Result4Syn;
import soltezo.talrilia.pojo.Status;

public class ViewActivity extends Activity {
	/**
	 * The article being shown. It is null until the first render when the screen is opened with
	 * only an id, and refresh or a fetch replaces it. Nearly every click handler and close() read
	 * it, so they expect the article to have loaded.
	 */
	private Article ar;
	/**
	 * Comments from the last successful loadlist(). A comment posted from the editor is inserted
	 * at index 0, so the list stays newest-first without a reload.
	 */
	private List<Comment> source;
	private LinearLayout listlayout, loadingLayout, hflayout, zflayout, sclayout,
			dellayout, viewlayout, yrlayout;
	RelativeLayout nodata;
	private TextView reply2, forward2, replylabel2, forwardlabel2;
	private AsyncImageLoader asyncImageLoader;
	Button fsbtn;
	private ProgressBar loading, imgloading, rimgloading;
	ScrollView scrolllayout;
	/**
	 * page and count are read only by loadlist() and are not changed anywhere in this class, so
	 * each load asks for the first 20 comments.
	 */
	private int page = 1, count = 20;
	/**
	 * Tag of the calling screen, taken from the "from" extra and empty when none was passed. It
	 * decides which result close() returns and how the favorite strip behaves ("COLLECT"). It also
	 * decides whether counters are hidden ("TRENDS") and whether loadlist() scrolls to the
	 * comments ("ViewActivity").
	 */
	private String from = "";
	/**
	 * Set when the article is deleted, or removed from favorites while opened from the collection
	 * list. close() then reports the id under "del" with result code 6.
	 */
	private Boolean isDel = false;
	/**
	 * isMe is set by view() when the author id equals the logged-in user's id, and it gates both
	 * delete actions. isFav tracks the favorite state for the collection-list case.
	 */
	private boolean isMe = false, isFav = false, isFavv = false;
	/**
	 * The drawables last passed to showImg() for the main picture and the forwarded picture.
	 * close() recycles their bitmaps before finishing.
	 */
	private Drawable drawable = null, rdrawable = null;
	public static Comment newComment = null;
	private ImageView pic = null, rimage = null;
	/**
	 * Changes reported back by close(). cnum and rnum count comments and forwards made on this
	 * article. ccnum and rrnum are the comment and forward deltas that a nested ViewActivity
	 * reported for the forwarded original.
	 */
	private int cnum = 0, rnum = 0, ccnum = 0, rrnum = 0;
	private AppSetting setting;
	Dialog popDialog;
	TalriliaStock talriliaStock;
	/**
	 * Stock codes added or removed while this screen was open. Removing a code and adding it again
	 * cancels out. close() returns both to an ArticleListActivity caller.
	 */
	private String delStockCode = "", addStockCode = "";

	/**
	 * Shared by the forward button and the forward strip. It opens the editor in mode 3 with
	 * request code 1, or shows a message when the article is the user's own.
	 */
	private View.OnClickListener forwarListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// The article stores the author id as text while the login id is numeric, so the login
			// id is turned into a string before the comparison.
			if (!ar.getUser_id().equals(
					new StringBuilder().append(Talrilia.getInstance().getLogin()
							.getUserid()).toString())) {
				Intent intent = new Intent(ViewActivity.this,
						WriteActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("key", 3);
				bundle.putString("from", "ViewActivity");
				bundle.putLong("id", ar.getId());
				String uname = ar.getUser_name();
				bundle.putString("uname", uname);
				// When the shown article is itself a forward, the original author's name and this
				// article's text are passed too, so the editor can quote the chain.
				if (ar.getForward_content() != null) {
					bundle.putString("uname2", ar.getForward_user_name());
					bundle.putString("old", ar.getContent());
				}
				intent.putExtras(bundle);
				startActivityForResult(intent, 1);
			} else {
				AndroidHelper.showMsg(getApplicationContext(), "不能转发自己的微博");
			}
		}
	};

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view);
		// Read by view() to choose the text size of the body and the forwarded block.
		setting = new AppSetting(this);

		replylabel2 = (TextView) findViewById(R.id.replylabel2);
		forwardlabel2 = (TextView) findViewById(R.id.forwardlabel2);
		forward2 = (TextView) findViewById(R.id.forward2);
		reply2 = (TextView) findViewById(R.id.reply2);

		nodata = (RelativeLayout) findViewById(R.id.nodata);
		scrolllayout = (ScrollView) findViewById(R.id.scrolllayout);

		listlayout = (LinearLayout) findViewById(R.id.listlayout);
		loadingLayout = (LinearLayout) findViewById(R.id.loadingLayout);

		// Captured by the copy button of the "more" dialog below.
		ClipboardManager clipBoard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);

		Button backbtn = (Button) findViewById(R.id.backbtn);
		backbtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				close();
			}
		});

		Button refreshbtn = (Button) findViewById(R.id.refreshbtn);
		refreshbtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Fetches the current article again by id and re-renders the whole screen through
				// view(), which also reloads the comments. A reply without an article leaves the
				// screen as it is.
				Talrilia.getInstance().articleshow(String.valueOf(ar.getId()),
						new StatusCallback() {
							@Override
							public void Loaded(Status data) {
								if (data != null) {
									if (data.getArticle() != null) {
										ar = data.getArticle();
										view(ar);
									}

								} else {
									AndroidHelper.showMsg(ViewActivity.this,
											getResources().getString(
													R.string.nonetwork));
								}
							}
						});
			}
		});

		Button commentbtn = (Button) findViewById(R.id.commentbtn);
		commentbtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the editor in comment mode (key 1) with request code 2. When the editor
				// returns result code 2 with a "ct" comment, onActivityResult inserts that comment
				// at the top of the list.
				Intent intent = new Intent(ViewActivity.this,
						WriteActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("from", "ViewActivity");
				bundle.putInt("key", 1);
				bundle.putLong("id", ar.getId());
				bundle.putString("old", ar.getContent());
				intent.putExtras(bundle);
				startActivityForResult(intent, 2);
			}
		});

		Button forwardbtn = (Button) findViewById(R.id.forwardbtn);
		forwardbtn.setOnClickListener(forwarListener);

		Button morebtn = (Button) findViewById(R.id.morebtn);
		morebtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The alert4btns layout provides btn1 to btn4, plus btn33, which is made visible
				// only for the user's own article.
				LayoutInflater li = LayoutInflater
						.from(getApplicationContext());
				final View v = li.inflate(R.layout.alert4btns, null);
				final AlertDialog dia = new AlertDialog.Builder(ViewActivity.this)
						.setTitle("选择操作").setView(v).show();

				Button btn1 = (Button) v.findViewById(R.id.btn1);
				btn1.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						dia.dismiss();
						if (ar != null) {
							String text = "";
							// getForward_content() must not be null here. For a forward, the SMS
							// text names the forwarded user and appends the original text, while
							// the e-mail and copy buttons below name the author. Example: author
							// "A", forward user "B", content "x", original "y" gives "@B:x "
							// followed by the original-text label and "y".
							if (!ar.getForward_content().equals("")) {
								String uname = ar.getForward_user_name();
								text = "@" + uname + ":" + ar.getContent() + " ";

								text += "原文微博：" + ar.getForward_content();
							} else {
								String uname = ar.getUser_name();
								text = "@" + uname + ":" + ar.getContent() + " ";
							}
							// text always starts with "@", so this check passes for every article.
							if (!text.equals("")) {
								// An ACTION_VIEW intent with the SMS MIME type and an "sms_body"
								// extra opens the messaging app with the text already filled in.
								Intent it = new Intent(Intent.ACTION_VIEW);
								it.putExtra("sms_body", text);
								it.setType("vnd.android-dir/mms-sms");
								startActivity(it);
							}
						}
					}
				});
				Button btn2 = (Button) v.findViewById(R.id.btn2);
				btn2.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						dia.dismiss();
						if (ar != null) {
							String text = "";
							if (!ar.getForward_content().equals("")) {
								String uname = ar.getUser_name();
								text = "@" + uname + ":" + ar.getContent() + " ";

								text += "原文微博：" + ar.getForward_content();
							} else {
								String uname = ar.getUser_name();
								text = "@" + uname + ":" + ar.getContent() + " ";
							}

							if (!text.equals("")) {
								// A plain-text ACTION_SEND goes through a chooser, so the user
								// picks the mail or share target.
								Intent intent = new Intent(Intent.ACTION_SEND);
								intent.putExtra(Intent.EXTRA_TEXT, text);
								intent.setType("text/plain");
								startActivity(Intent.createChooser(intent,
										"选择邮件客户端"));
							}
						}
					}
				});
				Button btn3 = (Button) v.findViewById(R.id.btn3);
				btn3.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						dia.dismiss();
						if (ar != null) {
							String text = "";
							if (!ar.getForward_content().equals("")) {
								String uname = ar.getUser_name();
								text = "@" + uname + ":" + ar.getContent() + " ";

								text += "原文微博：" + ar.getForward_content();
							} else {
								String uname = ar.getUser_name();
								text = "@" + uname + ":" + ar.getContent() + " ";
							}

							if (!text.equals("")) {
								// Uses the clipboard manager obtained near the start of onCreate.
								clipBoard.setText(text);
							}
						}
					}
				});

				// isMe is read when the dialog opens, so the delete entry appears only after
				// view() has rendered the article.
				if (isMe) {
					Button btn33 = (Button) v.findViewById(R.id.btn33);
					btn33.setVisibility(View.VISIBLE);
					btn33.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							dia.dismiss();
							delWeibo();
						}
					});
				}

				Button cancelbtn = (Button) v.findViewById(R.id.btn4);
				cancelbtn.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						dia.dismiss();
					}
				});
			}
		});

		viewlayout = (LinearLayout) findViewById(R.id.viewlayout);

		// A single loader, built on the application context, serves every avatar and picture on
		// this screen. Each call site applies a non-null return value at once and also passes a
		// callback that applies a drawable loaded later.
		asyncImageLoader = new AsyncImageLoader(this.getApplicationContext());

		loading = (ProgressBar) findViewById(R.id.loading);
		Intent intent = getIntent();
		// The extras choose one of three start-up paths. A full Article under "key" is rendered at
		// once. An "id" with a partial Article under "okey" is rendered at once and then completed
		// from the network. An "id" alone is fetched while the spinner shows.
		if (intent != null) {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				if (bundle.containsKey("other")) {
					if (bundle.getString("other").equals("fav")) {
						isFavv = true;
					}
				}
				if (bundle.containsKey("key")) {
					ar = (Article) bundle.getSerializable("key");
					view(ar);
				} else if (bundle.containsKey("id")) {
					final String id = bundle.getString("id");

					// The "okey" article is the partial copy that yrlayout builds in a parent
					// ViewActivity, with time and avatar left null. The fetch fills just those two
					// fields, and viewSimple() redraws them while the text already shown stays.
					if (bundle.containsKey("okey")) {
						ar = (Article) bundle.getSerializable("okey");
						view(ar);
						Talrilia.getInstance().articleshow(id,
								new StatusCallback() {
									@Override
									public void Loaded(Status data) {
										if (data != null) {
											Article obj = data.getArticle();
											if (obj != null) {
												ar.setTime(obj.getTime());
												ar.setUser_logo(obj
														.getUser_logo());
											}
											viewSimple(ar);
										} else {
											AndroidHelper.showMsg(
													ViewActivity.this,
													getResources().getString(
															R.string.nonetwork));
										}

									}
								});

					} else {
						// The spinner is hidden in the callback whether or not the fetch
						// succeeded.
						loading.setVisibility(View.VISIBLE);
						Talrilia.getInstance().articleshow(id,
								new StatusCallback() {
									@Override
									public void Loaded(Status data) {
										if (data != null) {
											ar = data.getArticle();
											view(ar);
										} else {
											AndroidHelper.showMsg(
													ViewActivity.this,
													getResources().getString(
															R.string.nonetwork));
										}
										loading.setVisibility(View.GONE);
									}
								});
					}

				}

				if (bundle.containsKey("from")) {
					from = bundle.getString("from");
				}
			}
		}
		// Opening from the collection list means the article is already a favorite, so the first
		// tap on the favorite strip offers removal.
		if (from.equals("COLLECT"))
			isFav = true;

		// reply2 and friends are looked up at the start of onCreate and again inside view(), so
		// they are set here even when the article is being fetched asynchronously.
		if (from.equals("TRENDS")) {
			reply2.setVisibility(View.GONE);
			replylabel2.setVisibility(View.GONE);

			forward2.setVisibility(View.GONE);
			forwardlabel2.setVisibility(View.GONE);
		}

		// Works like the comment button, but also fills "astatus" with a reply prefix naming the
		// author. A null author name leaves an empty name after the prefix.
		hflayout = (LinearLayout) findViewById(R.id.hflayout);
		hflayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ViewActivity.this,
						WriteActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("from", "ViewActivity");
				bundle.putInt("key", 1);
				bundle.putLong("id", ar.getId());
				bundle.putString("old", ar.getContent());
				String uname = "";
				if (ar.getUser_name() != null) {
					uname = ar.getUser_name();
				}
				String str = "回复@" + uname + ":";
				bundle.putString("astatus", str);
				intent.putExtras(bundle);
				startActivityForResult(intent, 2);
			}
		});

		zflayout = (LinearLayout) findViewById(R.id.zflayout);
		zflayout.setOnClickListener(forwarListener);

		// Favorite toggle. From the collection list it alternates between a confirmed
		// collectDelete and collectAdd, keeping isFav and isDel in step so that close() reports a
		// removed favorite as deleted. From any other screen it only adds, and a reply without
		// success is shown as already favorited.
		sclayout = (LinearLayout) findViewById(R.id.sclayout);
		sclayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (from.equals("COLLECT")) {
					if (isFav) {
						Dialog dialog = new AlertDialog.Builder(
								ViewActivity.this)
								.setIcon(android.R.drawable.ic_menu_delete)
								.setTitle("确定取消本条收藏？")
								.setPositiveButton(
										"确定",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {
												Talrilia.getInstance()
														.collectDelete(
																ar.getId(),
																new ResultCallback() {
																	public void Loaded(
																			Result data) {
																		if (data != null) {
																			// is_success equal to 1 means the server accepted
																			// the request. Any other value shows the reply's
																			// status code with the failure message.
																			if (data.getIs_success() == 1) {
																				isDel = true;
																				AndroidHelper
																						.showMsg(
																								ViewActivity.this,
																								"取消收藏成功！");

																				isFav = false;
																			} else {
																				AndroidHelper
																						.showMsg(
																								ViewActivity.this,
																								"操作失败",
																								data.getStatus_code());
																			}
																		} else {
																			AndroidHelper
																					.showMsg(
																							ViewActivity.this,
																							getResources()
																									.getString(
																											R.string.operror));
																		}
																	}
																});
											}
										})
								.setNegativeButton(
										"取消",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {
											}
										}).create();
						dialog.show();
					} else {
						Talrilia.getInstance().collectAdd(ar.getId(),
								new ResultCallback() {
									@Override
									public void Loaded(Result data) {
										if (data != null) {
											if (data.getIs_success() == 1) {
												// Adding the favorite back after a removal cancels
												// the pending delete report for close().
												isDel = false;
												AndroidHelper.showMsg(
														ViewActivity.this,
														"收藏成功！");

												isFav = true;
											} else {
												AndroidHelper.showMsg(
														ViewActivity.this,
														"您已经收藏过！");
											}
										} else {
											AndroidHelper
													.showMsg(
															ViewActivity.this,
															getResources()
																	.getString(
																			R.string.operror));
										}
									}
								});
					}
				} else {
					Talrilia.getInstance().collectAdd(ar.getId(),
							new ResultCallback() {
								@Override
								public void Loaded(Result data) {
									if (data != null) {
										if (data.getIs_success() == 1) {
											AndroidHelper.showMsg(
													ViewActivity.this, "收藏成功！");
										} else {
											AndroidHelper.showMsg(
													ViewActivity.this, "您已经收藏过！");
										}
									} else {
										AndroidHelper.showMsg(
												ViewActivity.this,
												getResources().getString(
														R.string.operror));
									}
								}
							});
				}
			}
		});

		dellayout = (LinearLayout) findViewById(R.id.dellayout);
		// isMe is checked once here. It is true only when view() already ran above through the
		// "key" or "okey" extras, so an article fetched by id alone does not make this strip
		// visible.
		if (isMe) {
			dellayout.setVisibility(View.VISIBLE);
			dellayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					delWeibo();
				}
			});
		}

		fsbtn = (Button) findViewById(R.id.fsbtn);
		fsbtn.setVisibility(View.VISIBLE);
		fsbtn.setBackgroundResource(R.drawable.btn_home);

		fsbtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// CLEAR_TOP returns to a HomeActivity already in the task by finishing the
				// activities above it, this one included, instead of stacking a new home screen.
				Intent intent = new Intent(ViewActivity.this, HomeActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (intent != null) {
			Uri uri = intent.getData();
			if (uri != null) {
				final String code = uri.getQueryParameter("code");
				final String name = uri.getQueryParameter("name");
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				String title = name;
				// Title example: name "Alpha" with code "600000" gives "Alpha(600000)". When the
				// name equals the code or already contains it, the bare name is used.
				if (!code.equals(name)) {
					if (!name.contains(code)) {
						title += "(" + code + ")";
					}
				}
				builder.setMessage(title);
				// The stock client is created lazily from the login cookie and then reused by
				// later intents and by the add button.
				if (talriliaStock == null) {
					LoginInfo login = Talrilia.getInstance().getLogin(
							getApplicationContext());
					if (login != null) {
						String cookie = login.getCookie();
						talriliaStock = TalriliaStock.getInstance(this, cookie);
					}
				}
				// Stays empty when the code conversion returns nothing, and that empty string is
				// what haveStockCode and addMyGoods then receive.
				String innercode = "";
				// talriliaStock stays null when no login is available, and this call then throws.
				InteriorCodes icode = talriliaStock.transBatchInteriorCode(code);
				if (icode != null) {
					StringBuffer codes = icode.getCodes();
					innercode = codes.toString();
				}

				final String stockid = innercode;
				// Only a stock that is not already held gets the add button. The neutral button is
				// added in both cases.
				if (!Talrilia.haveStockCode(stockid)) {
					builder.setTitle("加入个股，个股博文");
					builder.setPositiveButton("加入自选",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
													int which) {
									if (talriliaStock == null) {
										LoginInfo login = Talrilia.getInstance()
												.getLogin(
														getApplicationContext());
										if (login != null) {
											String cookie = login.getCookie();
											talriliaStock = TalriliaStock.getInstance(
													ViewActivity.this, cookie);
										}
									}
									talriliaStock.addMyGoods(stockid,
											new ResultCallback() {
												public void Loaded(Result data) {
													if (data != null) {
														if (data.getIs_success() == 1) {
															// After the server accepts the add, the shared
															// refresh flag and the Talrilia stock list are
															// updated before the local bookkeeping.
															AppVers.setRefresh(1);
															AndroidHelper
																	.showMsg(
																			ViewActivity.this,
																			"加入自选股成功");

															Talrilia.addStockCode(stockid);

															// A code removed earlier in this session and now
															// added again leaves no net change, so the removal
															// is forgotten instead of recording an add.
															if (delStockCode
																	.equals(stockid)) {
																delStockCode = "";
															} else {
																addStockCode = stockid;
															}

															String token = Talrilia
																	.getInstance()
																	.getLogin()
																	.getCookie();
															// The sync runs with the login cookie after the add;
															// its reply is only checked for null.
															Talrilia.getInstance()
																	.synMyGoods(
																			talriliaStock,
																			stockid,
																			"",
																			token,
																			new Result4SynCallback() {
																				@Override
																				public void Loaded(
																						Result4Syn data) {
																					if (data != null) {
																						data.getSuccess();
																					}
																				}

																			});

														} else {
															String msg = "添加失败";
															AndroidHelper
																	.showMsg(
																			ViewActivity.this,
																			msg,
																			data.getStatus_code());
														}
													} else {
														AndroidHelper
																.showMsg(
																		ViewActivity.this,
																		getResources()
																				.getString(R.string.operror));
													}
												}
											});
								}
							});
				} else {
					builder.setTitle("个股博文");
				}
				builder.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
												int which) {
							}
						});
				builder.setNeutralButton("个股博文",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
												int which) {
								Bundle bundle = new Bundle();
								bundle.putString("code", code);
								bundle.putString("name", name);
								bundle.putString("from", "ViewActivity");
								Intent intent = new Intent(ViewActivity.this,
										ArticleListActivity.class);
								intent.putExtras(bundle);
								// Request code 200. onActivityResult reads "delStockCode" and
								// "addStockCode" from a result carrying code 200.
								startActivityForResult(intent, 200);
							}
						});

				builder.create().show();
			}
		}

	}

	/**
	 * Asks for confirmation, then deletes the article on the server. On success it finishes
	 * straight away with result code 6 and the id under "del", without going through close().
	 */
	private void delWeibo() {
		AlertDialog.Builder builder = new AlertDialog.Builder(ViewActivity.this);
		builder.setMessage("确定要删除此微博吗？");
		builder.setTitle("提示");
		builder.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						Talrilia.getInstance().articledelete(
								String.valueOf(ar.getId()),
								new ResultCallback() {
									@Override
									public void Loaded(Result data) {
										if (data != null) {
											if (data.getIs_success() == 1) {
												isDel = true;
												Intent intent = new Intent();
												Bundle bundle = new Bundle();
												bundle.putLong("del", ar.getId());
												intent.putExtras(bundle);
												setResult(6, intent);
												finish();

											} else {
												AndroidHelper.showMsg(
														ViewActivity.this,
														"操作失败",
														data.getStatus_code());
											}
										} else {
											AndroidHelper
													.showMsg(
															ViewActivity.this,
															getResources()
																	.getString(
																			R.string.operror));
										}
									}
								});

					}
				});
		builder.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

					}
				});

		builder.create().show();

	}

	/**
	 * Asks the server whether the logged-in user follows the author and sets fsbtn's text to
	 * match, where source_following 1 means followed. Nothing changes without a login or when the
	 * reply is null.
	 */
	private void setfollowshow() {
		LoginInfo login = Talrilia.getInstance().getLogin(
				getApplicationContext());
		if (login != null) {
			Talrilia.getInstance().followshow(
					String.valueOf(login.getUserid()),
					ar.getUser_id(), new RalationCallback() {
						@Override
						public void Loaded(Ralation data) {
							if (data != null) {
								if (data.getSource_following() == 1) {
									fsbtn.setText("取消关注");
								} else {
									fsbtn.setText("添加关注");
								}
								fsbtn.setVisibility(View.VISIBLE);
							}
						}
					});
		}

	}

	/**
	 * Fetches the first page of comments and rebuilds listlayout from scratch. Each comment adds a
	 * separator line, its row, then one row per reply, so two comments where the first has 3
	 * replies give 2+3+2 = 7 children. A null reply or a missing list clears the rows and shows
	 * the empty-state view.
	 */
	private void loadlist() {
		Talrilia.getInstance().weibocomments(String.valueOf(ar.getId()), count,
				page, new CommentsCallback() {
					@Override
					public void Loaded(Comments data) {
						if (data != null) {
							if (data.getComments() != null) {
								source = data.getComments();
								if (source != null) {
									listlayout.removeAllViews();
									ViewGroup.LayoutParams param = new ViewGroup.LayoutParams(
											LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
									for (Comment ct : source) {
										LinearLayout line = new LinearLayout(
												ViewActivity.this);
										line.setBackgroundResource(R.drawable.line_hh);
										listlayout.addView(line, param);

										CommentItemView articleItemView = createItemView(ct);
										listlayout.addView(
												articleItemView,
												param);
										// Reply rows get the parent comment's article id, author
										// id and comment id, so replying to a reply threads under
										// the same parent comment.
										if (ct.getReplies() != null) {
											for (Replies reply : ct.getReplies()) {
												CommentRepliceItemView rpView = createRpItemView(
														reply,
														ct.getArticle_id(),
														ct.getUser_id(), ct
																.getId());
												listlayout.addView(
														rpView, param);
											}
										}
									}
									nodata.setVisibility(View.GONE);
									listlayout.setVisibility(View.VISIBLE);
									if (from.equals("ViewActivity")) {
										// 滚动到评论列表
										scrolllayout.post(new Runnable() {
											@Override
											public void run() {
												int height = listlayout.getTop();

												height = height
														- AndroidHelper.dip2px(ViewActivity.this,
														30f);
												scrolllayout.scrollBy(0,
														height);
											}
										});
									}
								} else {
									nodata.setVisibility(View.VISIBLE);
									listlayout.setVisibility(View.GONE);
								}
							} else {
								if (source != null) {
									source.clear();
								}
								listlayout.removeAllViews();
								nodata.setVisibility(View.VISIBLE);
								listlayout.setVisibility(View.GONE);
							}
						} else {
							if (source != null) {
								source.clear();
							}
							listlayout.removeAllViews();
							nodata.setVisibility(View.VISIBLE);
							listlayout.setVisibility(View.GONE);
						}

					}
				});

	}

	/**
	 * Builds the row for a top-level comment and tags it with the comment. Clicking it opens a
	 * dialog with profile, reply, copy and cancel, plus delete for the user's own comments. The
	 * avatar shows a spinner until an image is set.
	 */
	private CommentItemView createItemView(final Comment ct) {
		final CommentItemView articleItemView = new CommentItemView(ViewActivity.this);
		articleItemView.setBackgroundResource(R.drawable.item_bg_s);
		// Here the comment's user id is numeric; reply rows carry it as a string and parse it.
		final long uid = Long.valueOf(ct.getUser_id());
		articleItemView.setTag(ct);
		articleItemView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				LayoutInflater li = LayoutInflater
						.from(getApplicationContext());
				final View v = li.inflate(R.layout.alert4btns, null);
				final AlertDialog dia2 = new AlertDialog.Builder(ViewActivity.this)
						.setTitle("请选择需要的操作").setView(v).show();

				Button btn1 = (Button) v.findViewById(R.id.btn1);
				btn1.setText("个人中心");
				btn1.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						dia2.dismiss();
						Intent intent = new Intent(ViewActivity.this,
								UserInfoActivity.class);
						Bundle bundle = new Bundle();
						bundle.putLong("uid", uid);
						bundle.putString("key", "USER");
						intent.putExtras(bundle);
						startActivity(intent);
					}
				});
				Button btn2 = (Button) v.findViewById(R.id.btn2);
				btn2.setText("回复");
				btn2.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						dia2.dismiss();
						Intent intent = new Intent(ViewActivity.this,
								WriteActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("from", "ViewActivity");
						// Reply mode 4 with request code 4. A result code 4 carrying "rp" reloads
						// the whole list, so the new reply appears under its comment.
						bundle.putInt("key", 4);
						bundle.putLong("id", ct.getArticle_id());
						bundle.putLong("cuid", ct.getUser_id());
						bundle.putLong("cid", ct.getId());
						String t = "回复@" + ct.getUser_name() + "：";
						bundle.putString("status", t);
						intent.putExtras(bundle);
						startActivityForResult(intent, 4);
					}
				});
				Button btn3 = (Button) v.findViewById(R.id.btn3);
				btn3.setText("复制");
				btn3.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						dia2.dismiss();
						String txt = ct.getContent();
						ClipboardManager clipBoard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
						clipBoard.setText(txt);
						AndroidHelper.showMsg(ViewActivity.this,
								"已经复制到剪切板");
					}
				});

				if (ct.getUser_id() == Talrilia.getInstance().getLogin()
						.getUserid()) {
					Button btn33 = (Button) v.findViewById(R.id.btn33);
					btn33.setVisibility(View.VISIBLE);
					btn33.setText("删除");
					btn33.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							dia2.dismiss();
							AlertDialog.Builder builder = new AlertDialog.Builder(
									ViewActivity.this);
							builder.setMessage("确定要删除此回复吗？");
							builder.setTitle("提示");
							builder.setPositiveButton(
									"确定",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {

											Talrilia.getInstance().deletecomment(
													ct.getId() + "",
													new ResultCallback() {

														@Override
														public void Loaded(
																Result data) {
															String msg = "删除失败，请重试";
															if (data != null) {
																if (data.getIs_success() == 1) {
																	msg = "删除成功";
																	// The local comment count is decremented and shown
																	// clamped at 0, and cnum drops by one so close()
																	// reports the net change. For example, one comment
																	// added and then deleted leaves cnum at 0, and with
																	// rnum also 0 the ViewActivity branch of close()
																	// sets no result.
																	if (ar != null) {
																		ar.setReplay_count(ar
																				.getReplay_count() - 1);
																		if (ar.getReplay_count() < 0) {
																			reply2.setText("0");
																		} else {
																			reply2.setText(String
																					.valueOf(ar
																							.getReplay_count()));
																		}
																		cnum = cnum - 1;
																	}

																	AndroidHelper
																			.showMsg(
																					ViewActivity.this,
																					msg);
																	loadlist();
																} else {
																	AndroidHelper
																			.showMsg(
																					ViewActivity.this,
																					msg,
																					data.getStatus_code());
																}
															} else {
																AndroidHelper
																		.showMsg(
																				ViewActivity.this,
																				getResources()
																						.getString(R.string.operror));
															}
														}
													});
										}
									});
							builder.setNegativeButton(
									"取消",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
										}
									});
							builder.create().show();

						}
					});
				}

				Button btn4 = (Button) v.findViewById(R.id.btn4);
				btn4.setText("取消");
				btn4.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						dia2.dismiss();
					}
				});
			}
		});

		articleItemView.icon_sign.setVisibility(View.GONE);

		if (ct.getUser_name() != null) {
			String name = ct.getUser_name();
			if (ct.getUser_id() == Talrilia.getInstance().getLogin().getUserid()) {
				name = "我";
			}
			articleItemView.name.setText(name);
		} else {
			articleItemView.name.setText("");
		}
		// The icon's tag is 0 while no image is set and becomes 1 once one is, whether it comes
		// from the cache, the callback or the default icon.
		articleItemView.icon.setTag(0);
		articleItemView.icon.setVisibility(View.GONE);
		articleItemView.icon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ViewActivity.this,
						UserInfoActivity.class);
				Bundle bundle = new Bundle();
				bundle.putLong("uid", uid);
				bundle.putString("key", "USER");
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		articleItemView.iconloading.setVisibility(View.VISIBLE);
		// The avatar is taken from the cache, or loaded from the network in the background.
		// The user logo must be non-null here.
		if (!ct.getUser_logo().equals("")) {
			String imgUrl = ct.getUser_logo();
			Drawable image = asyncImageLoader.loadDrawable(imgUrl, -1,
					articleItemView.icon, true, new ImageCallback() {
						@Override
						public void imageLoaded(Drawable imageDrawable,
												ImageView imageView, String imageUrl) {
							// A null drawable from a failed load leaves the spinner showing and
							// the icon hidden.
							if (imageDrawable != null) {
								imageView.setImageDrawable(imageDrawable);
								imageView.setVisibility(View.VISIBLE);
								articleItemView.iconloading.setVisibility(View.GONE);
								imageView.setTag(1);
							}
						}
					});
			if (image != null) {
				articleItemView.icon.setImageDrawable(image);
				articleItemView.icon.setVisibility(View.VISIBLE);
				articleItemView.iconloading.setVisibility(View.GONE);
				articleItemView.icon.setTag(1);
			}
		} else {
			// An empty logo URL shows the default icon at once, without touching the loader.
			articleItemView.icon.setImageResource(R.drawable.default_icon);
			articleItemView.icon.setTag(1);
			articleItemView.icon.setVisibility(View.VISIBLE);
			articleItemView.iconloading.setVisibility(View.GONE);
		}
		if (ct.getTime() != null) {
			articleItemView.time.setText(StringHelper.ConvertTime(ct.getTime()));
		} else {
			articleItemView.time.setText("");
		}
		articleItemView.text.setText(ct.getContent());
		articleItemView.vip.setVisibility(View.VISIBLE);
		return articleItemView;
	}

	/**
	 * Builds the row for a reply nested under a comment. aid, cuid and cid are the parent
	 * comment's article id, author id and comment id, used when replying. Unlike top-level rows it
	 * has no avatar, and deleting it leaves the article's counters unchanged.
	 */
	private CommentRepliceItemView createRpItemView(final Replies ct,
			final Long aid, final Long cuid, final Long cid) {
		CommentRepliceItemView articleItemView = new CommentRepliceItemView(
				ViewActivity.this);
		articleItemView.setTag(ct);

		// Reply user ids are strings, so they are parsed to a long for the profile link. A
		// non-numeric id makes Long.valueOf throw.
		final long uid = Long.valueOf(ct.getUser_id());
		if (ct.getUser_name() != null) {
			String name = ct.getUser_name();
			if (ct.getUser_id().equals(
					String.valueOf(Talrilia.getInstance().getLogin().getUserid())))
				name = "我";
			articleItemView.name.setText(name);
		} else {
			articleItemView.name.setText("");
		}
		if (ct.getTime() != null) {
			articleItemView.time.setText(StringHelper.ConvertTime(ct.getTime()));
		} else {
			articleItemView.time.setText("");
		}
		articleItemView.text.setText(ct.getContent());
		articleItemView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				LayoutInflater li = LayoutInflater
						.from(getApplicationContext());
				final View v = li.inflate(R.layout.alert4btns, null);
				final AlertDialog dia2 = new AlertDialog.Builder(ViewActivity.this)
						.setTitle("请选择需要的操作").setView(v).show();

				Button btn1 = (Button) v.findViewById(R.id.btn1);
				btn1.setText("个人中心");
				btn1.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						dia2.dismiss();
						Intent intent = new Intent(ViewActivity.this,
								UserInfoActivity.class);
						Bundle bundle = new Bundle();
						bundle.putLong("uid", uid);
						bundle.putString("key", "USER");
						intent.putExtras(bundle);
						startActivity(intent);
					}
				});
				Button btn2 = (Button) v.findViewById(R.id.btn2);
				btn2.setText("回复");
				btn2.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						dia2.dismiss();
						Intent intent = new Intent(ViewActivity.this,
								WriteActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("from", "ViewActivity");
						bundle.putInt("key", 4);
						bundle.putLong("id", aid);
						bundle.putLong("cuid", cuid);
						bundle.putLong("cid", cid);

						// The reply prefix names the reply's author, while the ids still point at
						// the parent comment.
						String t = "回复@" + ct.getUser_name() + "：";
						bundle.putString("status", t);

						intent.putExtras(bundle);

						startActivityForResult(intent, 4);
					}
				});
				Button btn3 = (Button) v.findViewById(R.id.btn3);
				btn3.setText("复制");
				btn3.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						dia2.dismiss();
						String txt = ct.getContent();
						ClipboardManager clipBoard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
						clipBoard.setText(txt);
						AndroidHelper.showMsg(ViewActivity.this,
								"已经复制到剪切板");
					}
				});
				// The delete entry appears only when the parsed reply author id equals the
				// logged-in user's numeric id.
				if (Long.parseLong(ct.getUser_id()) == Talrilia.getInstance()
						.getLogin().getUserid()) {
					Button btn33 = (Button) v.findViewById(R.id.btn33);
					btn33.setVisibility(View.VISIBLE);
					btn33.setText("删除");
					btn33.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							dia2.dismiss();
							AlertDialog.Builder builder = new AlertDialog.Builder(
									ViewActivity.this);
							builder.setMessage("确定要删除此回复吗？");
							builder.setTitle("提示");
							builder.setPositiveButton(
									"确定",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {

											Talrilia.getInstance().deletecomment(
													ct.getId() + "",
													new ResultCallback() {

														@Override
														public void Loaded(
																Result data) {
															String msg = "删除失败，请重试";
															if (data != null) {
																if (data.getIs_success() == 1) {
																	msg = "删除成功";

																	AndroidHelper
																			.showMsg(
																					ViewActivity.this,
																					msg);
																	// After a reply is deleted the list is reloaded from
																	// the server rather than edited in place.
																	loadlist();
																} else {
																	AndroidHelper
																			.showMsg(
																					ViewActivity.this,
																					msg,
																					data.getStatus_code());
																}
															} else {
																AndroidHelper
																		.showMsg(
																				ViewActivity.this,
																				getResources()
																						.getString(R.string.operror));
															}
														}
													});
										}
									});
							builder.setNegativeButton(
									"取消",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
										}
									});
							builder.create().show();

						}
					});
				}
				Button btn4 = (Button) v.findViewById(R.id.btn4);
				btn4.setText("取消");
				btn4.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						dia2.dismiss();
					}
				});
			}
		});
		return articleItemView;
	}

	/**
	 * Redraws only the header time and avatar. It is used after the partial "okey" article has
	 * been completed from the network, so the text and pictures already shown stay as they are.
	 */
	private void viewSimple(Article ar) {
		if (ar.getTime() != null) {
			TextView time = (TextView) findViewById(R.id.time);
			String str = StringHelper.DateToString(ar.getTime(),
					"MM月dd日 HH:mm");
			time.setText(str);
		}
		ImageView icon = (ImageView) findViewById(R.id.icon);

		if (ar.getUser_logo() != null) {
			Drawable cachedImage = asyncImageLoader.loadDrawable(
					ar.getUser_logo(), -1, icon, true,
					new ImageCallback() {
						@Override
						public void imageLoaded(Drawable imageDrawable,
												ImageView imageView, String imageUrl) {
							imageView.setImageDrawable(imageDrawable);
						}
					});
			if (cachedImage != null) {
				icon.setImageDrawable(cachedImage);
			}
		}
	}

	/**
	 * Renders the whole article: author, source, avatar, medal, time, counters, linked text, and
	 * either the main picture or the forwarded block with its own picture and counters. It then
	 * reloads the comments. A null article skips the rendering but still reaches loadlist().
	 */
	private void view(final Article ar) {
		if (ar != null) {
			LoginInfo login = Talrilia.getInstance().getLogin(
					getApplicationContext());
			if (login != null) {
				String uid = String.valueOf(login.getUserid());
				// isMe is only ever set to true here, never back to false.
				if (ar.getUser_id().equals(uid))
					isMe = true;
			}

			TextView name = (TextView) findViewById(R.id.name);
			String namestr = ar.getUser_name();
			// The user's own articles show the first-person label instead of the name.
			if (isMe)
				namestr = "我";
			name.setText(namestr);

			TextView asource = (TextView) findViewById(R.id.source);
			asource.setText("来自：" + ar.getSource());

			ImageView icon = (ImageView) findViewById(R.id.icon);
			icon.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getApplicationContext(),
							UserInfoActivity.class);
					Bundle bundle = new Bundle();
					// The author id is text on Article, so it is parsed for the profile screen,
					// and class_id travels along with it.
					bundle.putLong("uid", Long.parseLong(ar.getUser_id()));
					bundle.putInt("class_id", ar.getClass_id());
					bundle.putString("key", "USER");
					intent.putExtras(bundle);
					startActivity(intent);
				}
			});

			ImageView view1 = (ImageView) findViewById(R.id.vip);
			if (ar.getUser_logo() != null) {
				Drawable cachedImage = asyncImageLoader.loadDrawable(
						ar.getUser_logo(), -1, icon, true,
						new ImageCallback() {
							@Override
							public void imageLoaded(Drawable imageDrawable,
													ImageView imageView, String imageUrl) {
								imageView.setImageDrawable(imageDrawable);
							}
						});
				if (cachedImage != null) {
					icon.setImageDrawable(cachedImage);
				}
			}
			// class_id values 1 to 6 pick a medal. A larger value makes the view visible with
			// whatever image the layout gives it.
			if (ar.getClass_id() > 0) {
				ImageView good = (ImageView) findViewById(R.id.good);
				good.setVisibility(View.VISIBLE);
				if (ar.getClass_id() == 1) {
					good.setImageResource(R.drawable.medal1);
				} else if (ar.getClass_id() == 2) {
					good.setImageResource(R.drawable.medal2);
				} else if (ar.getClass_id() == 3) {
					good.setImageResource(R.drawable.medal3);
				} else if (ar.getClass_id() == 4) {
					good.setImageResource(R.drawable.medal4);
				} else if (ar.getClass_id() == 5) {
					good.setImageResource(R.drawable.medal5);
				} else if (ar.getClass_id() == 6) {
					good.setImageResource(R.drawable.medal6);
				}

			}

			if (ar.getTime() != null) {
				TextView time = (TextView) findViewById(R.id.time);
				String str = StringHelper.DateToString(ar.getTime(),
						"MM月dd日 HH:mm");
				time.setText(str);
			}

			forwardlabel2 = (TextView) findViewById(R.id.forwardlabel2);
			forward2 = (TextView) findViewById(R.id.forward2);
			reply2 = (TextView) findViewById(R.id.reply2);
			// The forward count appears twice, once inside the label sentence and once as a bare
			// counter.
			forwardlabel2.setText("共转发" + ar.getForward_count() + "次");
			forward2.setText(String.valueOf(ar.getForward_count()));
			reply2.setText(String.valueOf(ar.getReplay_count()));

			TextView text = (TextView) findViewById(R.id.text);
			// Font setting "0", "1" and "2" map to 14, 16 and 18 dip. Any other value keeps the
			// size from the layout. The forwarded text below uses the same mapping.
			if (setting.getFontSize().equals("0")) {
				text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
			} else if (setting.getFontSize().equals("1")) {
				text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
			} else if (setting.getFontSize().equals("2")) {
				text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
			}

			// The forwarded user's name must not be null. isC marks an article whose
			// forwarded-user name is empty; the from-user name then labels the forwarded block,
			// and the article's own photo is shown there. Each non-empty name goes into kayvals
			// with its user id, so linkTextView turns it into a profile link.
			boolean isC = false;
			String uname = ar.getForward_user_name();
			if (!uname.equals("")) {
				ar.getKayvals().put(uname, ar.getForward_user_id());
			}
			if (uname.equals("")) {
				isC = true;
				uname = ar.getFrom_user_name();
				if (!uname.equals("")) {
					ar.getKayvals().put(uname, ar.getFrom_user_id());
				}
			}
			// replaceFace only wraps the text in a SpannableStringBuilder. The spannable buffer
			// matters because linkTextView casts the text to Spannable.
			SpannableStringBuilder ssb = replaceFace(ar.getContent());
			text.setText(ssb, BufferType.SPANNABLE);
			linkTextView(text, "");

			// The main picture is shown only for an article that has a photo and is not a forward.
			// An article with a photo and non-empty forward content shows nothing here, and its
			// photo appears in the forwarded block only when isC is true.
			if (!ar.getPhoto().equals("") && ar.getForward_content().equals("")) {
				pic = (ImageView) findViewById(R.id.pic);
				pic.setVisibility(View.VISIBLE);
				imgloading = (ProgressBar) findViewById(R.id.imgloading);
				imgloading.setVisibility(View.VISIBLE);
				Drawable cachedImage = asyncImageLoader.loadDrawable(
						ar.getPhoto(), -1, pic, true,
						new ImageCallback() {
							@Override
							public void imageLoaded(Drawable imageDrawable,
													ImageView imageView, String imageUrl) {
								showImg(imageView, imageDrawable, false);
								imgloading.setVisibility(View.GONE);
							}
						});
				if (cachedImage != null) {
					showImg(pic, cachedImage, false);
					imgloading.setVisibility(View.GONE);
				}
				pic.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// With no proxy host configured the picture opens in ImageWebViewActivity,
						// otherwise in ImageViewActivity. Both receive the URL under "url".
						String proxyHost = Configuration.getProxyHost();
						if (proxyHost == null) {
							Intent intent = new Intent(ViewActivity.this,
									ImageWebViewActivity.class);
							Bundle bundle = new Bundle();
							bundle.putString("url", ar.getPhoto());
							intent.putExtras(bundle);
							startActivity(intent);
						} else {
							Intent intent = new Intent(ViewActivity.this,
									ImageViewActivity.class);
							Bundle bundle = new Bundle();
							bundle.putString("url", ar.getPhoto());
							intent.putExtras(bundle);
							startActivity(intent);
						}
					}
				});
			}
			// The forwarded block is shown only when forward content is non-empty, with its own
			// source, counters, text and picture.
			if (!ar.getForward_content().equals("")) {
				TextView rtext = (TextView) findViewById(R.id.rtext);
				if (setting.getFontSize().equals("0")) {
					rtext.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
				} else if (setting.getFontSize().equals("1")) {
					rtext.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
				} else if (setting.getFontSize().equals("2")) {
					rtext.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
				}
				rimage = (ImageView) findViewById(R.id.rimage);
				LinearLayout rtlayout = (LinearLayout) findViewById(R.id.rtlayout);
				rtlayout.setVisibility(View.VISIBLE);
				ImageView rhf = (ImageView) findViewById(R.id.rhf);

				TextView rsource = (TextView) findViewById(R.id.rsource);
				rsource.setText("来自:" + ar.getForward_source());
				TextView rforward = (TextView) findViewById(R.id.rforward);
				TextView rreply = (TextView) findViewById(R.id.rreply);
				yrlayout = (LinearLayout) findViewById(R.id.yrlayout);
				rforward.setText(String.valueOf(ar.getForward_forward_count()));
				rreply.setText(String.valueOf(ar.getForward_reply_count()));
				rhf.setImageResource(R.drawable.icon_hf);

				yrlayout.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Builds a partial Article of the original from the forward fields. Time
						// and avatar are left null and the forward fields are emptied, so the
						// nested screen renders a plain post and then completes time and avatar
						// through the "okey" path in onCreate.
						Article oar = new Article();
						oar.setId(ar.getForward_article_id());
						oar.setContent(ar.getForward_content());
						oar.setPhoto(ar.getForward_photo());
						oar.setPhoto_thumbnail(ar.getForward_photo_thumbnail());
						oar.setReplay_count(ar.getForward_reply_count());
						oar.setSource(ar.getForward_source());
						oar.setTime(null);
						oar.setUser_id(ar.getForward_user_id());
						oar.setUser_logo(null);
						oar.setUser_name(ar.getForward_user_name());
						oar.setForward_count(ar.getForward_forward_count());
						oar.setClass_id(ar.getForward_class_id());

						oar.setForward_content("");
						oar.setForward_user_name("");
						oar.setForward_photo("");
						oar.setForward_photo_thumbnail("");
						oar.setFrom_user_name("");
						Intent intent = new Intent(ViewActivity.this,
								ViewActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("from", "ViewActivity");
						bundle.putSerializable("okey", oar);
						bundle.putString("id",
								new StringBuilder().append(
										ar.getForward_article_id()).toString());
						intent.putExtras(bundle);

						// The nested screen's close() takes its "ViewActivity" branch. When it
						// made comments or forwards, it returns result code 5 with cnum and rnum,
						// which onActivityResult adds to this block's counters.
						startActivityForResult(intent, 5);

					}
				});
				// Example: uname "B" with forward content "y" gives "B:y". Because "B" is in
				// kayvals, the name becomes a profile link.
				ssb = replaceFace(uname + ":" + ar.getForward_content());
				rtext.setText(ssb, BufferType.SPANNABLE);
				linkTextView(rtext, uname);

				// A normal forward shows the forwarded photo; with isC the article's own photo is
				// used.
				String t_p = "";
				if (!isC) {
					t_p = ar.getForward_photo();
				} else {
					t_p = ar.getPhoto();
				}
				final String rphoto = t_p;
				if (!rphoto.equals("")) {
					rimage.setVisibility(View.VISIBLE);
					rimgloading = (ProgressBar) findViewById(R.id.rimgloading);
					rimgloading.setVisibility(View.VISIBLE);
					Drawable cachedImage = asyncImageLoader.loadDrawable(rphoto,
							-1, rimage, true, new ImageCallback() {
								@Override
								public void imageLoaded(Drawable imageDrawable,
														ImageView imageView, String imageUrl) {
									showImg(imageView, imageDrawable, true);
									imageView.setVisibility(View.VISIBLE);
									rimgloading.setVisibility(View.GONE);
								}
							});
					if (cachedImage != null) {
						showImg(rimage, cachedImage, true);
						rimage.setVisibility(View.VISIBLE);
						rimgloading.setVisibility(View.GONE);
					}
					rimage.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							String proxyHost = Configuration.getProxyHost();
							if (proxyHost == null) {
								Intent intent = new Intent(ViewActivity.this,
										ImageWebViewActivity.class);
								Bundle bundle = new Bundle();
								bundle.putString("url", rphoto);
								intent.putExtras(bundle);
								startActivity(intent);
							} else {
								Intent intent = new Intent(ViewActivity.this,
										ImageViewActivity.class);
								Bundle bundle = new Bundle();
								bundle.putString("url", rphoto);
								intent.putExtras(bundle);
								startActivity(intent);
							}
						}
					});
				}
			}
		}
		loadlist();
	}

	private void linkTextView(TextView text, String txt) {
		int flags = Pattern.CASE_INSENSITIVE;
		// kayvals maps display text to a value. A plain user id makes a profile link. A value
		// containing "_" is a stock entry, and its part before the first "_" is the code.
		Map<String, String> kayvals = ar.getKayvals();
		Set<String> ckeys = kayvals.keySet();
		for (String key : ckeys) {
			final String val = kayvals.get(key);
			try {
				// Keys are used as regular expressions with only $ and parentheses escaped. A key
				// that still fails to compile throws a RuntimeException, which the catch below
				// absorbs, so only that key is skipped.
				key = key.replace("$", "\\$").replace("(", "\\(").replace(")", "\\)");
				Pattern p = Pattern.compile(key, flags);
				if (!val.contains("_")) {
					Linkify.addLinks(
							text,
							p,
							"talrilia://UserInfoActivity"
									+ "/?id=" + val + "&name=");
				} else {
					String code = val.split("_")[0];
					String name = "";
					if (!code.equals("")) {
						if (key.equals(code)) {
							Set<String> keys = kayvals.keySet();
							for (String k : keys) {
								String v = kayvals.get(k);
								if (!k.equals(code)) {
									if (v.equals(val)) {
										name = k;
										break;

									}
								}
							}
						}

						if (name.equals("")) {
							Linkify.addLinks(
									text,
									p,
									"talrilia://ViewActivity"
											+ "/?code=" + code
											+ "&name=");
						} else {
							Linkify.addLinks(
									text,
									p,
									"talrilia://ViewActivity"
											+ "/?code=" + code
											+ "&name=" + name + "&other=");
						}

					} else {
						// A value that starts with "_" gives an empty code. The link then goes to
						// ArticleListActivity with an empty code, and the matched text becomes the
						// name.
						Linkify.addLinks(
								text,
								p,
								"talrilia://ArticleListActivity"
										+ "/?code="
										+ code + "&name=");
					}
				}
			} catch (java.lang.RuntimeException error) {

			}
		}
		// Topics are runs of letters, digits, CJK ideographs, underscores or hyphens between two #
		// signs. The whole match, both # signs included, is appended after "trends=".
		Pattern p2 = Pattern.compile("#([A-Za-z0-9\u4e00-\u9fa5_-]+)#", flags);
		Linkify.addLinks(text, p2, "talrilia://SelfActivity"
				+ "/?close=true&trends=");
		// Only http URLs are linked. A match stops at any character other than letters, digits and
		// . / ? = -, so a query containing & is cut at that point.
		Pattern p3 = Pattern.compile("http://[A-Za-z0-9\\./\\?\\=\\-]*", 40);
		Linkify.addLinks(text, p3, "talrilia://WebViewActivity"
				+ "/?id=");

		// Link spans are underlined by default, and the helper strips the underlines from the
		// spannable buffer that view() set.
		if (text != null)
			AndroidHelper.removeUnderlines((Spannable) text.getText());
	}

	private SpannableStringBuilder replaceFace(String text) {
		SpannableStringBuilder ssb = new SpannableStringBuilder(text);
		return ssb;
	}

	/**
	 * Shows a drawable in the given view and remembers it for close(), with isR choosing the
	 * forwarded slot. An image wider than 290 px is resized to width 290 with the same ratio:
	 * 580×400 becomes 290×200, because 290*400/580 = 200. Narrower images keep their layout
	 * params.
	 */
	private void showImg(ImageView pic, Drawable bmap, boolean isR) {
		if (bmap != null && pic != null) {
			if (isR) {
				rdrawable = bmap;
			} else {
				drawable = bmap;
			}
			int w = bmap.getIntrinsicWidth();
			int h = bmap.getIntrinsicHeight();
			if (w > 290) {
				int hh = 290 * h / w;
				LayoutParams para = pic.getLayoutParams();
				para.width = 290;
				para.height = hh;
				pic.setLayoutParams(para);
			}
			pic.setImageDrawable(bmap);
		}
	}

	/**
	 * Recycles the remembered picture bitmaps, sets the caller's result according to from,
	 * finishes, and requests a garbage collection. Both the back button and the back key end up
	 * here.
	 */
	private void close() {
		if (drawable != null) {
			if (pic != null) {
				pic.setVisibility(View.INVISIBLE);
				pic = null;
			}
			// The cast expects the loader to have produced a BitmapDrawable.
			Bitmap btm = ((BitmapDrawable) drawable).getBitmap();
			if (btm != null && !btm.isRecycled())
				btm.recycle();
		}
		if (rdrawable != null) {
			if (rimage != null) {
				rimage.setVisibility(View.INVISIBLE);
				rimage = null;
			}
			Bitmap btm = ((BitmapDrawable) rdrawable).getBitmap();
			if (btm != null && !btm.isRecycled())
				btm.recycle();
		}
		if (pic != null) {
			pic.setImageDrawable(null);
			pic.setBackgroundDrawable(null);
		}
		if (rimage != null) {
			rimage.setImageDrawable(null);
			rimage.setBackgroundDrawable(null);
		}
		drawable = null;
		rdrawable = null;

		// An ArticleListActivity caller always gets result code 1 with a bundle, which is empty
		// when no stock changed.
		if (from.equals("ArticleListActivity")) {
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			if (!delStockCode.equals("")) {
				bundle.putString("del", delStockCode);
			}
			if (!addStockCode.equals("")) {
				bundle.putString("add", addStockCode);
			}
			intent.putExtras(bundle);
			setResult(1, intent);
		} else if (from.equals("ViewActivity")) {
			if (cnum != 0 || rnum != 0) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putLong("change", ar.getId());
				bundle.putInt("cnum", cnum);
				bundle.putInt("rnum", rnum);
				intent.putExtras(bundle);
				setResult(5, intent);
			}
		} else {
			// Any other caller gets result code 6 carrying either the deleted id or all four
			// counters. No result is set when nothing changed.
			if (isDel) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putLong("del", ar.getId());
				intent.putExtras(bundle);
				setResult(6, intent);
			} else {
				if (cnum != 0 || rnum != 0 || ccnum != 0 || rrnum != 0) {
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putLong("change", ar.getId());
					bundle.putInt("cnum", cnum);
					bundle.putInt("rnum", rnum);
					bundle.putInt("ccnum", ccnum);
					bundle.putInt("rrnum", rrnum);
					intent.putExtras(bundle);
					setResult(6, intent);
				}
			}

		}
		finish();
		System.gc();
	}

	/**
	 * Branches on the result code only and does not check the request code. Once data is non-null,
	 * every branch expects a non-null extras bundle.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (data != null) {
			Bundle bundle = data.getExtras();

			// In a result with code 1, "rp" means one more forward. "cn" means one more comment
			// and reloads the list.
			if (resultCode == 1) {
				if (bundle.containsKey("rp")) {
					int n = bundle.getInt("rp");
					ar.setForward_count(ar.getForward_count() + 1);
					forwardlabel2.setText("共转发" + ar.getForward_count() + "次");
					rnum++;
				}
				if (bundle.containsKey("cn")) {
					int n = bundle.getInt("cn");
					ar.setReplay_count(ar.getReplay_count() + 1);
					reply2.setText(String.valueOf(ar.getReplay_count()));
					cnum++;
					loadlist();
				}
			} else if (resultCode == 2) {
				// A new comment goes in at child index 0 (the separator) and 1 (its row), which
				// matches the order loadlist() uses, now at the top.
				if (bundle.containsKey("ct")) {
					ViewGroup.LayoutParams param = new ViewGroup.LayoutParams(
							LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
					Comment ct = (Comment) bundle.getSerializable("ct");
					if (source != null) {
						source.add(0, ct);
					} else {
						source = new ArrayList<Comment>();
						source.add(ct);
					}

					nodata.setVisibility(View.GONE);
					listlayout.setVisibility(View.VISIBLE);
					LinearLayout line = new LinearLayout(ViewActivity.this);
					line.setBackgroundResource(R.drawable.line_hh);
					listlayout.addView(line, 0, param);

					CommentItemView articleItemView = createItemView(ct);
					listlayout.addView(articleItemView, 1,param);

					ar.setReplay_count(ar.getReplay_count() + 1);
					reply2.setText(String.valueOf(ar.getReplay_count()));
					cnum++;
				}

				if (bundle.containsKey("rp")) {
					int n = bundle.getInt("rp");
					ar.setForward_count(ar.getForward_count() + 1);
					forwardlabel2.setText("共转发" + ar.getForward_count() + "次");
					rnum++;
				}
			} else if (resultCode == 4) {
				// A reply to a comment or reply comes back with code 4 and "rp", and the list is
				// reloaded to show it.
				if (bundle.containsKey("rp")) {
					loadlist();
				}
			} else if (resultCode == 5) {
				// Result 5 comes from a nested ViewActivity and adds its deltas to the forwarded
				// block's counters. ccnum and rrnum take the latest delta so close() can pass it
				// on.
				if (ar != null) {
					if (bundle.containsKey("cnum")) {
						int n = bundle.getInt("cnum");
						if (n != 0) {
							ar.setForward_reply_count(ar.getForward_reply_count()
									+ n);

							TextView rreply = (TextView) findViewById(R.id.rreply);
							rreply.setText(String.valueOf(ar
									.getForward_reply_count()));
							ccnum = n;
						}
					}
					if (bundle.containsKey("rnum")) {
						int n = bundle.getInt("rnum");
						if (n != 0) {
							ar.setForward_forward_count(ar
									.getForward_forward_count() + n);

							TextView rforward = (TextView) findViewById(R.id.rforward);
							rforward.setText(String.valueOf(ar
									.getForward_forward_count()));
							rrnum = n;
						}
					}
				}

			} else if (resultCode == 200) {
				// Result 200 comes from the stock article list. A removal is recorded in
				// delStockCode, and an add of the code last removed clears it, leaving no net
				// change.
				if (bundle.containsKey("delStockCode")) {
					String stock = bundle.getString("delStockCode");
					if (!stock.equals(delStockCode)) {
						delStockCode = stock;
					}
				} else if (bundle.containsKey("addStockCode")) {
					String stock = bundle.getString("addStockCode");
					if (stock.equals(delStockCode)) {
						delStockCode = "";
					}
				}
			}
		}

	}

	/**
	 * Back is consumed on both press and release and runs close() on the press, so the default
	 * back handling never runs. Other keys go to the superclass.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		int action = event.getAction();
		int keyCode = event.getKeyCode();
		boolean handle = true;
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:// 返回
				if (action == KeyEvent.ACTION_DOWN) {
					close();
				}
				break;
			default:
				handle = super.dispatchKeyEvent(event);
		}
		return handle;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Starts the analytics session, paired with onPause. StatInfo is called with 1 on resume
		// and 0 on pause.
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
