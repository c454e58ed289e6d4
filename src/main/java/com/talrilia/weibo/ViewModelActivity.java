/*
 * Lets the user pick one of three reading modes and marks the chosen row with its check image.
 * onCreate wires the three rows, then shows the mode stored in AppSetting. Each tap updates the
 * marks through setMode, saves the mode to AppSetting and calls AppVers.setRefresh(0).
 */
package com.talrilia.weibo;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.talrilia.weibo.log.StatInfo;
import com.umeng.analytics.MobclickAgent;

import soltezo.talrilia.client.AppVers;
import soltezo.talrilia.config.AppSetting;

/**
 * 阅读模式的设置
 *
 */
public class ViewModelActivity extends Activity{
	private RelativeLayout mode1;
	private ImageView modeselect1;
	private RelativeLayout mode2;
	private ImageView modeselect2;
	private RelativeLayout mode3;
	private ImageView modeselect3;
	private String mode = "";
	AppSetting setting; 
	/**
	 * True only during onCreate, so the first setMode call draws the marks even though mode
	 * already equals the stored value.
	 */
	private Boolean isfirst = true;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.viewmodel);
		setting = AppSetting.getInstance(this);
		Button backbtn = (Button)findViewById(R.id.backbtn);
		backbtn.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {                                      
				ViewModelActivity.this.finish();				
			}
		});
		mode1 = (RelativeLayout)findViewById(R.id.mode1);
		mode1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Tapping the row that is already selected leaves the marks unchanged, but the
				// mode is still saved and setRefresh(0) still runs.
				setMode("1");
				setting.setReadMode("1");
				AppVers.setRefresh(0);
			}
		});
		modeselect1 = (ImageView)findViewById(R.id.modeselect1);

		mode2 = (RelativeLayout)findViewById(R.id.mode2);
		mode2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setMode("2");
				setting.setReadMode("2");
				AppVers.setRefresh(0);
			}
		});
		modeselect2 = (ImageView)findViewById(R.id.modeselect2);
		mode3 = (RelativeLayout)findViewById(R.id.mode3);
		mode3.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setMode("3");
				setting.setReadMode("3");
				AppVers.setRefresh(0);
			}
		});
		modeselect3 = (ImageView)findViewById(R.id.modeselect3);
		// mode is set before the first setMode call, which leaves it unchanged while isfirst is
		// true.
		mode = setting.getReadMode();
		setMode(setting.getReadMode());
		isfirst = false;
	}
	/**
	 * For "1", "2" or "3", shows exactly one check image and hides the other two. Any other value
	 * changes no image but is still stored in mode after onCreate. Once isfirst is false, a call
	 * with the current mode does nothing.
	 */
	private void setMode(String m){
		if (!m.equals(mode) || isfirst){
			if (m.equals("1")){
				modeselect1.setVisibility(View.VISIBLE);
				modeselect2.setVisibility(View.GONE);
				modeselect3.setVisibility(View.GONE);
			}else if (m.equals("2")){
				modeselect1.setVisibility(View.GONE);
				modeselect2.setVisibility(View.VISIBLE);
				modeselect3.setVisibility(View.GONE);
			}else if (m.equals("3")){
				modeselect1.setVisibility(View.GONE);
				modeselect2.setVisibility(View.GONE);
				modeselect3.setVisibility(View.VISIBLE);
			}
			if (!isfirst)
				mode = m;
		} 
	}
	@Override
	@SuppressWarnings("deprecation")
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		StatInfo.startStat(1, this);
	}
	@Override
	@SuppressWarnings("deprecation")
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		StatInfo.startStat(0, this);
	}
}
