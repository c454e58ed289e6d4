package com.talrilia.weibo;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talrilia.weibo.log.StatInfo;
import com.umeng.analytics.MobclickAgent;

import soltezo.talrilia.client.Talrilia;
import soltezo.talrilia.helper.AndroidHelper;
import soltezo.talrilia.pojo.GetPwdInfo;

/**
 * LoginActivity's "forgot password": sends the typed user name to getpassword.aspx and shows the
 * reply's message.
 */
public class GetPwdWebActivity extends Activity {
	EditText email;
	Button btn_post;
	ProgressBar post_progress;
	LinearLayout infolayout;
	TextView infotv;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.getpwd);

		email = (EditText) findViewById(R.id.email);
		post_progress = (ProgressBar) findViewById(R.id.post_progress);
		infolayout = (LinearLayout) findViewById(R.id.infolayout);
		infotv = (TextView) findViewById(R.id.infotv);

		Button backbtn = (Button) findViewById(R.id.backbtn);
		backbtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		btn_post = (Button) findViewById(R.id.btn_post);
		btn_post.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String name = email.getText().toString().trim();
				if (name.equals("")) {
					email.setError("请输入用户名");
				} else if (AndroidHelper.checkNetWork(GetPwdWebActivity.this)) {
					btn_post.setEnabled(false);
					post_progress.setVisibility(View.VISIBLE);
					infolayout.setVisibility(View.GONE);
					Talrilia.getInstance().getpassword(name, new Talrilia.GetPwdInfoCallback() {

						@Override
						public void Loaded(GetPwdInfo data) {
							btn_post.setEnabled(true);
							post_progress.setVisibility(View.GONE);
							if (data == null) {
								AndroidHelper.showMsg(GetPwdWebActivity.this, "连接错误请重试！");
							} else {
								String msg = data.getMessage();
								if (msg == null || msg.equals("")) {
									msg = data.getError() == 1 ? "密码已发送到您的注册邮箱，请查收。" : "找回密码失败，请检查用户名。";
								}
								infotv.setText(msg);
								infolayout.setVisibility(View.VISIBLE);
							}
						}
					});
				}
			}
		});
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
