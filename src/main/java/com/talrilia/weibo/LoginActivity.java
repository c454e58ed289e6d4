/*
 * Shows a login form and checks that both fields are filled. On a successful server login it
 * replaces any stored login for that username in the local database, saves the user id, sets the
 * login on the Talrilia singleton, then loads the user's stock codes before closing. Credentials
 * can arrive prefilled from a RegisterInfo, either in the starting intent or in a child activity's
 * result; that prefill sets isReg, so the next successful login first runs synMyGoods before
 * loading codes. Other views open GetPwdWebActivity, OtherAccountActivity, RegisterWebActivity and
 * SelfActivity for results, and close() uses the "from" extra to decide whether HomeActivity is
 * started.
 */
package com.talrilia.weibo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Selection;
import android.text.Spannable;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.talrilia.weibo.log.StatInfo;
import com.umeng.analytics.MobclickAgent;

import soltezo.talrilia.client.Talrilia;
import soltezo.talrilia.client.TalriliaStock;
import soltezo.talrilia.helper.AndroidHelper;
import soltezo.talrilia.pojo.Goods;
import soltezo.talrilia.pojo.LoginInfo;
import soltezo.talrilia.pojo.RegisterInfo;
import soltezo.talrilia.pojo.Result4Syn;
import soltezo.talrilia.sqlite.DataBase;
import soltezo.talrilia.storage.Native;

public class LoginActivity extends Activity {
	Button btn_wjmm;
	Button btn_hzzh;
	Button btn_reg;
	Button btn_login;
	AutoCompleteTextView edit_username;
	EditText edit_password;
	ProgressBar login_progress;
	/**
	 * Prefilled registration credentials, cleared the first time the username field loses focus,
	 * so the password check in the focus listener runs at most once per prefill.
	 */
	RegisterInfo reg;
	/**
	 * Empty by default, so close() starts HomeActivity unless the "from" extra names SelfActivity
	 * or RegisterWebActivity.
	 */
	String from = "";
	
	/**
	 * Set when credentials were prefilled from a RegisterInfo; it makes a successful login run
	 * synMyGoods before loadcodes, and only a successful sync resets it.
	 */
	Boolean isReg = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		
		edit_username = (AutoCompleteTextView)findViewById(R.id.edit_username);
		edit_password = (EditText)findViewById(R.id.edit_password);
		
		Intent i = getIntent();
		if(i != null){
			Bundle b = i.getExtras();
			if(b != null){
				if(b.containsKey("from"))
					from = b.getString("from");
				
				// A RegisterInfo under "key" prefills both fields so the account can log in right
				// after registering.
				if(b.containsKey("key")){
					reg = (RegisterInfo)b.getSerializable("key");
					if(reg != null){
						edit_username.setText(reg.getUserName());
						edit_password.setText(reg.getPassword());
						
						// Puts the cursor at the end of the prefilled username so further typing
						// appends to it.
						CharSequence text = edit_username.getText();
				        if (text instanceof Spannable) {
				            Spannable sp = (Spannable)text;
				            Selection.setSelection(sp, text.length());
				        }
				        
				        isReg = true;
					}
				}
			}
		}
		
