package com.talrilia.weibo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrilia.weibo.log.StatInfo;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import soltezo.talrilia.client.Talrilia;
import soltezo.talrilia.helper.AndroidHelper;
import soltezo.talrilia.http.AsyncImageLoader;
import soltezo.talrilia.pojo.LoginInfo;
import soltezo.talrilia.pojo.ModifyLogoResult;
import soltezo.talrilia.pojo.Result;
import soltezo.talrilia.pojo.ReturnInfo;
import soltezo.talrilia.pojo.UserInfo;
import soltezo.talrilia.sqlite.DataBase;

/**
 * Edits the signed-in user's profile, the UserInfo of the "key" extra: avatar, sex, nickname,
 * intro, location and password. Nickname, intro, location and password are typed on a second
 * page (layout edituserinput) that shows only the fields of the row tapped. Back returns result
 * 6 with the updated UserInfo under "user".
 */
public class EditUserInfoActivity extends Activity {
	/**
	 * 输入页的内容：-1 资料页，0 昵称，1 简介，2 所在地，3 密码
	 */
	private int mode = -1;
	private UserInfo user;
	private View infoView;
	private View inputView;
	TextView nic, jianj, suozd, inputTitle;
	ImageView user_icon, malesel, femalesel;
	Button upbtn, okbtn;
	LinearLayout uploadingLayout;
	EditText new_nic, new_desc, old_password, new_password, new2_password;
	TextView guoj, chengs, qux;
	View[][] parts;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent i = getIntent();
		if (i != null) {
			Bundle b = i.getExtras();
			if (b != null && b.containsKey("key")) {
				user = (UserInfo) b.getSerializable("key");
			}
		}
		infoView = View.inflate(this, R.layout.edituserinfo, null);
		inputView = View.inflate(this, R.layout.edituserinput, null);

		nic = (TextView) infoView.findViewById(R.id.nic);
		jianj = (TextView) infoView.findViewById(R.id.jianj);
		suozd = (TextView) infoView.findViewById(R.id.suozd);
		malesel = (ImageView) infoView.findViewById(R.id.malesel);
		femalesel = (ImageView) infoView.findViewById(R.id.femalesel);
		uploadingLayout = (LinearLayout) infoView.findViewById(R.id.uploadingLayout);

