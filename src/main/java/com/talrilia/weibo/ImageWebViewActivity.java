package com.talrilia.weibo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;

import com.talrilia.weibo.log.StatInfo;
import com.umeng.analytics.MobclickAgent;

/**
 * Shows a post's full-size image (the "url" extra) in a zoomable WebView. ViewActivity opens it
 * when no proxy is set; with a proxy it opens ImageViewActivity instead.
 */
public class ImageWebViewActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.imagewebview);

		final LinearLayout loadingLayout = (LinearLayout) findViewById(R.id.loadingLayout);
		WebView web = (WebView) findViewById(R.id.web);
		web.getSettings().setSupportZoom(true);
		web.getSettings().setBuiltInZoomControls(true);
		web.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageFinished(WebView view, String url) {
				loadingLayout.setVisibility(View.GONE);
				super.onPageFinished(view, url);
			}
		});

		Intent i = getIntent();
		if (i != null) {
			Bundle b = i.getExtras();
			if (b != null && b.containsKey("url")) {
				loadingLayout.setVisibility(View.VISIBLE);
				web.loadUrl(b.getString("url"));
			}
		}

		Button returnbtn = (Button) findViewById(R.id.returnbtn);
		returnbtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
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
