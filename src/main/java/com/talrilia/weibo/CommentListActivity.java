/*
 * Shows the comment list layout and reports lifecycle events to Umeng and StatInfo; startStat(1)
 * runs in both onCreate and onResume, so a fresh start reports it twice.
 */
package com.talrilia.weibo;

import android.app.Activity;
import android.os.Bundle;

import com.talrilia.weibo.log.StatInfo;
import com.umeng.analytics.MobclickAgent;

public class CommentListActivity extends Activity{
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.commentlist);
		StatInfo.startStat(1,this);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this); 
		StatInfo.startStat(1,this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this); 
		StatInfo.startStat(0,this);
	}
}