		((Button) infoView.findViewById(R.id.backbtn)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				close();
			}
		});

		// 头像
		user_icon = (ImageView) infoView.findViewById(R.id.user_icon);
		String logo = user.getUser_logo();
		if (logo != null && !logo.equals("")) {
			Drawable dr = new AsyncImageLoader(this).loadDrawable(logo, -1, user_icon, true, new AsyncImageLoader.ImageCallback() {

				@Override
				public void imageLoaded(Drawable imageDrawable, ImageView imageView, String imageUrl) {
					imageView.setImageDrawable(imageDrawable);
				}
			});
			if (dr != null) {
				user_icon.setImageDrawable(dr);
			}
		}
		upbtn = (Button) infoView.findViewById(R.id.upbtn);
		upbtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent getImage = new Intent(Intent.ACTION_GET_CONTENT);
				getImage.addCategory(Intent.CATEGORY_OPENABLE);
				getImage.setType("image/*");
				startActivityForResult(getImage, 0);
			}
		});

		// 性别：1 男，2 女
		((RelativeLayout) infoView.findViewById(R.id.malelayout)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (user.getSex() != 1)
					setting(null, null, null, 1, null, null);
			}
		});
		((RelativeLayout) infoView.findViewById(R.id.femalelayout)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (user.getSex() != 2)
					setting(null, null, null, 2, null, null);
			}
		});

		((RelativeLayout) infoView.findViewById(R.id.niclayout)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				new_nic.setText(user.getUser_name());
				showInput(0, "修改昵称");
			}
		});
		((RelativeLayout) infoView.findViewById(R.id.desclayout)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				new_desc.setText(user.getIntro());
				showInput(1, "修改简介");
			}
		});
		((RelativeLayout) infoView.findViewById(R.id.citylayout)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				guoj.setText(user.getCountry());
				chengs.setText(user.getZone());
				qux.setText(user.getCity());
				showInput(2, "修改所在地");
			}
		});
		((RelativeLayout) infoView.findViewById(R.id.pwdlayout)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				old_password.setText("");
				new_password.setText("");
				new2_password.setText("");
				showInput(3, "修改密码");
			}
		});

		initInput();
		showInfo();
	}

	private void initInput() {
		inputTitle = (TextView) inputView.findViewById(R.id.bartitle);
		new_nic = (EditText) inputView.findViewById(R.id.new_nic);
		new_desc = (EditText) inputView.findViewById(R.id.new_desc);
		guoj = (TextView) inputView.findViewById(R.id.guoj);
		chengs = (TextView) inputView.findViewById(R.id.chengs);
		qux = (TextView) inputView.findViewById(R.id.qux);
		old_password = (EditText) inputView.findViewById(R.id.old_password);
		new_password = (EditText) inputView.findViewById(R.id.new_password);
		new2_password = (EditText) inputView.findViewById(R.id.new2_password);
		Button nic_del = (Button) inputView.findViewById(R.id.nic_del);
		Button desc_del = (Button) inputView.findViewById(R.id.desc_del);
		RelativeLayout guojlayout = (RelativeLayout) inputView.findViewById(R.id.guojlayout);
		RelativeLayout chengslayout = (RelativeLayout) inputView.findViewById(R.id.chengslayout);
		RelativeLayout quxlayout = (RelativeLayout) inputView.findViewById(R.id.quxlayout);
		// The views of each mode; showInput shows those of one mode only.
		parts = new View[][] { { new_nic, nic_del }, { new_desc, desc_del }, { guojlayout, chengslayout, quxlayout },
				{ old_password, new_password, new2_password } };

		((Button) inputView.findViewById(R.id.backbtn)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showInfo();
			}
		});
		nic_del.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				new_nic.setText("");
			}
		});
		desc_del.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				new_desc.setText("");
			}
		});

		guojlayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				selectCity("GUOJ", "", "");
			}
		});
		chengslayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (guoj.getText().toString().equals(""))
					AndroidHelper.showMsg(EditUserInfoActivity.this, "请先选择国家");
				else
					selectCity("CHENGS", guoj.getText().toString(), "");
			}
		});
		quxlayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (chengs.getText().toString().equals(""))
					AndroidHelper.showMsg(EditUserInfoActivity.this, "请先选择省市");
				else
					selectCity("QUX", guoj.getText().toString(), chengs.getText().toString());
			}
		});

		okbtn = (Button) inputView.findViewById(R.id.okbtn);
		okbtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!AndroidHelper.checkNetWork(EditUserInfoActivity.this))
					return;
				if (mode == 0) {
					String s = new_nic.getText().toString().trim();
					if (s.equals(""))
						new_nic.setError("昵称不能为空");
					else
						setting(null, null, null, -1, null, s);
				} else if (mode == 1) {
					setting(null, null, null, -1, new_desc.getText().toString().trim(), null);
				} else if (mode == 2) {
					if (guoj.getText().toString().equals(""))
						AndroidHelper.showMsg(EditUserInfoActivity.this, "请选择国家");
					else
						setting(guoj.getText().toString(), chengs.getText().toString(), qux.getText().toString(), -1, null, null);
				} else if (mode == 3) {
					modifyPassword();
				}
			}
		});
	}

	private void selectCity(String key, String name, String other) {
		Bundle b = new Bundle();
		b.putString("key", key);
		b.putString("name", name);
		b.putString("other", other);
		Intent intent = new Intent(EditUserInfoActivity.this, CitySelectActivity.class);
		intent.putExtras(b);
		startActivityForResult(intent, 8);
	}

	private void showInput(int m, String title) {
		mode = m;
		for (int i = 0; i < parts.length; i++) {
			for (View v : parts[i]) {
				v.setVisibility(i == m ? View.VISIBLE : View.GONE);
			}
		}
		inputTitle.setText(title);
		okbtn.setEnabled(true);
		setContentView(inputView);
	}

	private void showInfo() {
		mode = -1;
		nic.setText(user.getUser_name());
		jianj.setText(user.getIntro());
		String str = user.getZone();
		if (user.getCity() != null && !user.getCity().equals("")) {
			str = str + "," + user.getCity();
		}
		suozd.setText(str);
		malesel.setVisibility(user.getSex() == 1 ? View.VISIBLE : View.GONE);
		femalesel.setVisibility(user.getSex() == 2 ? View.VISIBLE : View.GONE);
		setContentView(infoView);
	}

	/**
	 * Sends setting.xml: the nickname alone when one is given, otherwise the non-null fields (sex
	 * -1 = unchanged). On success the same fields are copied into user.
	 */
	private void setting(final String country, final String province, final String city, final int sex,
			final String intro, final String nickname) {
		okbtn.setEnabled(false);
		Talrilia.getInstance().setting(country, province, city, sex, intro, null, null, nickname, nickname != null,
				new Talrilia.ResultCallback() {

					@Override
					public void Loaded(Result data) {
						okbtn.setEnabled(true);
						if (data == null) {
							AndroidHelper.showMsg(EditUserInfoActivity.this, "连接错误请重试！");
						} else if (data.getIs_success() != 1) {
							AndroidHelper.showMsg(EditUserInfoActivity.this, "修改失败，请重试！");
						} else {
							if (nickname != null)
								user.setUser_name(nickname);
							if (intro != null)
								user.setIntro(intro);
							if (country != null) {
								user.setCountry(country);
								user.setZone(province);
								user.setCity(city);
							}
							if (sex != -1)
								user.setSex(sex);
							AndroidHelper.showMsg(EditUserInfoActivity.this, "修改成功");
							showInfo();
						}
					}
				});
	}

	private void modifyPassword() {
		String oldpwd = old_password.getText().toString();
		final String newpwd = new_password.getText().toString();
		if (oldpwd.equals("")) {
			old_password.setError("请输入当前密码");
		} else if (newpwd.equals("")) {
			new_password.setError("请输入新密码");
		} else if (!newpwd.equals(new2_password.getText().toString())) {
			new2_password.setError("两次输入的新密码不一致");
		} else {
			okbtn.setEnabled(false);
			final LoginInfo login = Talrilia.getInstance().getLogin();
			Talrilia.getInstance().modifypassword(login.getCookie(), oldpwd, newpwd, new Talrilia.ReturnInfoCallback() {

				@Override
				public void Loaded(ReturnInfo data) {
					okbtn.setEnabled(true);
					if (data == null) {
						AndroidHelper.showMsg(EditUserInfoActivity.this, "连接错误请重试！");
					} else if (data.getError() != 1) {
						AndroidHelper.showMsg(EditUserInfoActivity.this, "修改失败，请检查当前密码！");
					} else {
						// The saved account and the client log in again with the new password.
						Talrilia.getInstance().setLoginPwd(newpwd);
						new DataBase(EditUserInfoActivity.this).updateLoginPwd(login.getUsername(), newpwd);
						AndroidHelper.showMsg(EditUserInfoActivity.this, "密码修改成功");
						showInfo();
					}
				}
			});
		}
	}

	/**
	 * Uploads the picked picture, made at most 180 px wide, as the new avatar.
	 */
	private void uploadLogo(Uri uri) {
		Bitmap bmp = null;
		try {
			InputStream input = getContentResolver().openInputStream(uri);
			bmp = BitmapFactory.decodeStream(input);
			input.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (bmp == null) {
			AndroidHelper.showMsg(this, "无法读取该图片");
			return;
		}
		if (bmp.getWidth() > 180) {
			bmp = Bitmap.createScaledBitmap(bmp, 180, bmp.getHeight() * 180 / bmp.getWidth(), false);
		}
		final Bitmap logo = bmp;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		logo.compress(Bitmap.CompressFormat.JPEG, 90, out);
		upbtn.setEnabled(false);
		uploadingLayout.setVisibility(View.VISIBLE);
		Talrilia.getInstance().modifylogo(Talrilia.getInstance().getLogin().getCookie(), out.toByteArray(),
				new Talrilia.ModifyLogoResultCallback() {

					@Override
					public void Loaded(ModifyLogoResult data) {
						upbtn.setEnabled(true);
						uploadingLayout.setVisibility(View.GONE);
						if (data != null && data.getSuccess() == 1) {
							user_icon.setImageBitmap(logo);
							if (data.getLogourl() != null && !data.getLogourl().equals(""))
								user.setUser_logo(data.getLogourl());
							AndroidHelper.showMsg(EditUserInfoActivity.this, "头像修改成功");
						} else if (data != null && data.getAlert() != null && !data.getAlert().equals("")) {
							AndroidHelper.showMsg(EditUserInfoActivity.this, data.getAlert());
						} else {
							AndroidHelper.showMsg(EditUserInfoActivity.this, "头像上传失败，请重试！");
						}
					}
				});
	}

	private void close() {
		Intent intent = new Intent();
		Bundle b = new Bundle();
		b.putSerializable("user", user);
		intent.putExtras(b);
		setResult(6, intent);
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 0) {
			if (resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
				if (AndroidHelper.checkNetWork(this))
					uploadLogo(data.getData());
			}
		} else if (data != null && resultCode == 8) {
			// CitySelectActivity: key is the level picked, sel the name; a new country or province
			// clears the levels under it.
			Bundle b = data.getExtras();
			String key = b.getString("key");
			String sel = b.getString("sel");
			if ("GUOJ".equals(key)) {
				guoj.setText(sel);
				chengs.setText("");
				qux.setText("");
			} else if ("CHENGS".equals(key)) {
				chengs.setText(sel);
				qux.setText("");
			} else if ("QUX".equals(key)) {
				qux.setText(sel);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mode != -1)
				showInfo();
			else
				close();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onResume() {
		super.onResume();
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
