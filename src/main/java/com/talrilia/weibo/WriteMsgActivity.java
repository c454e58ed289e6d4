/*
 * Runs a compose-private-message screen: onCreate reads the optional extras key, uname, from and
 * msg, prefills the text, and shows the recipient field only when from equals "MessagesActivity";
 * otherwise the recipient is fixed to uname. Each edit of the text goes through setTextNum, which
 * updates the remaining-count label and disables sending past the limit. Tapping an empty
 * recipient field while the form is showing calls query, which fills the shared u_source list from
 * follows and then followers (or from a search), and picking a row writes that name back into the
 * field. Sending calls messageNew, and on success close(true) may hand a result back to the caller
 * before finishing.
 */
package com.talrilia.weibo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.talrilia.weibo.log.StatInfo;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.util.List;

import soltezo.talrilia.adapter.UserAdapater;
import soltezo.talrilia.client.Talrilia;
import soltezo.talrilia.client.Talrilia.ResultCallback;
import soltezo.talrilia.client.Talrilia.UsersCallback;
import soltezo.talrilia.helper.AndroidHelper;
import soltezo.talrilia.pojo.Result;
import soltezo.talrilia.pojo.UserInfo;
import soltezo.talrilia.pojo.Users;

public class WriteMsgActivity extends Activity {
	EditText username;
	EditText text;
	LinearLayout loading;
	ListView list;
	ScrollView scroll;
	/**
	 * Default to empty strings so the equals checks in onCreate, the send listener and close work
	 * when an extra is absent.
	 */
	private String uname = "";
	private String from = "";
	private String msg = "";
	/**
	 * Passed unchanged to every UserAdapater this screen builds.
	 */
	String key = "";
	/**
	 * Page number and page size sent with every follows, followers and searchuser request; the
	 * shown code never changes them.
	 */
	int page = 1;
	int count = 60;
	/**
	 * Shared by the follows and followers callbacks: the first replaces it, the second merges into
	 * it, and the adapter reads the same list.
	 */
	private List<UserInfo> u_source;
	private UserAdapater u_mAdapter;
	/**
	 * Set when a suggestion is picked, so the username watcher can tell a picked name from typed
	 * input.
	 */
	String oldKey = "";

