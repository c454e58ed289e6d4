package com.talrilia.weibo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.talrilia.weibo.log.StatInfo;
import com.umeng.analytics.MobclickAgent;

import soltezo.talrilia.client.AppVers;
import soltezo.talrilia.client.Talrilia;
import soltezo.talrilia.client.TalriliaStock;
import soltezo.talrilia.helper.AndroidHelper;

/**
 * Tab 5 of HomeActivity: settings, account management, saved accounts, reading mode, square,
 * official posts, feedback, rating and the version. It receives the result 5 {key=newhome|login}
 * of the two account screens.
 */
public class MoreActivity extends Activity {
	/**
	 * 官方微博的用户id
	 */
	private static final long TALRILIA_UID = 10000;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more);

		Button setbtn = (Button) findViewById(R.id.setbtn);
		setbtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(MoreActivity.this, SettingActivity.class));
			}
		});

		// 账号管理
		RelativeLayout zhgllayout = (RelativeLayout) findViewById(R.id.zhgllayout);
		zhgllayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(MoreActivity.this, AccountSetActivity.class), 5);
			}
		});

		// 切换账号
		RelativeLayout tczhlayout = (RelativeLayout) findViewById(R.id.tczhlayout);
		tczhlayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(MoreActivity.this, AccountActivity.class), 5);
			}
		});

		// 阅读模式
		RelativeLayout ydlayout = (RelativeLayout) findViewById(R.id.ydlayout);
		ydlayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(MoreActivity.this, ViewModelActivity.class));
			}
		});

		// 广场
		RelativeLayout gclayout = (RelativeLayout) findViewById(R.id.gclayout);
		gclayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(MoreActivity.this, SquareActivity.class));
			}
		});

		// 官方微博
		RelativeLayout gfwblayout = (RelativeLayout) findViewById(R.id.gfwblayout);
		gfwblayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Bundle b = new Bundle();
				b.putString("key", "TALRILIA");
				b.putLong("uid", TALRILIA_UID);
				b.putBoolean("close", true);
				Intent intent = new Intent(MoreActivity.this, SelfActivity.class);
				intent.putExtras(b);
				startActivity(intent);
			}
		});

		// 意见反馈
		RelativeLayout yjfklayout = (RelativeLayout) findViewById(R.id.yjfklayout);
		yjfklayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Bundle b = new Bundle();
				b.putInt("key", 2);
				Intent intent = new Intent(MoreActivity.this, WriteActivity.class);
				intent.putExtras(b);
				startActivity(intent);
			}
		});

		// 给我评分
		RelativeLayout gwpflayout = (RelativeLayout) findViewById(R.id.gwpflayout);
		gwpflayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					Intent intent = new Intent("android.intent.action.VIEW");
					intent.setData(Uri.parse("market://details?id=soltezo.talrilia.com"));
					startActivity(intent);
				} catch (Exception e) {
					Bundle b = new Bundle();
					b.putString("url", "http://zhushou.360.cn/detail/index/soft_id/19737");
					Intent intent = new Intent(MoreActivity.this, WebViewActivity.class);
					intent.putExtras(b);
					startActivity(intent);
				}
			}
		});

		// 关于
		RelativeLayout aboutlayout = (RelativeLayout) findViewById(R.id.aboutlayout);
		aboutlayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(MoreActivity.this);
				builder.setTitle("关于");
				builder.setMessage("当前版本：" + AndroidHelper.getCurrentVersion(MoreActivity.this));
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
				builder.create().show();
			}
		});
	}

	/**
	 * AccountActivity and AccountSetActivity answer 5 with key "newhome" (another saved account
	 * is now the login: HomeActivity starts again for it) or "login" (no account is left: back to
	 * LoginActivity). Either way the stock client and codes of the old account are dropped.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (data != null && resultCode == 5) {
			Bundle b = data.getExtras();
			if (b != null && b.containsKey("key")) {
				String key = b.getString("key");
				Intent intent = null;
				if (key.equals("newhome")) {
					intent = new Intent(MoreActivity.this, HomeActivity.class);
				} else if (key.equals("login")) {
					intent = new Intent(MoreActivity.this, LoginActivity.class);
				}
				if (intent != null) {
					Talrilia.clearStockCode();
					TalriliaStock.clearInstance();
					startActivity(intent);
					if (AppVers.getHomeActivity() != null) {
						AppVers.getHomeActivity().finish();
					}
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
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
