/*
 * Shows a user's profile screen, either the signed-in user's own centre or another user's page,
 * chosen from a link's "id" query parameter or from extras "key", "uid", "class_id" and "real".
 * onCreate parses the intent, decides isSelf by comparing uid with the login, wires the follow
 * button and calls loadUserInfo. That method shows any cached UserInfo, then fetches it from the
 * server; each arrival goes through setShow, which fills counters, binds navigation rows and, for
 * other users only, loads their article list with paging. Follow changes are tracked in del, add
 * and re and handed back by close as result code 5, while onResume applies counter deltas kept in
 * AppVers.
 */
package com.talrilia.weibo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrilia.weibo.log.StatInfo;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import soltezo.talrilia.client.AppVers;
import soltezo.talrilia.client.Talrilia;
import soltezo.talrilia.config.AppSetting;
import soltezo.talrilia.convertView.ArticleItemView;
import soltezo.talrilia.convertView.MoreItemView;
import soltezo.talrilia.helper.AndroidHelper;
import soltezo.talrilia.helper.StringHelper;
import soltezo.talrilia.http.AsyncImageLoader;
import soltezo.talrilia.pojo.Article;
import soltezo.talrilia.pojo.LoginInfo;
import soltezo.talrilia.pojo.NotSent;
import soltezo.talrilia.pojo.Ralation;
import soltezo.talrilia.pojo.RecommendCount;
import soltezo.talrilia.pojo.RecommendCounts;
import soltezo.talrilia.pojo.Result;
import soltezo.talrilia.pojo.Statuses;
import soltezo.talrilia.pojo.User;
import soltezo.talrilia.pojo.UserInfo;
import soltezo.talrilia.sqlite.DataBase;
import soltezo.talrilia.storage.Native;

/**
 * Activity for the profile screen; most fields below hold views looked up in onCreate or setShow,
 * and user stays null until the first setShow call, so every handler that reads it checks for null
 * first.
 */
public class UserInfoActivity extends Activity {

	/**
	 * Loader used by createItemView for list avatars, which load asynchronously; setShow builds
	 * its own separate loader for the header icon.
	 */
	private AsyncImageLoader asyncImageLoader;
	/**
	 * 正在加载框
	 */
	LinearLayout loadingLayout;
	/**
	 * 正在加载列表框
	 */
	LinearLayout listloading;
	/**
	 * 按钮：加关注或取消关注
	 */
	Button fsbtn;
	/**
	 * 按钮：我的资料
	 */
	Button edbtn;
	/**
	 * 粉丝未读数
	 */
	TextView bgzcount;
	/**
	 * 粉丝未读数布局
	 */
	LinearLayout bgzcountlayout;
	/**
	 * 整个列表的容器
	 */
	LinearLayout listlayout;
	/**
	 * 默认布局：人气排行
	 */
	LinearLayout phlayout;
	/**
	 * 默认布局：被特别推荐
	 */
	LinearLayout tjlayout;
	/**
	 * 人气排行
	 */
	TextView user_phv;
	/**
	 * 被特别推荐
	 */
	TextView user_tjv;
	/**
	 * 显示该用户信息的传递对象
	 */
	private UserInfo user;
	/**
	 * 列表中显示内码的数据对象列表
	 */
	private List<Article> source;
	/**
	 * 本地缓存
	 */
	private Native na;
	/**
	 * 无微博，无数据更新提示
	 */
	RelativeLayout nodata;
	/**
	 * 显示我的个人信息的布局
	 */
	RelativeLayout tblayout;
	/**
	 * 登录类
	 */
	LoginInfo login;
	/**
	 * 真实姓名
	 */
	private String realName = "";
	/**
	 * 该用户的等级
	 */
	private int class_id = 0;
	/**
	 * 标识当前界面的用途（动态，自己，别人，草稿箱）
	 */
	private String key = "SELF";
	/**
	 * 是否自己
	 */
	private Boolean isSelf = false;
	/**
	 * 要显示的页数
	 */
	private int page = 1;
	/**
	 * 每页列表项的条数
	 */
	private int count = 10;
	/**
	 * 设置类
	 */
	AppSetting setting;
	/**
	 * 该用户的ID
	 */
	private long uid;

	/**
	 * Together with add this records the net follow change made on this screen. Unfollow then
	 * follow again: the unfollow sets del to uid, the follow sees del == uid and resets it to -1
	 * without setting add, so close reports nothing.
	 */
	long del = -1;// 删除ID
	/**
	 * Set on a successful follow unless that follow only cancels an earlier unfollow; close
	 * reports it as "add" when del is -1.
	 */
	long add = -1;// 添加ID

	/**
	 * Becomes true only after a successful unfollow; close then returns "re" so the caller
	 * reloads, whatever del and add hold.
	 */
	private boolean re = false;

