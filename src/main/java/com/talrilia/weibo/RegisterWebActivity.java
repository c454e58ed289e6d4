/*
 * Shows the server's registration page in a WebView, with a loading dialog from creation until the
 * first page finishes or fails. The activity is exposed to page script as "javatojs", so the page
 * can call RegDialog with the new username, which routes the result like the native register
 * screen. Links off the registration host leave the WebView for an external viewer. Cache and
 * cookies are wiped when the activity is destroyed.
 */
package com.talrilia.weibo;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.Toast;

import com.talrilia.weibo.log.StatInfo;
import com.umeng.analytics.MobclickAgent;

import soltezo.talrilia.helper.AndroidHelper;
import soltezo.talrilia.pojo.RegisterInfo;

public class RegisterWebActivity extends Activity
{
	private Button backbtn;
	private WebView webview;
	/**
	 * Caller tag from the "from" extra; "SelfActivity" sends success on to LoginActivity, and any
	 * other value returns a result instead.
	 */
	String from="";
	/**
	 * Set when dialog 0 is built and cleared when it is removed, so closeDialog acts once per
	 * shown dialog even though both page callbacks call it.
	 */
	private boolean isShowProcessDialog=false;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.registerweb);

		Intent startIntent=getIntent();
		if(startIntent!=null){
			Bundle bundle = startIntent.getExtras();
			if(bundle != null) {
				if(bundle.containsKey("from"))
					from=bundle.getString("from");
			}
		}
		
		webview=(WebView)findViewById(R.id.webview);
		
		backbtn = (Button) findViewById(R.id.backbtn);
		backbtn.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				finish();
			}
		});
		// Shown before loading starts so the progress dialog covers the first page load;
		// onCreateDialog sets the flag that closeDialog checks.
		showDialog(0);
		initWebview();
	}
	
	private void initWebview() {
		String customerform="http://reg.register.example/RegWap2012/regforclient.aspx?client=android";
		webview.loadUrl(customerform);
		webview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		webview.getSettings().setJavaScriptEnabled(true);
		webview.getSettings().setSavePassword(false);
		webview.getSettings().setSaveFormData(false);
		// Exposes this activity under the name javatojs, which is how page script reaches
		// RegDialog and closeDialog.
		webview.addJavascriptInterface(this, "javatojs");
		webview.setWebViewClient(new WebViewClient() {
			// URLs on the registration host load inside the WebView, and any other URL goes to an
			// ACTION_VIEW intent whose start failure is ignored. Returning true in both cases
			// means the WebView never follows a link by itself.
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Uri uri = Uri.parse(url);
				if ("reg.register.example".equals(uri.getHost())) {
					view.loadUrl(url);
					return true;
				}
				try {
					startActivity(new Intent(Intent.ACTION_VIEW, uri));
				} catch (Exception e) {
				}
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url)  {
				closeDialog(0);
				super.onPageFinished(view, url);
			}

			// Hides the WebView and shows a toast so the failed page is not left on screen.
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				closeDialog(0);
				webview.setVisibility(View.INVISIBLE);
				Toast.makeText(RegisterWebActivity.this, "抱歉，网络连接错误！ ", Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Called from page script with the new username. The RegisterInfo carries only that username;
	 * routing matches the native screen, with from set to RegisterWebActivity, or result code 12
	 * back to the caller.
	 */
	public void RegDialog(String username) {
		AndroidHelper.showMsg(RegisterWebActivity.this,"注册成功，用户名："+username);

		RegisterInfo data = new RegisterInfo();
		data.setUserName(username);

		if(from.equals("SelfActivity")){
			Intent intent = new Intent(RegisterWebActivity.this,LoginActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("from","RegisterWebActivity");
			bundle.putSerializable("key",data);
			intent.putExtras(bundle);
			startActivity(intent);
		}else{
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putSerializable("key", data);
			intent.putExtras(bundle);
			setResult(12, intent);
		}
		finish();
	}
	
	/**
	 * Only id 0 is handled; removeDialog discards the instance, so a later showDialog(0) builds a
	 * new one through onCreateDialog.
	 */
	public void closeDialog(int id)
	{
		if(isShowProcessDialog && id==0)
		{
			// 关闭加载中的进行loading
			removeDialog(id);	
			isShowProcessDialog=false;	
		}
	}

	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog = null;
		// Returns null while the activity is finishing, so no dialog is attached to a closing
		// window.
		if (isFinishing()) // 如果当前Activity正在结束 则直接返回null
		{
			return dialog;
		}
		switch (id)
		{
			case 0:
				isShowProcessDialog=true;
				dialog=new ProgressDialog(this);
				((ProgressDialog)dialog).setMessage("加载中，请稍候...");
				break;		
			default:
				dialog = super.onCreateDialog(id);
				break;
		}
		return dialog;
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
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

	@Override
	protected void onDestroy() {
		super.onDestroy();

		clearData();
	}

	/**
	 * clearCache(true) also removes disk files. CookieSyncManager.createInstance runs before
	 * CookieManager is used, as older platforms require, and all cookies are then removed. Any
	 * exception is dropped so onDestroy completes.
	 */
	public void clearData() {
		try {
			if (webview != null) {
				webview.clearCache(true);

				CookieSyncManager.createInstance(this);
				CookieManager cookieManager = CookieManager.getInstance();
				cookieManager.removeAllCookie();       //清除Cookie
			}
		} catch (Exception e) {
		}
	}
}
