package com.talrilia.weibo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import soltezo.talrilia.client.Talrilia;

/**
 * The launcher: restores the saved log-in as HomeActivity does, opens HomeActivity when there
 * is one and LoginActivity when there is none, and finishes.
 */
public class StartActivity extends Activity {

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (Talrilia.getInstance().getLogin(getApplicationContext()) != null) {
			startActivity(new Intent(this, HomeActivity.class));
		} else {
			startActivity(new Intent(this, LoginActivity.class));
		}
		finish();
	}
}