	/**
	 * Looks up the views, reads the intent, picks the screen mode, wires the edit and follow
	 * buttons, then starts loading through loadUserInfo; key and uid must be settled before
	 * loadUserInfo runs because it branches on isSelf and keys the cache by uid.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.userinfo);
		// Kept in a field so every article row built by createItemView shares one loader.
		asyncImageLoader = new AsyncImageLoader(getApplicationContext());
		nodata = (RelativeLayout) findViewById(R.id.nodata);
		listlayout = (LinearLayout) findViewById(R.id.listlayout);
		tblayout = (RelativeLayout) findViewById(R.id.tblayout);
		listloading = (LinearLayout) findViewById(R.id.listloading);
		bgzcountlayout = (LinearLayout) findViewById(R.id.bgzcountlayout);
		bgzcount = (TextView) findViewById(R.id.bgzcount);
		fsbtn = (Button) findViewById(R.id.fsbtn);
		edbtn = (Button) findViewById(R.id.edbtn);
		loadingLayout = (LinearLayout) findViewById(R.id.loadingLayout);

		TextView bartitle = (TextView) this.findViewById(R.id.bartitle);

		// 设置Bartitle显示内容
		bartitle.setText("我的个人中心");

		ImageView aricon = (ImageView) this.findViewById(R.id.baricon);
		aricon.setVisibility(View.GONE);

		Button backbtn = (Button) this.findViewById(R.id.backbtn);
		backbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				close();
			}
		});
		// Back is hidden by default and shown again only in the "USER" branch below.
		backbtn.setVisibility(View.GONE);

		// A data Uri takes precedence: when one is present the extras are not read at all, so
		// class_id and realName keep their defaults.
		Intent i = getIntent();
		if (i != null) {
			Uri uri = i.getData();
			if (uri != null) {
				String atid = uri.getQueryParameter("id");
				if (atid != null && !atid.equals("")) {
					key = "USER";
					// Long.parseLong throws NumberFormatException if the id parameter is not a
					// plain integer; an empty or missing id keeps key as "SELF".
					uid = Long.parseLong(atid);
				}
			} else {
				Bundle b = i.getExtras();
				if (b != null) {
					if (b.containsKey("key")) {// 要求显示的页面
						key = b.getString("key");
					}
					if (b.containsKey("uid")) { // 创建该页面的编号
						uid = b.getLong("uid");
					}
					if (b.containsKey("class_id")) {
						class_id = b.getInt("class_id");
					}
					if (b.containsKey("real")) {
						realName = b.getString("real");
					}
				}
			}
		}
		// Local cache read in loadUserInfo under the "uia" group, keyed by the uid as a string.
		na = new Native(this);
		if (key.equals("SELF")) {
			// With no login, uid keeps whatever the extras gave, or the field default 0.
			login = Talrilia.getInstance().getLogin(getApplicationContext());
			if (login != null) {
				uid = login.getUserid();
			}
		} else if (key.equals("USER")) {
			tblayout.setVisibility(View.GONE);
			backbtn.setVisibility(View.VISIBLE);
			bartitle.setText("个人资料");
		}
		// isSelf depends only on the uid, not on key, so opening "USER" mode with one's own id
		// still gives the self layout and title.
		LoginInfo l = Talrilia.getInstance().getLogin(getApplicationContext());
		if (l != null && uid == l.getUserid()) {
			isSelf = true;
		}

		if (isSelf) {
			bartitle.setText("我的个人中心");
		}

		// Passes the current UserInfo, which may still be null before any load, to the editor; its
		// reply comes back with result code 6 and is handled in onActivityResult.
		edbtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Bundle b = new Bundle();
				b.putSerializable("key", user);
				Intent intent = new Intent(UserInfoActivity.this,
						EditUserInfoActivity.class);
				intent.putExtras(b);
				startActivityForResult(intent, 6);
			}
		});

		// 加关注或取消关注
		fsbtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The button is disabled until the server callback returns; every branch of both
				// callbacks re-enables it, so a second tap cannot send a duplicate request
				// meanwhile.
				final Button btn = (Button) v;
				btn.setEnabled(false);
				// Which request is sent depends only on the button label, set by setfollowshow and
				// by the two callbacks below after success.
				if (btn.getText().toString().equals("取消关注")) {
					Talrilia.getInstance().followdestroy(String.valueOf(uid),
							new Talrilia.ResultCallback() {
								@Override
								public void Loaded(Result data) {
									if (data != null) {
										if (data.getIs_success() == 1) {
											// Stored as a pending delta; onResume adds it to the
											// follow count when this is the user's own page and
											// then clears it.
											AppVers.setFollowerChange(-1);
											// If this unfollow undoes a follow made on this
											// screen, add is cleared; otherwise del records the
											// removed uid.
											if (add == uid) {
												add = -1;
											} else {
												del = uid;
											}
											AppVers.setRefresh(3);
											AndroidHelper.showMsg(
													UserInfoActivity.this,
													"取消关注成功");

											btn.setText("加关注");
											re = true;
										} else {
											AndroidHelper.showMsg(
													UserInfoActivity.this,
													"取消关注失败",
													data.getStatus_code());
										}
									} else {
										AndroidHelper.showMsg(
												UserInfoActivity.this,
												getResources().getString(
														R.string.operror));
									}
									btn.setEnabled(true);
								}
							});
				} else {
					Talrilia.getInstance().followcreate(String.valueOf(uid),
							new Talrilia.ResultCallback() {

								@Override
								public void Loaded(Result data) {
									if (data != null) {
										if (data.getIs_success() == 1) {
											// Mirror of the unfollow bookkeeping: a follow that
											// undoes an earlier unfollow here clears del instead
											// of setting add.
											if (del == uid) {
												del = -1;
											} else {
												add = uid;
											}
											AppVers.setFollowerChange(1);
											AppVers.setRefresh(3);
											AndroidHelper.showMsg(
													UserInfoActivity.this,
													"添加关注成功！");
											btn.setText("取消关注");
										} else {
											AndroidHelper.showMsg(
													UserInfoActivity.this,
													"添加关注失败",
													data.getStatus_code());
										}
									} else {
										AndroidHelper.showMsg(
												UserInfoActivity.this,
												getResources().getString(
														R.string.operror));
									}
									btn.setEnabled(true);
								}
							});

				}
			}
		});

		loadUserInfo();
	}

	/**
	 * 加载用户资料
	 */
	private void loadUserInfo() {
		// The own profile hides the bottom action bar and the follow button and shows the personal
		// layout instead.
		if (isSelf) {// 自己
			LinearLayout btoomLayout = (LinearLayout) findViewById(R.id.btoomLayout);
			btoomLayout.setVisibility(View.GONE);
			fsbtn.setVisibility(View.GONE);
			tblayout.setVisibility(View.VISIBLE);
		} else {
			// Sets the follow button label asynchronously from the follow relation; the button
			// only becomes visible when that reply arrives.
			setfollowshow();
			edbtn.setVisibility(View.GONE);
			LinearLayout atbtn = (LinearLayout) findViewById(R.id.atbtn);
			atbtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (user != null) {
						Intent intent = new Intent(UserInfoActivity.this,
								WriteActivity.class);
						Bundle b = new Bundle();
						b.putInt("key", 0);
						// Pre-fills the compose screen with a mention of this user followed by a
						// space, e.g. "@name ".
						String status = "@" + user.getUser_name() + " ";
						b.putString("status", status);
						intent.putExtras(b);
						startActivity(intent);
					}
				}
			});

			LinearLayout msgbtn = (LinearLayout) findViewById(R.id.msgbtn);
			msgbtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (user != null) {
						Intent intent = new Intent(UserInfoActivity.this,
								WriteMsgActivity.class);
						Bundle b = new Bundle();
						b.putString("key", "");
						// When no real name came with the intent, the user name is used and kept
						// in realName for later taps.
						if (realName.equals("")) {
							realName = user.getUser_name();
						}
						b.putString("uname", realName);
						b.putString("from", "UserInfoActivity");
						intent.putExtras(b);
						startActivity(intent);
					}
				}
			});

			LinearLayout tjbtn = (LinearLayout) findViewById(R.id.tjbtn);
			tjbtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (user != null) {
						Intent intent = new Intent(UserInfoActivity.this,
								RecommendActivity.class);
						Bundle b = new Bundle();
						b.putInt("key", 0);
						b.putString("uid", user.getUser_id() + "");
						b.putString("uname", user.getUser_name());
						b.putString("from", "UserInfoActivity");
						intent.putExtras(b);
						startActivity(intent);
					}
				}
			});
			// Confirms through a small dialog built from alertdelbtns, whose delete button is
			// relabelled as the confirm action.
			LinearLayout hmdbtn = (LinearLayout) findViewById(R.id.hmdbtn);
			hmdbtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					if (user != null) {

						View v = LayoutInflater.from(getApplicationContext())
								.inflate(R.layout.alertdelbtns, null);
						final AlertDialog dia2 = new AlertDialog.Builder(
								UserInfoActivity.this).setTitle("添加到黑名单")
								.setView(v).show();
						final Button delbtn = (Button) v
								.findViewById(R.id.delbtn);
						delbtn.setText("确认");
						delbtn.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								dia2.dismiss();
								// The loading overlay stays visible until the blacklist callback
								// hides it on every outcome.
								loadingLayout.setVisibility(View.VISIBLE);
								Talrilia.getInstance().blackAdd(
										user.getUser_name(),
										new Talrilia.ResultCallback() {
											@Override
											public void Loaded(Result data) {
												if (data != null) {
													if (data.getIs_success() == 1) {
														AndroidHelper
																.showMsg(
																		UserInfoActivity.this,
																		"添加到黑名单成功！");
														// After a successful blacklist the user is also
														// unfollowed and reported as removed; the unfollow
														// result is ignored by its empty callback.
														del = user.getUser_id();
														Talrilia.getInstance()
																.followdestroy(
																		user.getUser_id()
																				+ "",
																		new Talrilia.ResultCallback() {
																			@Override
																			public void Loaded(
																					Result data) {
																			}
																		});
														AppVers.setFollowerChange(-1);
													} else {
														String msg = "添加到黑名单失败";
														AndroidHelper
																.showMsg(
																		UserInfoActivity.this,
																		msg,
																		data.getStatus_code());
													}
												} else {
													AndroidHelper
															.showMsg(
																	UserInfoActivity.this,
																	getResources()
																			.getString(
																					R.string.operror));
												}
												loadingLayout
														.setVisibility(View.GONE);
											}
										});
							}
						});

						Button cancelbtn = (Button) v
								.findViewById(R.id.cancelbtn);
						cancelbtn.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								dia2.dismiss();
							}
						});
					}
				}
			});
		}

		// Cached profile is shown at once, before the network reply; with a network the reply then
		// calls setShow again, so setShow may run twice and rebinds all its listeners.
		Object objs = na.getObject("uia", Long.toString(uid));
		if (objs != null) {
			UserInfo user = (UserInfo) objs;
			if (user != null) {
				setShow(user);
			}
		}

		// Without a network only the cached copy, if any, is shown and the loading overlay is
		// never raised.
		if (AndroidHelper.haveNetWork(this)) {
			loadingLayout.setVisibility(View.VISIBLE);
			Talrilia.getInstance().user(Long.toString(uid),
					new Talrilia.UserCallback() {
						@Override
						public void Loaded(User data) {

							if (data != null) {
								String msg = "获取用户信息失败！";
								// A success flag with no user object is reported with the same
								// failure message as a server-side failure.
								if (data.getIs_success() == 1) {
									UserInfo userInfo = data.getUser();
									if (userInfo != null) {
										setShow(userInfo);
									} else {
										AndroidHelper.showMsg(
												UserInfoActivity.this, msg);
									}
								} else {
									if (data.getStatus_code().equals(
											"WARNING_CAN_NOT_FIND_USER")) {
										msg = "获取用户信息失败！";
									}
									AndroidHelper.showMsg(
											UserInfoActivity.this, msg);
								}
							} else {
								// A null response is treated as a network problem rather than a
								// server error.
								AndroidHelper.showMsg(
										UserInfoActivity.this,
										getResources().getString(
												R.string.nonetwork));
							}
							loadingLayout.setVisibility(View.GONE);
						}
					});
		}
	}

	/**
	 * 设置荐股的数量
	 * 
	 * @param user
	 */
	private void setCount(final UserInfo user) {
		// Local uid shadows the field and is captured by the click handler below as a string.
		final String uid = user.getUser_id() + "";
		Talrilia.getInstance().recommendCount(user.getUser_id() + "",
				new Talrilia.RecommendCountsCallback() {
					@Override
					public void Loaded(RecommendCounts data) {

						// Both counters and the recommended-by-others row handler are set only
						// when the reply carries a RecommendCount; otherwise the text set empty by
						// setShow stays empty and the row has no handler.
						if (data != null) {
							RecommendCount tc = data.getRecommendCount();
							if (tc != null) {
								TextView tbtjtxt = (TextView) findViewById(R.id.tbtjtxt);
								tbtjtxt.setText(tc.getRecommend_count() + "");
								user_tjv.setText(tc.getRecommend_me_count()
										+ "");
								tjlayout = (LinearLayout) findViewById(R.id.tjlayout);
								tjlayout.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										Intent intent = new Intent(
												UserInfoActivity.this,
												RecommendListActivity.class);
										Bundle b = new Bundle();
										b.putString("key", "RECOMMENDATME");
										b.putString("uid", uid);
										intent.putExtras(b);
										startActivity(intent);

									}
								});
							}
						}
					}
				});
	}

	/**
	 * 设置显示
	 * 
	 * @param user
	 */
	private void setShow(final UserInfo user) {
		// Stores the shown user; edit results, blacklisting, close and onResume all work on this
		// object.
		this.user = user;

		TextView user_name = (TextView) findViewById(R.id.user_name);
		user_name.setText(user.getUser_name());

		TextView user_addr = (TextView) findViewById(R.id.user_addr);
		// Address is the zone, with the city appended after a comma only when present, e.g. zone
		// "A" and city "B" give "A,B".
		String str = user.getZone();
		if (user.getCity() != null && !user.getCity().equals("")) {
			str = str + "," + user.getCity();
		}
		user_addr.setText(str);

		TextView user_activite_time = (TextView) findViewById(R.id.user_active_time);
		str = user.getActive_time();
		if (str != null && !"".equals(str)) {
			user_activite_time.setText("开通时间：" + str);
		}

		TextView user_ph = (TextView) findViewById(R.id.user_ph);
		user_ph.setText("人气排行：");

		user_phv = (TextView) findViewById(R.id.user_phv);
		// Cleared here and filled later by setCount's asynchronous reply for the recommended
		// count.
		user_phv.setText("");

		TextView user_tj = (TextView) findViewById(R.id.user_tj);
		user_tj.setText("被特别推荐：");

		user_tjv = (TextView) findViewById(R.id.user_tjv);
		user_tjv.setText("");

		// Requested on each setShow, so a cached profile followed by a network reply issues two
		// requests.
		setCount(user);

		TextView gztxt = (TextView) findViewById(R.id.gztxt);
		gztxt.setText(user.getFollow_count() + "");

		// Copies taken now so the row handlers below open lists for the user shown by this call.
		final long uuid = user.getUser_id();
		final String uuname = user.getUser_name();

		LinearLayout gzlayout = (LinearLayout) findViewById(R.id.gzlayout);
		gzlayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle b = new Bundle();
				b.putString("key", "FOLLOW");
				b.putLong("uid", uuid);
				b.putString("uname", uuname);
				Intent intent = new Intent(UserInfoActivity.this,
						UserInfoHomeActivity.class);
				intent.putExtras(b);
				// Request code 5; a list that returns result code 5 with "re" makes
				// onActivityResult reload the whole profile.
				startActivityForResult(intent, 5);
			}
		});

		LinearLayout bwlayout = (LinearLayout) findViewById(R.id.bwlayout);
		bwlayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle b = new Bundle();
				b.putString("key", "USER");
				b.putLong("uid", uuid);
				b.putString("uname", uuname);
				Intent intent = new Intent(UserInfoActivity.this,
						UserInfoHomeActivity.class);
				intent.putExtras(b);
				startActivity(intent);
			}
		});

		LinearLayout zxglayout = (LinearLayout) findViewById(R.id.zxglayout);
		zxglayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle b = new Bundle();
				b.putBoolean("close", true);
				Intent intent = new Intent(UserInfoActivity.this,
						MyStocksActivity.class);
				intent.putExtras(b);
				startActivityForResult(intent, 5);
			}
		});

		RelativeLayout bgzlayout = (RelativeLayout) findViewById(R.id.bgzlayout);
		bgzlayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opening one's own followers list clears the unread follower badge and resets the
				// shared counter to 0.
				if (isSelf && AppVers.getFollower() > 0) {
					AppVers.setFollower(0);
					bgzcountlayout.setVisibility(View.GONE);
					bgzcount.setText("");
				}
				Bundle b = new Bundle();
				b.putString("key", "FOLLWERS");
				b.putLong("uid", uuid);
				b.putString("uname", uuname);
				Intent intent = new Intent(UserInfoActivity.this,
						UserInfoHomeActivity.class);
				intent.putExtras(b);
				startActivity(intent);
			}
		});

		LinearLayout tbtjlayout = (LinearLayout) findViewById(R.id.tbtjlayout);
		tbtjlayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle b = new Bundle();
				b.putLong("uid", uuid);
				b.putString("uname", uuname);
				b.putString("key", "RECOMMEND");
				Intent intent = new Intent(UserInfoActivity.this,
						UserInfoHomeActivity.class);
				intent.putExtras(b);
				startActivity(intent);
			}
		});

		LinearLayout htlayout = (LinearLayout) findViewById(R.id.htlayout);
		htlayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle b = new Bundle();
				b.putLong("uid", uuid);
				b.putString("uname", uuname);
				b.putString("key", "TOPIC");
				Intent intent = new Intent(UserInfoActivity.this,
						UserInfoHomeActivity.class);
				intent.putExtras(b);
				startActivity(intent);
			}
		});

		TextView bwtxt = (TextView) findViewById(R.id.bwtxt);
		bwtxt.setText(user.getArticle_count() + "");

		TextView bgztxt = (TextView) findViewById(R.id.bgztxt);
		bgztxt.setText(user.getFollowed_count() + "");

		if (user.getRealname_verify() == 1) {
			ImageView vip = (ImageView) findViewById(R.id.vip);
			vip.setVisibility(View.VISIBLE);
		}

		AsyncImageLoader asyncImageLoader = new AsyncImageLoader(
				getApplicationContext());
		ImageView user_icon = (ImageView) findViewById(R.id.user_icon);
		String imgUrl = user.getUser_logo();
		// Cache first, then loadFromNetAndSave, which returns a drawable directly so the icon is
		// set within this call; if both give null the default icon is used.
		Drawable dr = asyncImageLoader.loadFromCache(imgUrl);
		if (dr == null) {
			dr = asyncImageLoader.loadFromNetAndSave(imgUrl, -1);
		}
		if (dr != null) {
			user_icon.setImageDrawable(dr);
		} else {
			user_icon.setImageResource(R.drawable.default_icon);
		}

		RelativeLayout bloglayout = (RelativeLayout) findViewById(R.id.bloglayout);
		RelativeLayout introlayout = (RelativeLayout) findViewById(R.id.introlayout);
		RelativeLayout sclayout = (RelativeLayout) findViewById(R.id.sclayout);
		RelativeLayout cglayout = (RelativeLayout) findViewById(R.id.cglayout);
		RelativeLayout hmdlayout = (RelativeLayout) findViewById(R.id.hmdlayout);
		// The own profile gets the unread badge, edit button, favourites, drafts and blacklist
		// rows; other users get only a blog link, an intro and their article list.
		if (isSelf) {
			if (AppVers.getFollower() > 0) {

				bgzcountlayout.setVisibility(View.VISIBLE);
				bgzcount.setText(AppVers.getFollower() + "");
			}
			edbtn.setVisibility(View.VISIBLE);
			sclayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle b = new Bundle();
					b.putString("key", "COLLECT");
					b.putLong("uid", uuid);
					b.putBoolean("close", true);
					Intent intent = new Intent(UserInfoActivity.this,
							SelfActivity.class);
					intent.putExtras(b);
					startActivityForResult(intent, 7);
				}
			});
			// Draft count comes from the local database for the logged-in user, refreshed again in
			// onResume and on result code 8.
			DataBase db = new DataBase(this);
			if (Talrilia.getInstance().getLogin() != null) {
				List<NotSent> datas = db.getNotSentList(Talrilia.getInstance()
						.getLogin().getUserid()
						+ "");
				TextView cgsum = (TextView) findViewById(R.id.cgsum);
				cgsum.setText(datas.size() + "");
			}

			cglayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 单击草稿箱
					// 自己所有的草稿箱列表
					Bundle b = new Bundle();
					b.putString("from", "USERINFO");
					Intent intent = new Intent(UserInfoActivity.this,
							NotsentActivity.class);
					intent.putExtras(b);
					startActivityForResult(intent, 8);
				}
			});

			hmdlayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle b = new Bundle();
					b.putString("key", "BLACK");
					b.putLong("uid", uuid);
					Intent intent = new Intent(UserInfoActivity.this,
							BlackUserListActivity.class);
					intent.putExtras(b);
					startActivityForResult(intent, 9);
				}
			});

		} else {
			// Rows that only make sense for one's own account are hidden on another user's page.
			zxglayout.setVisibility(View.GONE);
			htlayout.setVisibility(View.GONE);
			tbtjlayout.setVisibility(View.GONE);
			sclayout.setVisibility(View.GONE);
			cglayout.setVisibility(View.GONE);
			hmdlayout.setVisibility(View.GONE);

			TextView blog = (TextView) findViewById(R.id.blog);
			TextView intro = (TextView) findViewById(R.id.intro);
			// Blog address is built from the user id and opened in the in-app web view on tap.
			final String url = "http://" + user.getUser_id() + ".blog.example/";
			blog.setText("博客：" + url);

			blog.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle b = new Bundle();
					b.putString("url", url);
					Intent intent = new Intent(UserInfoActivity.this,
							WebViewActivity.class);
					intent.putExtras(b);
					startActivityForResult(intent, 9);
				}
			});

			// Intro block is shown only for a non-empty intro; getIntro must not return null here.
			if (!user.getIntro().equals("")) {
				intro.setText(user.getIntro());
				introlayout.setVisibility(View.VISIBLE);
			}
			bloglayout.setVisibility(View.VISIBLE);

			// Only other users' pages load an article list; it relies on this.user having been set
			// above.
			loadList();
		}
		// Runs after the self/other branch; loadList may call it again once the first article
		// supplies a class id.
		setMedal();
	}

	/**
	 * 设置勋章
	 */
	private void setMedal() {
		// Shows two medal images for the user class: 1 to 6 each pick a matching pair; own pages
		// and class 0 or below keep the images as they are or hide them.
		ImageView good = (ImageView) findViewById(R.id.good);
		ImageView good2 = (ImageView) findViewById(R.id.good2);
		if (isSelf) {
			good2.setVisibility(View.GONE);
			good.setVisibility(View.GONE);
		} else if (class_id > 0) {
			good2.setVisibility(View.VISIBLE);
			good.setVisibility(View.VISIBLE);
			if (class_id == 1) {
				good.setImageResource(R.drawable.medal1);
				good2.setImageResource(R.drawable.medal11);
			} else if (class_id == 2) {
				good.setImageResource(R.drawable.medal2);
				good2.setImageResource(R.drawable.medal22);
			} else if (class_id == 3) {
				good.setImageResource(R.drawable.medal3);
				good2.setImageResource(R.drawable.medal33);
			} else if (class_id == 4) {
				good.setImageResource(R.drawable.medal4);
				good2.setImageResource(R.drawable.medal44);
			} else if (class_id == 5) {
				good.setImageResource(R.drawable.medal5);
				good2.setImageResource(R.drawable.medal55);
			} else if (class_id == 6) {
				good.setImageResource(R.drawable.medal6);
				good2.setImageResource(R.drawable.medal66);
			}
		}

	}

	/**
	 * 设置显示“加关注”或“取消关注”
	 */
	private void setfollowshow() {
		// With no login no request is made and the follow button keeps its initial state.
		LoginInfo l = Talrilia.getInstance().getLogin(getApplicationContext());
		if (l != null) {
			Talrilia.getInstance().followshow(String.valueOf(l.getUserid()),
					String.valueOf(uid), new Talrilia.RalationCallback() {

						@Override
						public void Loaded(Ralation data) {
							// A null reply leaves the label and visibility unchanged, so the
							// button appears only after a successful lookup.
							if (data != null) {
								if (data.getSource_following() == 1) {
									fsbtn.setText("取消关注");
								} else {
									fsbtn.setText("加关注");
								}
								fsbtn.setVisibility(View.VISIBLE);
							}
						}
					});
		}
	}

	/**
	 * 加载列表
	 */
	private void loadList() {
		// Always restarts from page 1 with the first count (10) articles; later pages are appended
		// by the "more" row.
		listloading.setVisibility(View.VISIBLE);
		page = 1;
		Talrilia.getInstance().usertimeline(user.getUser_id() + "", count, page,
				new Talrilia.StatusesCallback() {
					@Override
					public void Loaded(Statuses data) {
						if (data != null) {
							if (data.getArticles() != null) {
								// A non-null article list replaces source; a response without
								// articles shows the empty-state view and hides the list instead.
								source = data.getArticles();
								if (source != null) {
									listlayout.removeAllViews();
									// The first article's class id overrides any class_id from the
									// intent and redraws the medals.
									Article first = source.isEmpty() ? null : source.get(0);
									if (first != null) {
										class_id = first.getClass_id();
										setMedal();
									}
									// Must be set before createItemView, which reads read mode and
									// font size from it.
									setting = AppSetting
											.getInstance(UserInfoActivity.this);

									ViewGroup.LayoutParams param = new ViewGroup.LayoutParams(
											ViewGroup.LayoutParams.FILL_PARENT,
											ViewGroup.LayoutParams.WRAP_CONTENT);

									// Each article is preceded by a divider line, so the container
									// alternates divider, row.
									for (Article ar : source) {
										LinearLayout line = new LinearLayout(
												UserInfoActivity.this);
										line.setBackgroundResource(R.drawable.line_hh);
										listlayout.addView(line, param);
										ArticleItemView articleItemView = createItemView(ar);

										listlayout.addView(articleItemView,
												param);
									}
									if (source != null) {
										// A "more" row is added only when a full page came back;
										// e.g. 7 articles for a page size of 10 means nothing is
										// left to fetch.
										if (source.size() == count) {
											LinearLayout line = new LinearLayout(
													UserInfoActivity.this);
											line.setBackgroundResource(R.drawable.line_hh);
											listlayout.addView(line, param);
											MoreItemView mview = new MoreItemView(
													UserInfoActivity.this);
											listlayout.addView(mview, param);
											mview.setOnClickListener(new View.OnClickListener() {
												@Override
												public void onClick(View v) {

													final int p = page + 1;
													// Paging stops after 20 pages, i.e. at most 200
													// articles with the page size of 10.
													if (p > 20) {
														AndroidHelper
																.showMsg(
																		UserInfoActivity.this,
																		"已经没有了");
													} else {
														final MoreItemView mv = (MoreItemView) v;
														mv.moretxt
																.setVisibility(View.GONE);
														mv.moreloading
																.setVisibility(View.VISIBLE);
														Talrilia.getInstance()
																.usertimeline(
																		user.getUser_id()
																				+ "",
																		count,
																		p,
																		new Talrilia.StatusesCallback() {
																			@Override
																			public void Loaded(
																					Statuses data) {
																				if (data != null) {
																					if (data.getArticles() != null) {
																						// source is never appended to here; it is only
																						// created if missing, and new rows are added
																						// straight to the layout.
																						if (source == null) {
																							source = new ArrayList<Article>();
																						}
																						ViewGroup.LayoutParams param = new ViewGroup.LayoutParams(
																								ViewGroup.LayoutParams.FILL_PARENT,
																								ViewGroup.LayoutParams.WRAP_CONTENT);
																						for (Article ar : data
																								.getArticles()) {
																							LinearLayout line = new LinearLayout(
																									UserInfoActivity.this);
																							line.setBackgroundResource(R.drawable.line_hh);
																							// The last child is always the "more" row. Divider
																							// goes in just before it, then the article goes at
																							// childCount - 2, in front of that divider: [...,
																							// A1, L1, M] becomes [..., A1, L1, A2, L2, M],
																							// keeping the alternation with "more" last.
																							listlayout
																									.addView(
																											line,
																											listlayout
																													.getChildCount() - 1,
																											param);
																							ArticleItemView articleItemView = createItemView(ar);
																							listlayout
																									.addView(
																											articleItemView,
																											listlayout
																													.getChildCount() - 2,
																											param);
																						}
																						// page advances only when the reply carried an
																						// article list; a null reply keeps page so the same
																						// page is requested on the next tap.
																						page = p;
																					} else {
																						AndroidHelper
																								.showMsg(
																										UserInfoActivity.this,
																										getResources()
																												.getString(
																														R.string.nodata));
																					}
																				}
																				// The "more" label and spinner are restored on every
																				// outcome, including a null reply.
																				mv.moretxt
																						.setVisibility(View.VISIBLE);
																				mv.moreloading
																						.setVisibility(View.GONE);
																			}
																		});
													}
												}
											});
										}
									}
								}
							} else {
								nodata.setVisibility(View.VISIBLE);
								listlayout.setVisibility(View.GONE);
							}
						}
						listloading.setVisibility(View.GONE);
					}
				});
	}

	/**
	 * 创建一个列表项
	 * 
	 * @param article
	 * @return
	 */
	private ArticleItemView createItemView(final Article article) {
		// 列表项容器
		ArticleItemView articleItemView = new ArticleItemView(this);
		// Builds one list row for an article and binds its click, avatar, medal, time, text,
		// counters and forwarded block; setting must already be loaded by loadList.
		articleItemView.setBackgroundResource(R.drawable.listitem_s);
		// The article is kept as the row tag and read back in the click handler, which passes it
		// to the detail screen along with this screen's key.
		articleItemView.setTag(article);
		articleItemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Object obj = view.getTag();
				if (obj != null) {
					Article ar = (Article) obj;
					if (ar != null) {
						Intent intent = new Intent(UserInfoActivity.this,
								ViewActivity.class);
						Bundle b = new Bundle();
						b.putSerializable("key", ar);
						b.putString("from", key);
						intent.putExtras(b);
						startActivity(intent);
					}
				}
			}
		});
		if (article.getUser_name() != null) {
			articleItemView.name.setText(article.getUser_name());
		} else {
			articleItemView.name.setText("");
		}
		// Read mode "3" removes the avatar column; any other mode shows avatars and makes them
		// open the author's profile.
		if (!setting.getReadMode().equals("3")) {
			// Icon tag 0 marks the avatar as not yet loaded and 1 as loaded, set on each path
			// below.
			articleItemView.icon.setTag(0);
			articleItemView.icon.setVisibility(View.GONE);
			// Long.valueOf parses the author id, so a non-numeric id throws NumberFormatException
			// while the row is built.
			final long uid = Long.valueOf(article.getUser_id());
			final int class_id = article.getClass_id();

			articleItemView.icon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(UserInfoActivity.this,
							UserInfoActivity.class);
					Bundle b = new Bundle();
					b.putLong("uid", uid);
					b.putInt("class_id", class_id);
					b.putString("key", "USER");
					intent.putExtras(b);
					startActivity(intent);
				}
			});

			articleItemView.iconloading.setVisibility(View.VISIBLE);
			if (!article.getUser_logo().equals("")) {
				String imgUrl = article.getUser_logo();
				Drawable dr = asyncImageLoader.loadFromCache(imgUrl);
				if (dr == null) {
					// On a cache miss the image is fetched asynchronously; the callback sets the
					// drawable, marks tag 1 and swaps the spinner for the image.
					asyncImageLoader.loadFromNet(imgUrl, -1, articleItemView.icon, articleItemView.iconloading, true, new AsyncImageLoader.ImageLoadingCallback() {
						public void imageLoaded(Drawable imageDrawable, ImageView imageView, View loadingView, String imageUrl) {
							imageView.setImageDrawable(imageDrawable);
							imageView.setTag(1);
							imageView.setVisibility(View.VISIBLE);
							loadingView.setVisibility(View.GONE);
						}
					});
				}
				// A cache hit is shown at once; on a miss dr stays null and the callback above
				// finishes the job.
				if (dr != null) {
					articleItemView.icon.setImageDrawable(dr);
					articleItemView.icon.setVisibility(View.VISIBLE);
					articleItemView.iconloading.setVisibility(View.GONE);
					articleItemView.icon.setTag(1);
				}
			} else {
				// An empty logo URL uses the default icon immediately, so no request is made.
				articleItemView.icon.setImageResource(R.drawable.default_icon);
				articleItemView.icon.setTag(1);
				articleItemView.icon.setVisibility(View.VISIBLE);
				articleItemView.iconloading.setVisibility(View.GONE);
			}
		} else {
			articleItemView.iconlayout.setVisibility(View.GONE);
		}

		// Class ids 1 to 6 map to medal images; other positive ids show the medal view with no new
		// image, and 0 or less hide it.
		if (article.getClass_id() > 0) {
			articleItemView.good.setVisibility(View.VISIBLE);
			if (article.getClass_id() == 1) {
				articleItemView.good.setImageResource(R.drawable.medal1);
			} else if (article.getClass_id() == 2) {
				articleItemView.good.setImageResource(R.drawable.medal2);
			} else if (article.getClass_id() == 3) {
				articleItemView.good.setImageResource(R.drawable.medal3);
			} else if (article.getClass_id() == 4) {
				articleItemView.good.setImageResource(R.drawable.medal4);
			} else if (article.getClass_id() == 5) {
				articleItemView.good.setImageResource(R.drawable.medal5);
			} else if (article.getClass_id() == 6) {
				articleItemView.good.setImageResource(R.drawable.medal6);
			}
		} else {
			articleItemView.good.setVisibility(View.GONE);
		}

		if (article.getTime() != null) {
			articleItemView.time.setText(StringHelper.ConvertTime(article
					.getTime()));
		} else {
			articleItemView.time.setText("");
		}

		// Font size setting "0", "1" or "2" maps to 14, 16 or 18 dip; any other value leaves the
		// view's default size.
		if (setting.getFontSize().equals("0")) {
			articleItemView.text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		} else if (setting.getFontSize().equals("1")) {
			articleItemView.text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		} else if (setting.getFontSize().equals("2")) {
			articleItemView.text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
		}

		articleItemView.text.setText(article.getContent());

		articleItemView.source.setText("来自" + article.getSource());

		articleItemView.forward
				.setText(Integer.toString(article.getForward_count()));
		articleItemView.reply
				.setText(Integer.toString(article.getReplay_count()));
		articleItemView.sclabel.setText(Integer.toString(article
				.getCollect_count()));

		if (article.getUser_id() != null) {
			articleItemView.vip.setVisibility(View.GONE);
		}

		articleItemView.image.setVisibility(View.GONE);
		articleItemView.rimage.setVisibility(View.GONE);
		articleItemView.icon_sign.setVisibility(View.GONE);

		// A non-empty forwarded text shows the forwarded block as "name:content";
		// getForward_content must not return null.
		if (!article.getForward_content().equals("")) {
			articleItemView.rtlayout.setVisibility(View.VISIBLE);

			String uname = "";
			// The forwarded author's name is used only when the forwarded user id is present,
			// otherwise the prefix is empty.
			if (article.getForward_user_id() != null) {
				uname = article.getForward_user_name();
			}

			if (setting.getFontSize().equals("0")) {
				articleItemView.rtext.setTextSize(
						TypedValue.COMPLEX_UNIT_DIP, 14);
			} else if (setting.getFontSize().equals("1")) {
				articleItemView.rtext.setTextSize(
						TypedValue.COMPLEX_UNIT_DIP, 16);
			} else if (setting.getFontSize().equals("2")) {
				articleItemView.rtext.setTextSize(
						TypedValue.COMPLEX_UNIT_DIP, 18);
			}

			articleItemView.rtext.setText(uname + ":"
					+ article.getForward_content());

			// In read mode "1" both forwarded image and spinner end up hidden with the tag set to
			// 1; in other modes only a small sign marks that a forwarded thumbnail exists.
			if (setting.getReadMode().equals("1")) {
				articleItemView.rimage.setTag(0);
				articleItemView.rimageloading.setVisibility(View.VISIBLE);
				article.getForward_photo_thumbnail().equals("");
				articleItemView.rimage.setVisibility(View.GONE);
				articleItemView.rimageloading.setVisibility(View.GONE);
				articleItemView.rimage.setTag(1);
				articleItemView.icon_sign.setVisibility(View.GONE);
			} else {
				articleItemView.rimage.setVisibility(View.GONE);
				if (!article.getForward_photo_thumbnail().equals("")) {
					articleItemView.icon_sign.setVisibility(View.VISIBLE);
				}
			}
		} else {
			// Same rule for the article's own photo: mode "1" hides image and spinner, other modes
			// show the sign only when a thumbnail URL exists.
			if (setting.getReadMode().equals("1")) {
				articleItemView.rtlayout.setVisibility(View.GONE);
				articleItemView.image.setTag(0);
				articleItemView.image.setVisibility(View.GONE);
				articleItemView.imageloading.setVisibility(View.VISIBLE);
				article.getPhoto_thumbnail().equals("");
				articleItemView.image.setVisibility(View.GONE);
				articleItemView.imageloading.setVisibility(View.GONE);
				articleItemView.icon_sign.setVisibility(View.GONE);
				articleItemView.image.setTag(1);
			} else {
				articleItemView.rtlayout.setVisibility(View.GONE);
				if (!article.getPhoto_thumbnail().equals("")) {
					articleItemView.icon_sign.setVisibility(View.VISIBLE);
				}
			}
		}
		return articleItemView;
	}

	/**
	 * Sends result code 5 back to the caller before finishing. After an unfollow the extras hold
	 * "re" plus "del" if still set; otherwise "del" wins over "add", e.g. a follow alone returns
	 * only "add"; with no change no result is set.
	 */
	private void close() {
		if (re) {
			Intent intent = new Intent();
			Bundle b = new Bundle();
			b.putString("re", "re");
			if (del != -1) {
				// The id comes from user, so this path needs a loaded profile.
				b.putLong("del", user.getUser_id());
			}
			intent.putExtras(b);
			setResult(5, intent);
		} else {

			if (del != -1) {
				Intent intent = new Intent();
				Bundle b = new Bundle();
				b.putLong("del", user.getUser_id());
				intent.putExtras(b);
				setResult(5, intent);
			} else if (add != -1) {
				Intent intent = new Intent();
				Bundle b = new Bundle();
				b.putLong("add", user.getUser_id());
				intent.putExtras(b);
				setResult(5, intent);
			}
		}
		finish();
	}

	/**
	 * 关闭当前界面时，重新加载
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Branches on resultCode, not requestCode: 5 with "re" reloads everything, 6 merges
		// profile edits, 8 updates the draft count, 56 adjusts the follow count; 7 and other codes
		// do nothing.
		if (data != null) {
			Bundle b = data.getExtras();

			if (resultCode == 5) {
				if (b.containsKey("re")) {
					String str = b.getString("re");
					if (str.equals("re")) {
						// A full reload: shows the cache again, refetches and rebinds, and for
						// other users reloads page 1 of the list.
						loadUserInfo();
					}
				}
			} else if (resultCode == 6) {
				if (b.containsKey("user")) {
					UserInfo nuser = (UserInfo) b.getSerializable("user");
					// Copies only the editable fields into the shown user, then refreshes name and
					// address the same way setShow builds them.
					user.setCity(nuser.getCity());
					user.setCountry(nuser.getCountry());
					user.setIntro(nuser.getIntro());
					user.setZone(nuser.getZone());
					user.setUser_name(nuser.getUser_name());
					user.setSex(nuser.getSex());

					TextView user_name = (TextView) findViewById(R.id.user_name);
					user_name.setText(user.getUser_name());

					TextView user_addr = (TextView) findViewById(R.id.user_addr);
					String str = user.getZone();
					if (user.getCity() != null && !user.getCity().equals("")) {
						str = str + "," + user.getCity();
					}
					user_addr.setText(str);
				}
			} else if (resultCode == 7) {

			} else if (resultCode == 8) {
				if (b.containsKey("count")) {
					int count = b.getInt("count");
					TextView cgsum = (TextView) findViewById(R.id.cgsum);
					cgsum.setText(count + "");
				}
			} else if (resultCode == 56) {
				if (b.containsKey("change")) {
					int num = b.getInt("change");
					if (num != 0) {
						TextView gztxt = (TextView) findViewById(R.id.gztxt);
						// Applies the delta from the follow list, e.g. a count of 12 and change -2
						// gives 10, saved on user so later deltas add to it.
						final long fcount = user.getFollow_count() + num;
						user.setFollow_count(fcount);
						gztxt.setText(fcount + "");
					}
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 事件处理
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Back is consumed for both key down and key up, and close runs only on key down, so
		// finish is reached once per press.
		int action = event.getAction();
		int keyCode = event.getKeyCode();
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (action == KeyEvent.ACTION_DOWN) {
				close();
			}
			return true;
		default:
			return super.dispatchKeyEvent(event);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Analytics and statistics start here and stop in onPause, with 1 meaning resumed and 0
		// paused.
		MobclickAgent.onResume(this);
		StatInfo.startStat(1, this);
		// Pending counter changes made on other screens are applied only on one's own page, and
		// each is reset to 0 afterwards so it counts once.
		if (isSelf) {
			if (AppVers.getFollowerChange() != 0) {
				if (user != null) {
					TextView gztxt = (TextView) findViewById(R.id.gztxt);
					// E.g. follow count 12 and a pending change of -1 shows 11, and the new total
					// is stored on user.
					final long fcount = user.getFollow_count()
							+ AppVers.getFollowerChange();
					user.setFollow_count(fcount);
					gztxt.setText(fcount + "");
				}
				AppVers.setFollowerChange(0);
			}
			if (AppVers.getRecommendCount() != 0) {
				if (user != null) {
					TextView tbtjtxt = (TextView) findViewById(R.id.tbtjtxt);
					String str = tbtjtxt.getText().toString();
					// Adds the pending delta to the number currently shown, so it relies on that
					// text being a plain integer, as setCount writes it.
					int temp = Integer.parseInt(str)
							+ AppVers.getRecommendCount();
					tbtjtxt.setText(temp + "");
				}
				AppVers.setRecommendCount(0);
			}
			if (AppVers.getArticleChange() != 0) {
				if (user != null) {
					TextView bwtxt = (TextView) findViewById(R.id.bwtxt);
					int temp = Integer.parseInt(bwtxt.getText().toString())
							+ AppVers.getArticleChange();
					bwtxt.setText(temp + "");
				}
				AppVers.setArticleChange(0);
			}
			if (AppVers.getNotSentChange() != 0) {
				// Draft count is recounted from the database rather than adjusted by the delta.
				DataBase db = new DataBase(this);
				if (Talrilia.getInstance().getLogin() != null) {
					List<NotSent> datas = db.getNotSentList(Talrilia.getInstance()
							.getLogin().getUserid()
							+ "");
					TextView cgsum = (TextView) findViewById(R.id.cgsum);
					cgsum.setText(datas.size() + "");
				}
				AppVers.setNotSentChange(0);
			}
		}
	}

	@Override
	public void onPause() {
		// Mirrors onResume, marking the screen as paused for analytics and statistics.
		super.onPause();
		MobclickAgent.onPause(this);
		StatInfo.startStat(0, this);
	}

}