	RelativeLayout userlayout;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recommend);

		Intent i = getIntent();
		if (i != null) {
			Bundle b = i.getExtras();
			if (b != null) {
				if (b.containsKey("key")) {
					this.key = b.getString("key");
				}
				if (b.containsKey("uname")) {
					this.uname = b.getString("uname");
				}
				if (b.containsKey("from")) {
					this.from = b.getString("from");
				}
				if (b.containsKey("msg")) {
					this.msg = b.getString("msg");
				}
			}
		}

		final TextView bartitle = (TextView) findViewById(R.id.bartitle);
		bartitle.setText("写私信");
		final Button confirmbtn = (Button) findViewById(R.id.confirmbtn);
		// Inside onCreate this local shadows the int field count, so the text watcher gets this
		// TextView while query uses the field.
		final TextView count = (TextView) findViewById(R.id.count);
		// Starts at the same 4000 limit that setTextNum counts down from.
		count.setText("4000");
		text = (EditText) findViewById(R.id.text);
		username = (EditText) findViewById(R.id.username);
		Button returnbtn = (Button) findViewById(R.id.returnbtn);
		loading = (LinearLayout) findViewById(R.id.loadingLayout);

		userlayout = (RelativeLayout) findViewById(R.id.userlayout);
		list = (ListView) findViewById(R.id.recommend_view_list);
		scroll = (ScrollView) findViewById(R.id.scroll);
		if (this.msg.equals("")) {

		} else {
			text.setText(msg);
			// Puts the cursor after the prefilled message so typing continues at its end.
			Selection.setSelection(text.getText(), this.msg.length());
		}

		RelativeLayout bar = (RelativeLayout) findViewById(R.id.bar);
		// Tapping the title bar hides the suggestion list and brings the form back.
		bar.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {

				scroll.setVisibility(View.VISIBLE);
				list.setVisibility(View.GONE);
			}
		});

		// A first tap while the list is showing only returns to the form; a tap with the form
		// visible and the field empty loads contacts through query(""); a tap with a name typed
		// just shows the form.
		username.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (username.getText().toString().equals("")) {
					if (scroll.getVisibility() != View.VISIBLE) {
						scroll.setVisibility(View.VISIBLE);
						list.setVisibility(View.GONE);
					} else {
						query("");
					}
				} else {
					scroll.setVisibility(View.VISIBLE);
					list.setVisibility(View.GONE);
				}
			}
		});

		// Only callers passing "MessagesActivity" get a free recipient field; others send to
		// uname, shown in the title.
		if (this.from.equals("MessagesActivity")) {
			userlayout.setVisibility(View.VISIBLE);

		} else {
			bartitle.setText("写给" + this.uname + "的私信");
		}

		returnbtn.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				close(false);
			}
		});

		username.addTextChangedListener(new TextWatcher() {
			private CharSequence temp;

			@Override
			public void afterTextChanged(Editable s) {
				String k = username.getText().toString();
				if (k.equals(oldKey)) {

				} else {
					if (k.equals("")) {


					} else {

					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				temp = s;
			}
		});

		text.addTextChangedListener(new TextWatcher() {
			private CharSequence temp;

			@Override
			public void afterTextChanged(Editable s) {
				// Recomputes the remaining count and the send button state after every edit.
				setTextNum(count, confirmbtn, s.toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				temp = s;
			}
		});
		confirmbtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				final Button btn = (Button) v;
				String u = username.getText().toString();
				String t = text.getText().toString();

				// Empty text is rejected before the network check, so no request is made.
				if (t.equals("")) {
					Toast toast = Toast.makeText(getApplicationContext(),
							"请输入内容", Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
					return;
				}

				// When checkNetWork returns false, this listener does nothing more.
				if (AndroidHelper.checkNetWork(WriteMsgActivity.this)) {

					if (WriteMsgActivity.this.from
							.equals("MessagesActivity")) {
						if (u.equals("")) {
							Toast toast = Toast.makeText(getApplicationContext(),
									"请输入收件人", Toast.LENGTH_SHORT);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
							return;
						}

						// The button stays disabled and the loading view visible until the
						// callback runs, which keeps a second tap from sending twice.
						btn.setEnabled(false);
						loading.setVisibility(View.VISIBLE);
						// In this branch the recipient is whatever the user typed.
						Talrilia.getInstance().messageNew(t, u, new ResultCallback() {

							@Override
							public void Loaded(Result data) {
								// Starts as the failure text; success replaces it and closes, a
								// failed result adds its status code, and a null result shows the
								// senderror string instead.
								String msg = "发送失败，请重试";
								if (data != null) {
									if (data.getIs_success() == 1) {
										msg = "发送成功！";
										AndroidHelper.showMsg(
												WriteMsgActivity.this, msg);
										close(true);
									} else {
										AndroidHelper.showMsg(
												WriteMsgActivity.this, msg,
												data.getStatus_code());
									}
								} else {
									AndroidHelper.showMsg(WriteMsgActivity.this,
											getResources().getString(
													R.string.senderror));
								}

								// Runs for every outcome, including after close(true) has already
								// called finish.
								loading.setVisibility(View.GONE);
								btn.setEnabled(true);
							}

						});
					} else {
						btn.setEnabled(false);
						loading.setVisibility(View.VISIBLE);
						// In this branch the recipient is uname from the extras, not the hidden
						// username field.
						Talrilia.getInstance().messageNew(t, uname, new ResultCallback() {

							@Override
							public void Loaded(Result data) {
								if (data != null) {
									String msg = "发送失败，请重试";
									if (data.getIs_success() == 1) {
										msg = "发送成功";
										AndroidHelper.showMsg(
												WriteMsgActivity.this, msg);
										close(true);
									} else {

										AndroidHelper.showMsg(
												WriteMsgActivity.this, msg,
												data.getStatus_code());
									}
								} else {
									AndroidHelper.showMsg(WriteMsgActivity.this,
											getResources().getString(
													R.string.senderror));
								}

								loading.setVisibility(View.GONE);
								btn.setEnabled(true);
							}

						});
					}

				}

			}
		});
		list.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View view, int arg2,
					long arg3) {
				// Rows are expected to carry their UserInfo as the view tag; oldKey is set before
				// setText so the watcher sees the picked name as unchanged.
				Object tag = view.getTag();
				if (tag != null) {
					UserInfo u = (UserInfo) tag;
					oldKey = u.getUser_name();
					username.setText(u.getUser_name());
					Selection.setSelection(username.getText(), u.getUser_name()
							.length());
				}
				// The list closes even when the row has no tag.
				scroll.setVisibility(View.VISIBLE);
				list.setVisibility(View.GONE);

			}
		});
		list.setOnScrollListener(new OnScrollListener() {
			// An idle list tells the adapter that scrolling has stopped; flings and touch scrolls
			// are ignored.
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case OnScrollListener.SCROLL_STATE_IDLE: {
					if (u_mAdapter != null) {
						u_mAdapter.onStopScroll();
					}
					break;
				}
				case OnScrollListener.SCROLL_STATE_FLING: {
					break;
				}
				case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL: {
					break;
				}
				}
			}

			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Keeps the adapter informed of the visible range on every scroll.
				if (u_mAdapter != null) {
					u_mAdapter.setVisibleItemCount(visibleItemCount);
					u_mAdapter.setFirstVisibleItem(view, firstVisibleItem);
				}

			}
		});

	}

	private void setTextNum(TextView count, Button confirmbtn, String s) {
		int num = 4000;
		try {
			// Remaining characters, counting two GBK bytes as one character
			int number = (int) (num - Math.ceil(s.getBytes("gbk").length / 2.0));
			// Example: "abc" is 3 GBK bytes, ceil(1.5) is 2, so 3998 shows; 8002 ASCII bytes give
			// 4001 and so -1.
			count.setText(number + "");
			// Past the limit the send button is disabled and drawn pale, and the count switches to
			// the count_e colour.
			if (number < 0) {

				confirmbtn.setEnabled(false);
				confirmbtn.setTextColor(Color.rgb(0xFF, 0xBE, 0xBE));
				count.setTextColor(getResources().getColor(R.drawable.count_e));
			} else {

				confirmbtn.setEnabled(true);
				confirmbtn.setTextColor(Color.rgb(0xFF, 0xFF, 0xFF));
				count.setTextColor(getResources().getColor(R.drawable.count_n));
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Clears the old results and notifies the adapter first, so stale rows disappear while the new
	 * request runs; an empty q loads follows then followers, anything else runs a user search.
	 */
	private void query(String q) {
		if (u_source != null) {
			u_source.clear();
		}
		if (u_mAdapter != null) {
			u_mAdapter.notifyDataSetChanged();
		}
		if (q.equals("")) {
			// Requires a logged-in user, since getLogin is dereferenced directly.
			final String uid = Talrilia.getInstance().getLogin().getUserid() + "";
			Talrilia.getInstance().follows(uid, count, page, new UsersCallback() {

				@Override
				public void Loaded(Users data) {
					// Hidden first and shown again only if there are users to list.
					list.setVisibility(View.GONE);
					if (data != null) {
						if (data.getUsers() != null) {

							u_source = data.getUsers();
							if (u_source.size() > 0) {
								u_mAdapter = new UserAdapater(u_source, WriteMsgActivity.this, key, false);
								list.setAdapter(u_mAdapter);
								list.setVisibility(View.VISIBLE);
								scroll.setVisibility(View.GONE);
							} else {

								list.setVisibility(View.GONE);
								scroll.setVisibility(View.VISIBLE);
							}
						} else {

							list.setVisibility(View.GONE);
							scroll.setVisibility(View.VISIBLE);
						}

					} else {
						AndroidHelper.showMsg(
								WriteMsgActivity.this,
								getResources().getString(
										R.string.nonetwork));
					}
					// Followers are requested inside the follows callback whatever it returned, so
					// the two responses are handled in order.
					Talrilia.getInstance().followers(uid, count, page, new UsersCallback() {
						@Override
						public void Loaded(Users data) {
							if (data != null) {
								if (data.getUsers() != null) {
									// b marks that follows left no list, so followers become the
									// whole source and need a fresh adapter.
									boolean b = false;
									if (u_source == null) {
										b = true;
										u_source = data.getUsers();
									} else {
										// Merge followers not already in the list
										for (UserInfo u : data.getUsers()) {
											// Matches on user id. Example: follows with ids 1 and
											// 2 plus followers with ids 2 and 3 give 1, 2, 3, each
											// inner loop scanning the growing list.
											boolean bd = true;
											for (UserInfo uu : u_source) {
												if (uu.getUser_id() == u.getUser_id()) {
													bd = false;
													break;
												}
											}
											if (bd) {
												u_source.add(u);
											}
										}
									}

									if (u_source.size() > 0) {
										// A new adapter is built only when none exists or the list
										// was just replaced; otherwise the existing one is
										// notified of the merged rows.
										if (b || u_mAdapter == null) {
											u_mAdapter = new UserAdapater(u_source, WriteMsgActivity.this, key,false);
											list.setAdapter(u_mAdapter);
										} else {
											u_mAdapter.notifyDataSetChanged();
										}

										list.setVisibility(View.VISIBLE);
										scroll.setVisibility(View.GONE);
									} else {

										list.setVisibility(View.GONE);
										scroll.setVisibility(View.VISIBLE);
									}
								} else {

									list.setVisibility(View.GONE);
									scroll.setVisibility(View.VISIBLE);
								}
							} else {
								AndroidHelper
										.showMsg(
												WriteMsgActivity.this,
												getResources()
														.getString(
																R.string.nonetwork));
							}
						}
					});
				}
			});
		} else {
			// A search replaces the list wholesale with its results; there is no merge.
			Talrilia.getInstance().searchuser(q, count, page, new UsersCallback() {
				@Override
				public void Loaded(Users data) {
					list.setVisibility(View.GONE);
					if (data != null) {
						if (data.getUsers() != null) {

							u_source = data.getUsers();
							if (u_source.size() > 0) {
								u_mAdapter = new UserAdapater(u_source, WriteMsgActivity.this, key, false);
								list.setAdapter(u_mAdapter);
								list.setVisibility(View.VISIBLE);
								scroll.setVisibility(View.GONE);
							} else {

								list.setVisibility(View.GONE);
								scroll.setVisibility(View.VISIBLE);
							}
						} else {

							list.setVisibility(View.GONE);
							scroll.setVisibility(View.VISIBLE);
						}
					} else {
						AndroidHelper.showMsg(WriteMsgActivity.this, getResources().getString(R.string.nonetwork));
					}
				}

			});
		}

	}

	private void close(boolean post) {
		// A result is returned only after a successful send and only to these two callers; result
		// code 5 carries name as uname (not the typed recipient) and desc as the sent text.
		if (post
				&& (this.from.equals("MessagesActivity") || this.from
						.equals("UserSelectQueryActivity"))) {
			Intent intent = new Intent();
			Bundle b = new Bundle();
			b.putString("re", "re");
			b.putString("name", this.uname);
			b.putString("desc", text.getText().toString());
			intent.putExtras(b);
			setResult(5, intent);

		}
		// Reached for every call, so both the return button and a successful send end the screen.
		finish();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Analytics session start paired with onPause, plus StatInfo.startStat with 1 here and 0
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
