/*
 * Shows the static test layout and reports each resume and pause to MobclickAgent and StatInfo; it
 * has no other behavior.
 */
package com.talrilia.weibo;

import android.app.Activity;
import android.os.Bundle;

import com.talrilia.weibo.log.StatInfo;
import com.umeng.analytics.MobclickAgent;

public class QueryActivity extends Activity {

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.test);
        
	}
	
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
