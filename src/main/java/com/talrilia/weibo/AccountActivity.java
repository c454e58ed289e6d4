/*
 * Lists the saved accounts and lets the user switch to one or delete one. onCreate fills the list
 * through loadUsers from the DataBase, making one CellButton per stored LoginInfo with the
 * LoginInfo as its tag. The cell whose user id matches the current Talrilia login is marked
 * selected. The edit button toggles every cell between edit and normal mode, and the add button
 * closes this screen and opens LoginActivity. Switching or deleting saves the chosen uid to Native
 * storage, updates the Talrilia login and finishes with result code 5. A "key" extra of "newhome"
 * or "login" tells the caller what to show.
 */
package com.talrilia.weibo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.talrilia.weibo.log.StatInfo;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import soltezo.talrilia.client.Talrilia;
import soltezo.talrilia.pojo.LoginInfo;
import soltezo.talrilia.sqlite.DataBase;
import soltezo.talrilia.storage.Native;
import soltezo.talrilia.ui.CellButton;

public class AccountActivity extends Activity {

	/**
	 * Holds the rows shown in the list; a deletion removes the entry here too, so logins.get(0)
	 * picks among the accounts still left.
	 */
	private List<LoginInfo> logins;
	private DataBase db;
	private Native nativeStorage;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account);
		db = new DataBase(this);
		nativeStorage = new Native(this);

		final LinearLayout ulist = (LinearLayout) findViewById(R.id.userlist);
		final LinearLayout addbtn = (LinearLayout) findViewById(R.id.addbtn);

		final Button returnbtn = (Button) findViewById(R.id.returnbtn);
		returnbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		Button editbtn = (Button) findViewById(R.id.editbtn);
		editbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Button editbtn = (Button) v;
				// The button's own label is the mode flag: "编辑" (edit) means normal mode, so the
				// tap enters edit mode and relabels it "完成" (done).
				if (editbtn.getText().toString().equals("编辑")) {
					editbtn.setText("完成");
					int n = ulist.getChildCount();
					for (int i = 0; i < n; i++) {
						// Each child is cast to CellButton; loadUsers adds only CellButtons to
						// this layout.
						CellButton cb = (CellButton) ulist.getChildAt(i);
						if (cb != null) {
							cb.isEdit(true);
						}
					}
					// The add button is hidden while editing and shown again when editing ends.
					addbtn.setVisibility(View.GONE);
				} else {
					editbtn.setText("编辑");
					int n = ulist.getChildCount();
					for (int i = 0; i < n; i++) {
						CellButton cb = (CellButton) ulist.getChildAt(i);
						if (cb != null) {
							cb.isEdit(false);
						}
					}
					addbtn.setVisibility(View.VISIBLE);
				}
			}
		});

		addbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Finishing before starting LoginActivity means going back from the login screen
				// does not return here.
				finish();
				Intent intent = new Intent(AccountActivity.this,LoginActivity.class);
				startActivity(intent);
			}
		});

		loadUsers(ulist);
	}

	@SuppressWarnings("unchecked")
	private void loadUsers(LinearLayout ulist) {
		logins = db.getLoginList();
		for (int i = 0; i < logins.size(); i++) {
			LoginInfo u = logins.get(i);
			// Null entries are skipped. Each cell is compared with the current login by user id,
			// so with no current login no cell's selection is set.
			if (u != null) {
				CellButton cb = buildButton(u.getUsername());
				cb.setTag(u);
				LoginInfo l = Talrilia.getInstance().getLogin(
						getApplicationContext());
				if (l != null && l != null) {
					if (u.getUserid() == l.getUserid()) {
						cb.isSelected(true);
					} else {
						cb.isSelected(false);
					}
				}
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				// Margins are in pixels, so each row sits 15 px below the one before it.
				lp.setMargins(0, 15, 0, 0);
				ulist.addView(cb, lp);
			}
		}
	}

	private CellButton buildButton(String text) {
		CellButton cb = new CellButton(this);
		cb.setText(text);
		cb.setOnButtonClick(new CellButton.OnButtonClick() {
			@Override
			public void OnClick(CellButton cellButton) {
				LoginInfo u = (LoginInfo) cellButton.getTag();
				if (u != null) {
					// Tapping the cell of the account already logged in does nothing; otherwise
					// every cell is cleared, this one is marked, and its id is saved under
					// "user"/"uid".
					boolean bs = false;
					LoginInfo l = Talrilia.getInstance().getLogin(
							getApplicationContext());
					// With no account currently logged in, the tapped account is switched to.
					if (l == null || u.getUserid() != l.getUserid()) {
						bs = true;
					}
					if (bs) {
						LinearLayout ulist = (LinearLayout) findViewById(R.id.userlist);
						int n = ulist.getChildCount();
						for (int i = 0; i < n; i++) {
							CellButton cb = (CellButton) ulist.getChildAt(i);
							if (cb != null) {
								cb.isSelected(false);
							}
						}
						cellButton.isSelected(true);
						nativeStorage.save("user", "uid", Long.toString(u
								.getUserid()));
						Talrilia.getInstance().setLogin(u);

						Intent intent = new Intent();
						Bundle b = new Bundle();
						b.putString("key", "newhome");
						intent.putExtras(b);
						// Result code 5 with key "newhome" gives the caller what it needs to
						// rebuild its view for the new login.
						setResult(5, intent);

						finish();
					}
				}
			}
		});
		cb.setOnDelButtonClick(new CellButton.OnDelButtonClick() {
			@Override
			public void OnClick(CellButton cellButton) {
				final CellButton cb = cellButton;
				AlertDialog.Builder builder = new AlertDialog.Builder(
						AccountActivity.this);
				// The positive button, labelled "取消" (cancel), does nothing; the delete runs from
				// the negative button, labelled "确定" (confirm).
				builder.setMessage("确定要删除此账号吗？");
				builder.setTitle("提示");
				builder.setPositiveButton("取消",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
							}
						});
				builder.setNegativeButton("确定",
						new DialogInterface.OnClickListener() {
							@SuppressWarnings("unchecked")
							public void onClick(DialogInterface dialog,
									int which) {
								LinearLayout ulist = (LinearLayout) findViewById(R.id.userlist);
								ulist.removeView(cb);
								// The LoginInfo is the same object taken from logins in loadUsers,
								// so logins.remove(u) finds it by reference.
								LoginInfo u = (LoginInfo) cb.getTag();
								if (u != null) {
									db.delLogin(String.valueOf(u.getUserid()));
									logins.remove(u);
									boolean bs = false;
									LoginInfo l = Talrilia.getInstance().getLogin(
											getApplicationContext());
									if (l != null
											&& u.getUserid() == l.getUserid()) {
										bs = true;
									}
									if (bs) {
										Talrilia.getInstance().setLogin(null);
									}
									// When accounts remain, the first one becomes the login even
									// if another was logged in before. For example, with A, B and
									// C stored and C logged in, deleting A switches to B. With
									// none left, the caller gets key "login".
									if (logins.size() > 0) {
										LoginInfo login = logins
												.get(0);
										nativeStorage.save("user", "uid", Long
												.toString(login.getUserid()));
										Talrilia.getInstance().setLogin(login);

										Intent intent = new Intent();
										Bundle b = new Bundle();
										b.putString("key", "newhome");
										intent.putExtras(b);
										setResult(5, intent);

										finish();
									} else {
										Intent intent = new Intent();
										Bundle b = new Bundle();
										b.putString("key", "login");
										intent.putExtras(b);
										setResult(5, intent);

										finish();
									}
								}
							}
						});
				AlertDialog dialog = builder.create();
				dialog.show();
			}
		});
		return cb;
	}

	/**
	 * Each resume and pause reports to MobclickAgent and calls StatInfo.startStat, with 1 on
	 * resume and 0 on pause.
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
}
