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

public class WebViewForLonginActivity extends Activity {
	private WebView web;
	private String url;

	private TextView label;
	String uname="";
	String upwd="";

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview);
		setProgress(100);

		label = (TextView) findViewById(R.id.label);
		
		
		label.setText("合作账号登录");

		web = (WebView) findViewById(R.id.web);

		Intent i = getIntent();
		if (i != null) {
			Uri uri = i.getData();
			if (uri != null) {
				url = uri.getQueryParameter("id");
				if (!url.startsWith("http://")) {
					url = "http://" + url;				
				}
				showWeb(url);
			} else {
				Bundle b = i.getExtras();
				if (b != null) {
					if (b.containsKey("url")) {
						url = b.getString("url");
						if (!url.startsWith("http://")) {
							url = "http://" + url;
						}
						showWeb(url);
					}
				}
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
				String u=web.getUrl();
				if(u==null)
					u=url;
				showWeb(u);
			}
		});

	}
	
	
	private void showWeb(String url){
	
		web.getSettings().setJavaScriptEnabled(true);
		web.getSettings().setSupportZoom(true);
		web.getSettings().setBuiltInZoomControls(true);
		web.addJavascriptInterface(new JavaScriptInterface(), "Methods");

		// Set a custom web view client
		web.setWebViewClient(new WebViewClient() {

			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				((LinearLayout) findViewById(R.id.loadingLayout)).setVisibility(View.VISIBLE);
				
				super.onPageStarted(view, url, favicon);
				view.loadUrl("javascript:window.Methods.getUserAndPwd(document.getElementById('TextBoxUserName').value,document.getElementById('TextBoxPassword').value,document.getElementById('TextBoxUserNameMsn').value,document.getElementById('TextBoxPasswordMsn').value);");
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				((LinearLayout) findViewById(R.id.loadingLayout)).setVisibility(View.GONE);
				super.onPageFinished(view, url);
				view.loadUrl("javascript:window.Methods.getCookie(document.cookie);");
			}

			
		});
		web.loadUrl(url);

	}
	
	
	private void close(String token){
		Intent intent = new Intent();
		Bundle b = new Bundle();
		b.putString("token", token);		
		b.putString("user", uname);	
		b.putString("pwd", upwd);	
		intent.putExtras(b);
		setResult(5, intent);
		finish();
	}
	class JavaScriptInterface {

		public void getUserAndPwd(String user,String pwd,String userSINA,String pwdSINA) {
			if(!user.equals("")&&!pwd.equals("")){
				uname=user;
				upwd=pwd;
			}else{
				if(!pwdSINA.equals("")&&!userSINA.equals("")){
					uname=userSINA;
					upwd=pwdSINA;
				}
			}
		}
		public void getCookie(String cookie) {
			if(cookie.contains("userToken=")){
				String []temps=cookie.split("userToken=");
				if(temps.length==2){
					String token=temps[1];
					int p=token.indexOf(";");
					if(p > 0)
						token=token.substring(0,p);
					if(!token.equals("")){
						close(token);
					}
				}
			}
		}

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
