/*
 * Presents the app settings and keeps their labels in step with AppSetting. Font, picture and push
 * rows open SettingDetailActivity with a key naming the setting, and a return with result code 1
 * and a "re" extra redraws the labels through initShow. Sound and message rows toggle a check icon
 * in place and store "1" or "0" at once. Clearing the image cache asks for confirmation, then
 * disables its row and shows a loading bar until SDCard reports back.
 */
package com.talrilia.weibo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrilia.weibo.log.StatInfo;
import com.umeng.analytics.MobclickAgent;

import soltezo.talrilia.client.AppVers;
import soltezo.talrilia.config.AppSetting;
import soltezo.talrilia.helper.AndroidHelper;
import soltezo.talrilia.sdcard.SDCard;

public class SettingActivity extends Activity
{
	/**
	 * Shared settings store that initShow reads and the toggles write.
	 */
	AppSetting setting;
	/**
	 * Loading indicator shown only while the cache clear runs.
	 */
	LinearLayout clearloading;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting);

		setting = AppSetting.getInstance(SettingActivity.this);

		clearloading=(LinearLayout)findViewById(R.id.clearloading);
		RelativeLayout fontlayout = (RelativeLayout) findViewById(R.id.fontlayout);
		fontlayout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Bundle bundle = new Bundle();
				bundle.putString("key", "FONT");
				Intent intent = new Intent(SettingActivity.this, SettingDetailActivity.class);
				intent.putExtras(bundle);
				// Every detail screen uses request code 1; onActivityResult does not look at the
				// request code.
				startActivityForResult(intent, 1);
			}
		});
		
		RelativeLayout piclayout = (RelativeLayout) findViewById(R.id.piclayout);
		piclayout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Bundle bundle = new Bundle();
				bundle.putString("key", "PIC");
				Intent intent = new Intent(SettingActivity.this, SettingDetailActivity.class);
				intent.putExtras(bundle);
				startActivityForResult(intent, 1);
			}
		});

		// Declared final so the dialog and the cache callback below can disable and re-enable it.
		final RelativeLayout clearlayout = (RelativeLayout) findViewById(R.id.clearlayout);
		clearlayout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(SettingActivity.this);
                builder.setMessage("确定清除图片缓存吗？");
                builder.setTitle("提示");
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							clearloading.setVisibility(View.VISIBLE);
							// Disabling the row stops another clear from starting until the
							// callback re-enables it.
							clearlayout.setEnabled(false);

							SDCard sd=new SDCard();
							sd.clearCache(new SDCard.BooleanCallBack() {
								@Override
								public void Loaded(Boolean success) {
									// The row and the indicator are restored on both success and
									// failure.
									if(success)
										AndroidHelper.showMsg(SettingActivity.this, "清除成功!");
									else
										AndroidHelper.showMsg(SettingActivity.this, "清除失败!");
									clearlayout.setEnabled(true);
									clearloading.setVisibility(View.GONE);
								}
							});
						}
					});
				builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});
				builder.create().show();
			}
		});

		RelativeLayout soundlayout = (RelativeLayout) findViewById(R.id.soundlayout);
		soundlayout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The icon's visibility is the current state. GONE means off, so a click stores
				// "1" and shows it; otherwise it stores "0" and hides it. initShow sets the icon
				// from the stored value first, so the two agree.
				ImageView soundsel = (ImageView) findViewById(R.id.soundsel);
				if (soundsel.getVisibility() == View.GONE)
				{
					setting.setSoundOpen("1");
					soundsel.setVisibility(View.VISIBLE);
				}
				else
				{
					setting.setSoundOpen("0");
					soundsel.setVisibility(View.GONE);
				}
			}
		});
		
		RelativeLayout noticelayout = (RelativeLayout) findViewById(R.id.noticelayout);
		noticelayout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Bundle bundle = new Bundle();
				bundle.putString("key", "PUSH");
				Intent intent = new Intent(SettingActivity.this, SettingDetailActivity.class);
				intent.putExtras(bundle);
				startActivityForResult(intent, 1);
			}
		});
		
		Button backbtn = (Button) findViewById(R.id.backbtn);
		backbtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});

		RelativeLayout msglayout = (RelativeLayout) findViewById(R.id.msglayout);
		msglayout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				ImageView msgsel = (ImageView) findViewById(R.id.msgsel);
				if (msgsel.getVisibility() == View.GONE)
				{
					setting.setNoticeTime("1");
					msgsel.setVisibility(View.VISIBLE);
				}
				else
				{
					setting.setNoticeTime("0");
					msgsel.setVisibility(View.GONE);
				}
				// Flags a notification change for AppVers in either toggle direction.
				AppVers.setNotificationChange(true);
			}
		});

		initShow();
	}

	/**
	 * Settings are stored as strings and parsed with Integer.valueOf, so a non-numeric value
	 * throws NumberFormatException. Codes outside the listed values leave the layout's default
	 * text or visibility.
	 */
	private void initShow(){
		int fontType = Integer.valueOf(setting.getFontSize());
		TextView fontsize = (TextView) findViewById(R.id.fontsize);
		if (fontType == 0)
			fontsize.setText("小");
		else if (fontType == 1)
			fontsize.setText("中");
		else if (fontType == 2)
			fontsize.setText("大");
		
		int picType = Integer.valueOf(setting.getPicQuality());
		TextView picqa = (TextView) findViewById(R.id.picqa);
		if (picType == 0)
			picqa.setText("低画质");
		else if (picType == 1)
			picqa.setText("普通");
		else if (picType == 2)
			picqa.setText("高清");
		else if (picType == 3)
			picqa.setText("Wi-Fi自动优化");

		int soundType = Integer.valueOf(setting.getSoundOpen());
		ImageView soundsel = (ImageView) findViewById(R.id.soundsel);
		if (soundType == 1)
			soundsel.setVisibility(View.VISIBLE);
		else
			soundsel.setVisibility(View.GONE);

		// Notice time 0 hides the icon, and 1, 2 or 3 all show it; the message toggle itself only
		// writes 0 or 1.
		int noticeTime = Integer.valueOf(setting.getNoticeTime());
		ImageView msgsel = (ImageView) findViewById(R.id.msgsel);
		if (noticeTime == 0)
			msgsel.setVisibility(View.GONE);
		else if (noticeTime == 1)
			msgsel.setVisibility(View.VISIBLE);
		else if (noticeTime == 2)
			msgsel.setVisibility(View.VISIBLE);
		else if (noticeTime == 3)
			msgsel.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Only a non-null result with code 1 whose extras contain "re" redraws the labels; any
		// other return leaves them as they are.
		if (data != null)
		{
			Bundle b = data.getExtras();
			if (resultCode == 1)
			{
				if (b.containsKey("re"))
				{
					initShow();
				}
			}
		}
	}
	@Override
	public void onResume()
	{
		super.onResume();
		// Resumes analytics session tracking and passes 1 to StatInfo here, with 0 in onPause.
		MobclickAgent.onResume(this);
		StatInfo.startStat(1,this);
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		MobclickAgent.onPause(this);
		StatInfo.startStat(0,this);
	}	
}
