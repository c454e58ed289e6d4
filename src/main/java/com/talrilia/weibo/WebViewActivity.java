package com.talrilia.weibo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrilia.weibo.log.StatInfo;
import com.umeng.analytics.MobclickAgent;

/**
 * Shows one web page: the "url" extra, or the "id" query of a talrilia://WebViewActivity/?id=<url>
 * link (with an optional "title" for the bar). WebViewForLonginActivity is the same page with the
 * partner log-in capture added.
 */
public class WebViewActivity extends Activity {
	private WebView web;
	private String url;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview);

		TextView label = (TextView) findViewById(R.id.label);
		web = (WebView) findViewById(R.id.web);
		web.getSettings().setJavaScriptEnabled(true);
		web.getSettings().setSupportZoom(true);
		web.getSettings().setBuiltInZoomControls(true);
		web.setWebViewClient(new WebViewClient() {

			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				((LinearLayout) findViewById(R.id.loadingLayout)).setVisibility(View.VISIBLE);
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				((LinearLayout) findViewById(R.id.loadingLayout)).setVisibility(View.GONE);
				super.onPageFinished(view, url);
			}
		});

		Intent i = getIntent();
		if (i != null) {
			Uri uri = i.getData();
			if (uri != null) {
				url = uri.getQueryParameter("id");
				String title = uri.getQueryParameter("title");
				if (title != null && !title.equals("")) {
					label.setText(title);
				}
			} else {
				Bundle b = i.getExtras();
				if (b != null && b.containsKey("url")) {
					url = b.getString("url");
				}
			}
			if (url != null) {
				if (!url.startsWith("http://") && !url.startsWith("https://")) {
					url = "http://" + url;
				}
				web.loadUrl(url);
			}
		}

		Button backbtn = (Button) findViewById(R.id.backbtn);
		backbtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		Button refreshbtn = (Button) findViewById(R.id.refreshbtn);
		refreshbtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String u = web.getUrl();
				if (u == null)
					u = url;
				if (u != null)
					web.loadUrl(u);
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
