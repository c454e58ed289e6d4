/*
 * Collects username, password, confirmation, mobile number and email for a new account. Each field
 * is checked when it loses focus, and all are checked again in a fixed order when the submit
 * button is pressed. The focus checks only flag a non-empty field that fails, while the submit
 * check also rejects empty fields and stops at the first failure. A passing form is sent through
 * TalriliaStock.register. Its callback either passes the returned RegisterInfo on or back to the
 * caller, as the from extra decides, or shows an error and re-enables the form.
 */
package com.talrilia.weibo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.talrilia.weibo.log.StatInfo;
import com.umeng.analytics.MobclickAgent;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import soltezo.talrilia.client.TalriliaStock;
import soltezo.talrilia.helper.AndroidHelper;
import soltezo.talrilia.pojo.RegisterInfo;

public class RegisterActivity extends Activity
{
	/**
	 * Non-null only while a register request is pending; the submit handler will not send again
	 * until the callback sets it back to null.
	 */
	TalriliaStock talriliaStock;
	private EditText email;
	private EditText mobile;
	private EditText username;
	private EditText password;
	private EditText password2;
	private Button backbtn;
	private Button btn_post;
	private ProgressBar post_progress;
	/**
	 * Caller tag taken from the start intent's "from" extra; it stays empty when absent, so a
	 * successful registration takes the setResult branch.
	 */
	String from="";

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register);

		Intent startIntent=getIntent();
		if(startIntent!=null){
			Bundle bundle = startIntent.getExtras();
			if(bundle != null) {
				if(bundle.containsKey("from"))
					from=bundle.getString("from");
			}
		}

		email = (EditText) findViewById(R.id.email);
		mobile = (EditText) findViewById(R.id.mobile);
		username = (EditText) findViewById(R.id.username);
		password = (EditText) findViewById(R.id.password);
		password2 = (EditText) findViewById(R.id.password2);
		post_progress=(ProgressBar)findViewById(R.id.post_progress);
		backbtn = (Button) findViewById(R.id.backbtn);
		btn_post = (Button) findViewById(R.id.btn_post);

		username.setOnFocusChangeListener(new View.OnFocusChangeListener()
		{
			@Override
			public void onFocusChange(View v, boolean hasFocus)
			{
				// Validation runs only when focus leaves the field; an empty field is not flagged
				// here and is left to the submit check.
				if (!hasFocus)
				{
					String usernameVal = username.getText().toString();
					if (!usernameVal.equals(""))
					{
						// One leading character from the CJK ranges, a space or an ASCII letter,
						// then 2 to 11 word characters, so 3 to 12 in all: "ab1" passes, "1ab"
						// fails on its first character.
						String strPattern = "^[\\u4E00-\\u9FA5\\uF900-\\uFA2D a-z A-Z]{1}[\\w]{2,11}$";
						if (!test(strPattern, usernameVal))
						{
							username.setError("用户名格式不正确！");
						}
					}
				}
			}
		});
		
		password.setOnFocusChangeListener(new View.OnFocusChangeListener()
		{
			@Override
			public void onFocusChange(View v, boolean hasFocus)
			{
				if (!hasFocus)
				{
					String passwordVal = password.getText().toString();
					if (!passwordVal.equals(""))
					{
						// Only the length is tested on focus loss: 6 to 20 characters inclusive.
						if (passwordVal.length() < 6 || passwordVal.length() > 20)
						{
							password.setError("密码格式不正确！");
						}
					}
				}
			}
		});
		
		password2.setOnFocusChangeListener(new View.OnFocusChangeListener()
		{
			@Override
			public void onFocusChange(View v, boolean hasFocus)
			{
				if (!hasFocus)
				{
					// Reads the first password at the moment focus leaves this field; the submit
					// handler compares the two again.
					String passwordVal = password.getText().toString();
					String passwordVal2 = password2.getText().toString();
					if (!passwordVal2.equals(""))
					{
						if (!passwordVal.equals(passwordVal2))
						{
							password2.setError("确认密码不正确！");
						}
					}
				}
			}
		});

		mobile.setOnFocusChangeListener(new View.OnFocusChangeListener()
		{
			@Override
			public void onFocusChange(View v, boolean hasFocus)
			{
				if (!hasFocus)
				{
					String mobileVal = mobile.getText().toString();
					if (!mobileVal.equals(""))
					{
						// Eleven digits in all: "13812345678" matches, while "15412345678" and
						// "18112345678" do not, because a 4 after 15 and a 1 after 18 are
						// excluded.
						String strPattern = "^((13[0-9])|(15[^4,\\D])|(18[0,2-9]))\\d{8}$";
						if (!test(strPattern, mobileVal))
						{
							mobile.setError("手机号码格式不正确！");
						}
					}
				}
			}
		});
		
		email.setOnFocusChangeListener(new View.OnFocusChangeListener()
		{
			@Override
			public void onFocusChange(View v, boolean hasFocus)
			{
				if (!hasFocus)
				{
					String emailVal = email.getText().toString();
					if (!emailVal.equals(""))
					{
						String strPattern="\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*";
						if (!test(strPattern, emailVal))
						{
							email.setError("Email格式不正确！");
						}
					}
				}
			}
		});

		backbtn.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				finish();
			}
		});

		btn_post.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Fields are checked in the order username, password, confirmation, mobile, email.
				// Each later block runs only while ok is still true, so one click flags at most
				// the first bad field.
				Boolean ok = true;
				String emailVal = email.getText().toString();
				String mobileVal = mobile.getText().toString();
				String usernameVal = username.getText().toString();
				String passwordVal = password.getText().toString();

				
				if (!usernameVal.equals("")) { 
					String strPattern = "^[\\u4E00-\\u9FA5\\uF900-\\uFA2D a-z A-Z]{1}[\\w]{2,11}$";
					if (!test(strPattern, usernameVal)) {
						username.setError("用户名格式不正确！");
						ok = false;
					}
				}
				else {
					username.setError("用户名不能为空！");
					ok =false;
				}

				if (ok) {
					if (passwordVal.equals("")) {
						password.setError("密码不能为空！");
						ok = false;
					} else {
						// On submit the accepted length is 4 to 20 characters.
						if(passwordVal.length()<4||passwordVal.length()>20){
							password.setError("密码长度必须为4-20个字符！");
							ok = false;
						} else{
							// result becomes true once a digit is seen and the whole password also
							// holds an ASCII letter. "abc123" sets it at index 3, while "123456"
							// or "abcdef" leave it false.
							boolean result = false;
							for (int i = 0; i <passwordVal.length(); i++) {
								if (Character.isDigit(passwordVal.charAt(i))) {
									Pattern p = Pattern.compile("(?i)[a-z]");
									Matcher m = p.matcher(passwordVal);
									if (m.find()) {
										result = true;
										break;
									}
								}
							}
							if (!result) {
								password.setError("密码必须数字和字母组成！");
								ok = false;
							} 
						}
					}
				}				
				
				if(ok){
					String passwordVal2 = password2.getText().toString();
					// An empty confirmation fails here as well, because the password reaching this
					// point is already known to be non-empty.
					if(!passwordVal.equals(passwordVal2)){
						password2.setError("确认密码不正确！");
						ok = false;
					}
				}
				if (ok) {
					if (!mobileVal.equals("")) { 
						String strPattern = "^((13[0-9])|(15[^4,\\D])|(18[0,2-9]))\\d{8}$";
						if (!test(strPattern, mobileVal))
						{
							mobile.setError("手机号码格式不正确！");
							ok = false;
						}
					}else {
						mobile.setError("手机号码不能为空！");
						ok =false;
					}
					
				}

				if(ok){
					if (!emailVal.equals("")) { 
						String strPattern="\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*";
						if (!test(strPattern, emailVal))
						{
							email.setError("Email格式不正确！");
							ok = false;
						}
					}else {
						email.setError("Email不能为空！");
						ok =false;
					}
				}

				// The null check blocks a second request while one is pending; when checkNetWork
				// returns false, this click does nothing further.
				if(ok && talriliaStock==null){
					if(AndroidHelper.checkNetWork(RegisterActivity.this)){
						// The button stays disabled and the progress bar visible until the
						// callback restores both.
						btn_post.setEnabled(false);
						post_progress.setVisibility(View.VISIBLE);
						String cookie = "";
						talriliaStock = TalriliaStock.getInstance(RegisterActivity.this, cookie);
						talriliaStock.register(emailVal, mobileVal, usernameVal, passwordVal, new TalriliaStock.RegisterInfoCallback() {
							@Override
							public void Loaded(RegisterInfo data) {
								// A null result shows the generic send-error string; is_success
								// equal to 1 is the only value treated as success.
								if(data!=null)
									if(data.getIs_success()==1){
										AndroidHelper.showMsg(RegisterActivity.this,"注册账号成功！");
										// When opened from SelfActivity, LoginActivity is started
										// with the RegisterInfo under "key" and from set to this
										// class. Otherwise the same data goes back to the caller
										// with result code 12.
										if(from.equals("SelfActivity")){
											Intent intent = new Intent(RegisterActivity.this,LoginActivity.class);
											Bundle bundle = new Bundle();
											bundle.putString("from","RegisterActivity");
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
									}else{
										// The server status code replaces the default text when it
										// is non-empty and is also passed to showMsg.
										String msg="注册账号失败";
										if(!data.getStatus_code().equals(""))
											msg=data.getStatus_code();
										AndroidHelper.showMsg(RegisterActivity.this, msg, data.getStatus_code());
									}
								else
									AndroidHelper.showMsg(RegisterActivity.this,getResources().getString(R.string.senderror));
								
								// Runs after every outcome, success included, since finish() does
								// not return early. Clearing talriliaStock re-arms the submit
								// handler.
								post_progress.setVisibility(View.GONE);
								btn_post.setEnabled(true);
								talriliaStock=null;
							}
						});
					}
				}
			}
		});
	}

	/**
	 * Compiles the pattern on each call and requires the whole string to match, not just a
	 * substring.
	 */
	private Boolean test(String strPattern, String strTest)
	{
		Boolean ret = false;
		Pattern pattern = Pattern.compile(strPattern);
		Matcher matcher = pattern.matcher(strTest);
		if (matcher.matches()) ret = true;

		return ret;
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		// Resumes the analytics session and passes 1 to StatInfo, paired with 0 in onPause.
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