		edit_username.setOnFocusChangeListener(new View.OnFocusChangeListener(){
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// When focus leaves the username after a prefill, a changed username means the
				// prefilled password no longer matches it, so the password is cleared; reg is
				// dropped either way.
				if(!hasFocus && reg != null){
					String val = edit_username.getText().toString();
					if(!val.equals(reg.getUserName())){
						edit_password.setText("");
					}
					reg = null;
				}
			}
		});
		
		login_progress = (ProgressBar)findViewById(R.id.login_progress);
		btn_wjmm = (Button)findViewById(R.id.btn_wjmm);
		btn_wjmm.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				Intent intent = new Intent(LoginActivity.this, GetPwdWebActivity.class);
				// onActivityResult branches only on resultCode, so the request codes passed in
				// this class are never checked.
				startActivityForResult(intent, 13);
			}
		});
		
		btn_hzzh = (Button)findViewById(R.id.btn_hzzh);
		btn_hzzh.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				Intent intent = new Intent(LoginActivity.this, OtherAccountActivity.class);
				startActivityForResult(intent, 15);
			}
		});
		
		btn_reg = (Button)findViewById(R.id.btn_reg);
		btn_reg.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				Intent intent = new Intent(LoginActivity.this, RegisterWebActivity.class);
				Bundle b = new Bundle();
				b.putString("from", "LoginActivity");
				intent.putExtras(b);
				startActivityForResult(intent, 12);
			}
		});
		
		btn_login = (Button)findViewById(R.id.btn_login);
		btn_login.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				final String u = edit_username.getText().toString();
				final String p = edit_password.getText().toString();
				// The username is checked first; the password is only checked once a username
				// exists, and nothing is sent until both are non-empty.
				if(u.equals("")){
					edit_username.setError(getResources().getString(R.string.login_user_null));
				}else if(p.equals("")){
					edit_password.setError(getResources().getString(R.string.login_pass_null));
				}else{
					// Without a network this handler shows nothing itself and leaves the button
					// enabled.
					if(AndroidHelper.checkNetWork(LoginActivity.this)){
						// Disabling the button and showing progress blocks a second login while
						// this one is pending; only the two failure branches below undo this.
						btn_login.setEnabled(false);
						login_progress.setVisibility(View.VISIBLE);
						Talrilia.getInstance().login(u, p, new Talrilia.LoginCallback(){
							public void Loaded(final LoginInfo data) {
								if(data != null){
									// An error value of 1 is taken as success; any other value
									// shows the username/password message, and a null result shows
									// the connection error.
									if(data.getError() == 1){
										DataBase db = new DataBase(LoginActivity.this);
										// Any stored "talrilia" login for the same username is
										// deleted first, so the new row does not sit beside an
										// older one for that name.
										LoginInfo login = db.haveLogin("talrilia", data.getUsername());
										if(login != null){
											db.delLogin(String.valueOf(login.getUserid()));
										}
										
										// Stores the typed username and password (u, p) together
										// with the server's id, name, email and cookie; the flow
										// continues only when the returned row id is positive.
										final Long uid = db.addLogin("talrilia", String.valueOf(data.getUserid()), data.getUsername(), data.getEmail(), u, p, 
												data.getCookie(), "", "1");
										if(uid > 0){
											LoginInfo login1 = new LoginInfo();
											login1.setUserid(data.getUserid());
											login1.setUsername(data.getUsername());
											login1.setUserpwd(p);
											login1.setEmail(data.getEmail());
											login1.setCookie(data.getCookie());
											
											/*记录当前uid标识*/
											Native na = new Native(LoginActivity.this);
											// Keeps the current user id under "user"/"uid" in
											// Native storage.
											na.save("user", "uid", Long.toString(login1.getUserid()));
											
											Talrilia.getInstance().setLogin(login1);
											
											// Gets the TalriliaStock instance for the new cookie
											// with the extra true argument; loadcodes later uses
											// the two-argument form.
											TalriliaStock talriliaStock = TalriliaStock.getInstance(LoginActivity.this, data.getCookie(), true);
											if(isReg){
												// Fixed comma-separated code string sent to
												// synMyGoods for an account that was just
												// registered.
												String str = "2318,2185";
												final String token = Talrilia.getInstance().getLogin().getCookie();
												Talrilia.getInstance().synMyGoods(talriliaStock, str, "", token, new Talrilia.Result4SynCallback(){
													public void Loaded(Result4Syn data) {
														// Only a success value of 1 goes on to loading codes
														// and clearing isReg; a null or failed sync closes
														// the screen without loading codes.
														if(data != null && data.getSuccess() == 1){
															loadcodes(token);
															isReg = false;
														}else{
															close();
														}
													}
												});
											}else{
												loadcodes(data.getCookie());
											}
										}
									}else{
										btn_login.setEnabled(true);
										login_progress.setVisibility(View.GONE);
										AndroidHelper.showMsg(LoginActivity.this, "登录失败请检查用户名或者密码！");
									}
								}else{
									btn_login.setEnabled(true);
									login_progress.setVisibility(View.GONE);
									AndroidHelper.showMsg(LoginActivity.this, "连接错误请重试！");
								}
							}
						});
					}
				}
			}
		});
		
		RelativeLayout zbjplayout = (RelativeLayout)findViewById(R.id.zbjplayout);
		zbjplayout.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				Bundle b = new Bundle();
	  			b.putString("key", "JIEPAN");
	  			b.putBoolean("close", true);
	  			b.putString("from", "LoginActivity");
	  			Intent intent = new Intent(LoginActivity.this, SelfActivity.class);
	  			intent.putExtras(b);
	  			startActivityForResult(intent, 13);
			}
		});
		
		RelativeLayout rdzflayout = (RelativeLayout)findViewById(R.id.rdzflayout);
		rdzflayout.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				Bundle b = new Bundle();
	  			b.putString("key", "HOTFORWARD");
	  			b.putBoolean("close", true);
	  			b.putString("from", "LoginActivity");
	  			Intent intent = new Intent(LoginActivity.this, SelfActivity.class);
	  			intent.putExtras(b);
	  			startActivityForResult(intent, 13);
			}
		});
		
		RelativeLayout rdpllayout = (RelativeLayout)findViewById(R.id.rdpllayout);
		rdpllayout.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				Bundle b = new Bundle();
	  			b.putString("key", "HOTCOMMENTS");
	  			b.putBoolean("close", true);
	  			b.putString("from", "LoginActivity");
	  			Intent intent = new Intent(LoginActivity.this, SelfActivity.class);
	  			intent.putExtras(b);
	  			startActivityForResult(intent, 13);
			}
		});
		
		RelativeLayout rdkklayout = (RelativeLayout)findViewById(R.id.rdkklayout);
		rdkklayout.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				Bundle b = new Bundle();
	  			b.putString("key", "HOTSEE");
	  			b.putBoolean("close", true);
	  			b.putString("from", "LoginActivity");
	  			Intent intent = new Intent(LoginActivity.this, SelfActivity.class);
	  			intent.putExtras(b);
	  			startActivityForResult(intent, 13);
			}
		});
	}
	
	@Override
	protected void onActivityResult (int requestCode, int resultCode, Intent data){
		// A child that finishes without a result intent changes nothing here.
		if(data != null){
			Bundle b = data.getExtras();
			
			// resultCode 12 carries new registration credentials and repeats the prefill from
			// onCreate, so the next login also runs the sync.
			if(resultCode == 12){
				if(b.containsKey("key")){
					reg = (RegisterInfo)b.getSerializable("key");
					if(reg != null){
						edit_username.setText(reg.getUserName());
						edit_password.setText(reg.getPassword());
						
						CharSequence text = edit_username.getText();
				        if (text instanceof Spannable) {
				            Spannable sp = (Spannable)text;
				            Selection.setSelection(sp, text.length());
				        }
				        
				        isReg = true;
					}
				}
			}
			else if(resultCode == 13){
				// resultCode 13 with a "go" extra jumps to HomeActivity with CLEAR_TOP and
				// finishes this screen.
				if(b.containsKey("go")){
					Intent intent = new Intent(this, HomeActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivityForResult(intent, 12);
					finish();
				}
			}
		}
    }
	
	/**
	 * Fetches the user's goods and replaces the static stock-code list with their codes. The list
	 * stays empty when the result or its codes are null. It then calls close().
	 */
	private void loadcodes(String cookie){
		TalriliaStock talriliaStock = TalriliaStock.getInstance(this, cookie);
		talriliaStock.getMyGoods(new TalriliaStock.GoodsCallback(){
			public void Loaded(Goods data) {
				Talrilia.clearStockCode();
				if(data != null && data.getCodes() != null)
					for(String sid : data.getCodes())
						Talrilia.addStockCode(sid);
				
				close();
			}
		});
	}
	
	/**
	 * Finishes this screen and, unless it was opened from SelfActivity or RegisterWebActivity,
	 * starts HomeActivity with CLEAR_TOP so the activities above an existing HomeActivity are
	 * cleared.
	 */
	private void close(){
		finish();
		if(from.equals("SelfActivity")
				|| from.equals("RegisterWebActivity")){
			
		}else{
			Intent intent = new Intent(this, HomeActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivityForResult(intent, 12);
		}
	}
	
	@Override
	public void onResume(){
		super.onResume();
		
		// Paired with onPause: resume reports to MobclickAgent and calls StatInfo.startStat with
		// 1, pause with 0.
		MobclickAgent.onResume(this);
		StatInfo.startStat(1, LoginActivity.this);
	}
	
	@Override
	public void onPause(){
		super.onPause();
		
		MobclickAgent.onPause(this);
		StatInfo.startStat(0, LoginActivity.this);
	}
}
