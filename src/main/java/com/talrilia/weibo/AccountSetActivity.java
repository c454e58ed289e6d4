/*
 * Runs the account screen, which either shows the signed-in account with a logout button or shows
 * a username and password form for signing in. A password sign-in, or a web sign-in that returns a
 * token, goes through the Talrilia singleton's asynchronous callbacks. On success the account is
 * saved in the local DataBase and Native storage, becomes the session login, and replaces any
 * running HomeActivity with a new one before this screen finishes. Logout deletes the saved row,
 * clears the session singletons and returns result code 5 to the caller. The return button and
 * Back only leave once a session login exists; otherwise Back offers to quit the app.
 */
package com.talrilia.weibo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.format.Time;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrilia.weibo.log.StatInfo;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

import soltezo.talrilia.client.AppVers;
import soltezo.talrilia.client.Talrilia;
import soltezo.talrilia.client.TalriliaStock;
import soltezo.talrilia.helper.AndroidHelper;
import soltezo.talrilia.pojo.LoginInfo;
import soltezo.talrilia.pojo.RegisterInfo;
import soltezo.talrilia.pojo.User;
import soltezo.talrilia.sqlite.DataBase;
import soltezo.talrilia.storage.Native;

public class AccountSetActivity extends Activity {

    /**
     * Read-only label for the signed-in account, filled only when a session login exists when the
     * screen is created.
     */
    AutoCompleteTextView show_username;
    AutoCompleteTextView edit_username;
    EditText edit_password;
    Button btn_reg;
    Button btn_login;
    ProgressBar login_progress;
    Button returnbtn;
    LinearLayout loginlayout;
    RelativeLayout loginoutlayout;
    /**
     * Progress dialog for a token sign-in started in onActivityResult; each login callback there
     * dismisses it whatever the outcome.
     */
    ProgressDialog mDialog = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);
        show_username = (AutoCompleteTextView)findViewById(R.id.show_username);
        edit_username = (AutoCompleteTextView)findViewById(R.id.edit_username);
        edit_password = (EditText)findViewById(R.id.edit_password);
        login_progress = (ProgressBar)findViewById(R.id.login_progress);
        loginlayout = (LinearLayout)findViewById(R.id.loginlayout);
        loginoutlayout = (RelativeLayout)findViewById(R.id.loginoutlayout);
        this.returnbtn = (Button) findViewById(R.id.returnbtn);
        this.returnbtn.setVisibility(View.VISIBLE);
        this.returnbtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                close();
            }
        });
        // The session login decides which of the two layouts is shown, and both are toggled
        // together so exactly one is visible.
        if(Talrilia.getInstance().getLogin()!=null){
            loginlayout.setVisibility(View.GONE);
            loginoutlayout.setVisibility(View.VISIBLE);
            // TYPE_NULL together with setEnabled(false) stops the field from being edited or
            // raising a keyboard, so it acts as a plain label.
            show_username.setInputType(InputType.TYPE_NULL);
            show_username.setText("账号："+Talrilia.getInstance().getLogin().getUsername());
            show_username.setEnabled(false);
        }else{
            loginlayout.setVisibility(View.VISIBLE);
            loginoutlayout.setVisibility(View.GONE);
        }
        Button loginoutbtn = (Button)findViewById(R.id.loginoutbtn);
        loginoutbtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(AccountSetActivity.this);
                builder.setMessage("确定要注销吗？");

                builder.setTitle("提示");

                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    	// The saved row is deleted only when a login is found, but the session
                    	// reset below runs either way, so logout always ends with no session
                    	// login.
                    	LoginInfo loginInfo = Talrilia.getInstance().getLogin(getApplicationContext());
						if(loginInfo!=null){
	                        DataBase db = new DataBase(getApplicationContext());
	                        db.delLogin(String.valueOf(loginInfo.getUserid()));
						}
	                    Talrilia.clearStockCode();
	                    TalriliaStock.clearInstance();
	                    Talrilia.getInstance().setLogin(null);
	                    // Both follower counters go back to zero so the next account does not
	                    // inherit the previous one's counts.
	                    AppVers.setFollowerChange(0);
	                    AppVers.setFollower(0);
	                    loginlayout.setVisibility(View.VISIBLE);
                        loginoutlayout.setVisibility(View.GONE);
	                    Intent intent = new Intent();
						Bundle b = new Bundle();
			            b.putString("key", "login");
						intent.putExtras(b);
			            // Result code 5 with key "login" tells the calling activity that the
			            // account was logged out.
			            setResult(5,intent);
	                    finish();
                    }
                });
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                builder.create().show();

            }
        });
        Button btn_wjmm = (Button)findViewById(R.id.btn_wjmm);
        btn_wjmm.setVisibility(View.GONE);
        Button btn_hzzh = (Button)findViewById(R.id.btn_hzzh);
        btn_hzzh.setVisibility(View.GONE);
        TextView bartitle = (TextView) findViewById(R.id.bartitle);
        bartitle.setText("账号管理");
        TextView grouptitle = (TextView) findViewById(R.id.grouptitle);
        grouptitle.setText("使用以下方式登录：");
        grouptitle.setVisibility(View.GONE);
        final Context context = this.getBaseContext();
        // A numDays of -1 has no effect on what is removed; clearCacheFolder deletes every entry
        // under the cache directory. Together with the two WebView databases and the cookie purge,
        // this means a web sign-in page opened from here starts with no stored session.
        clearCache(context, -1);
        context.deleteDatabase("webview.db");
        context.deleteDatabase("webviewCache.db");
        // CookieSyncManager.createInstance must run before the CookieManager call on the older
        // WebView API this code uses.
        CookieSyncManager.createInstance(context);
        CookieManager.getInstance().removeAllCookie();
        TextView rdzftxt = (TextView) findViewById(R.id.rdzftxt);
        rdzftxt.setText("新浪微博账号登陆");
        ImageView rdzficon = (ImageView) findViewById(R.id.rdzficon);
        rdzficon.setVisibility(View.VISIBLE);
        RelativeLayout rdzflayout = (RelativeLayout) findViewById(R.id.rdzflayout);
        // The four web sign-in rows are hidden, but each keeps a click handler that opens
        // WebViewForLonginActivity with its own page address.
        rdzflayout.setVisibility(View.GONE);
        rdzflayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Time time = new Time();
                time.setToNow();
                // The %Y%m%d%H%M%S format adds a 14-digit year-to-second timestamp, so each
                // request has a different address.
                String url = "http://reg.portal.example/bindsina.aspx?time=" + time.format("%Y%m%d%H%M%S");
                Bundle b = new Bundle();
                b.putString("url", url);
                Intent intent = new Intent(AccountSetActivity.this, WebViewForLonginActivity.class);
                intent.putExtras(b);
                // Request code 5 matches the result code that onActivityResult checks for a
                // returned token.
                startActivityForResult(intent, 5);
            }
        });
        TextView rdpltxt = (TextView) findViewById(R.id.rdpltxt);
        rdpltxt.setText("QQ账号登陆");
        ImageView rdplicon = (ImageView) findViewById(R.id.rdplicon);
        rdplicon.setVisibility(View.VISIBLE);
        RelativeLayout rdpllayout = (RelativeLayout) findViewById(R.id.rdpllayout);
        rdpllayout.setVisibility(View.GONE);
        rdpllayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Time time = new Time();
                time.setToNow();
                String url = "http://reg.portal.example/bindqq.aspx?time=" + time.format("%Y%m%d%H%M%S");
                Bundle b = new Bundle();
                b.putString("url", url);
                Intent intent = new Intent(AccountSetActivity.this, WebViewForLonginActivity.class);
                intent.putExtras(b);
                startActivityForResult(intent, 5);
            }
        });
        TextView zbjptxt = (TextView) findViewById(R.id.zbjptxt);
        zbjptxt.setText("MSN账号登录");
        ImageView zbjpicon = (ImageView) findViewById(R.id.zbjpicon);
        zbjpicon.setVisibility(View.VISIBLE);
        RelativeLayout zbjplayout = (RelativeLayout) findViewById(R.id.zbjplayout);
        zbjplayout.setVisibility(View.GONE);
        zbjplayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Time time = new Time();
                time.setToNow();
                String url = "http://reg.portal.example/bindmsn.aspx?time=" + time.format("%Y%m%d%H%M%S");
                Bundle b = new Bundle();
                b.putString("url", url);
                Intent intent = new Intent(AccountSetActivity.this, WebViewForLonginActivity.class);
                intent.putExtras(b);
                startActivityForResult(intent, 5);
            }
        });
        TextView rdkktxt = (TextView) findViewById(R.id.rdkktxt);
        rdkktxt.setText("百度账号登录");
        ImageView rdkkicon = (ImageView) findViewById(R.id.rdkkicon);
        rdkkicon.setVisibility(View.VISIBLE);
        RelativeLayout rdkklayout = (RelativeLayout) findViewById(R.id.rdkklayout);
        rdkklayout.setVisibility(View.GONE);
        rdkklayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Time time = new Time();
                time.setToNow();
                String url = "http://reg.portal.example/bindbaidu.aspx?time=" + time.format("%Y%m%d%H%M%S");
                Bundle b = new Bundle();
                b.putString("url", url);
                Intent intent = new Intent(AccountSetActivity.this, WebViewForLonginActivity.class);
                intent.putExtras(b);
                startActivityForResult(intent, 5);
            }
        });
        btn_reg = (Button) findViewById(R.id.btn_reg);
        btn_reg.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(AccountSetActivity.this, RegisterWebActivity.class);
                // onActivityResult branches on resultCode, not on this request code 12, so the
                // registration screen has to return result 12 for its fields to be filled in.
                startActivityForResult(intent, 12);
            }
        });
        btn_login = (Button) findViewById(R.id.btn_login);
        btn_login.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String u = edit_username.getText().toString();
                final String p = edit_password.getText().toString();
                // Empty fields only set an inline error on the field; no request is sent.
                if (u.equals("")) {
                    edit_username.setError(getResources().getString(R.string.login_user_null));
                } else if (p.equals("")) {
                    edit_password.setError(getResources().getString(R.string.login_pass_null));
                } else {
                    // When checkNetWork returns false, no login call is made and the button stays
                    // enabled.
                    if (AndroidHelper.checkNetWork(AccountSetActivity.this)) {
                        // Disabling the button until the callback runs stops a second login from
                        // being sent while the first is still pending.
                        btn_login.setEnabled(false);
                        login_progress.setVisibility(ProgressBar.VISIBLE);
                        final String user = u;
                        Talrilia.getInstance().login(u, p, new Talrilia.LoginCallback() {
                        	
                        	
                            public void Loaded(LoginInfo data) {
                                if (data != null) {
                                    // An error value of 1 is treated as success; any other value
                                    // shows the wrong-credentials message.
                                    if (data.getError() == 1) {    // 登录成功
                                        // 插入到数据库
                                        DataBase db = new DataBase(AccountSetActivity.this);
                                        // Any saved row with the same "talrilia" type and username
                                        // is deleted first, so the insert below leaves one row per
                                        // username.
                                        LoginInfo login = db.haveLogin("talrilia", data.getUsername());
                                        if (login != null) {
                                            db.delLogin(String.valueOf(login.getUserid()));
                                        }
                                        Long uid = db.addLogin("talrilia", String.valueOf(data.getUserid()), data.getUsername(), data.getEmail(), user, p, data.getCookie(), "", "1");
                                        // addLogin returns the new row id. A value of 0 or less
                                        // skips the session setup, so the user stays on this
                                        // screen with the button re-enabled.
                                        if (uid > 0) {
                                            LoginInfo login1 = new LoginInfo();
                                            login1.setUserid(data.getUserid());
                                            login1.setUsername(data.getUsername());
                                            login1.setUserpwd(p);
                                            login1.setEmail(data.getEmail());
                                            login1.setCookie(data.getCookie());
                                            // Any HomeActivity that is already running is
                                            // finished, so only the one started below remains,
                                            // bound to the new login.
                                            if (AppVers.getHomeActivity() != null) {
                                                AppVers.getHomeActivity().finish();
                                            }
                                            
                                            Native na=new Native(AccountSetActivity.this);
                                        	// The user id is also kept in Native storage under
                                        	// "user"/"uid", in addition to the database row.
                                        	na.save("user", "uid", Long.toString(login1.getUserid()));
                                        	Talrilia.getInstance().setLogin(login1);
											Intent intent = new Intent(AccountSetActivity.this,HomeActivity.class);
                        					startActivityForResult(intent, 12);
											AccountSetActivity.this.finish();                              
                                        }
                                    } else {
                                        AndroidHelper.showMsg(AccountSetActivity.this, "登录失败请检查用户名或者密码！");
                                    }
                                } else {
                                    AndroidHelper.showMsg(AccountSetActivity.this, "连接错误请重试！");
                                }
                                // These run on every callback path, including after finish(), so
                                // the form becomes usable again after a failed attempt.
                                btn_login.setEnabled(true);
                                login_progress.setVisibility(ProgressBar.GONE);
                            }
                        });
                    }
                }
            }
        });
    }
    
    /**
     * Leaving the screen is blocked while there is no session login; the user gets a message and
     * stays here.
     */
    private void close() {
		 LoginInfo login=Talrilia.getInstance().getLogin();
			if(login==null)
			{
					AndroidHelper.showMsg(this, "请先登录");	
		      }
			else{
		    	this.finish();
		        }
    }

    @Override
    protected void onActivityResult(final int requestCode,final  int resultCode,final  Intent data)
    {
        // A null result Intent, for example from a cancelled child activity, is ignored.
        if (data != null) {
            Bundle b = data.getExtras();
             // Result 12 comes from the registration screen and only pre-fills the form; the user
             // still has to press login.
             if (resultCode == 12) {//注册成功后
                if (b.containsKey("key")) {
                    RegisterInfo reg = (RegisterInfo) b.getSerializable("key");
                    if (reg != null) { 
                    	edit_username.setText(reg.getUserName());
                    	edit_password.setText(reg.getPassword());
                    }
                }
             }
             
            else if (resultCode == 5) { //第三方登陆后
                if (b.containsKey("token")) {
                    final String token = b.getString("token");
                    // An empty token is ignored, and so is a bundle with no "token" key.
                    if (!token.equals("")) {
                        mDialog = new ProgressDialog(AccountSetActivity.this);
                        mDialog.setMessage("正在登录请稍候...");
                        mDialog.show();

                        String u = b.getString("user");
                        String p = b.getString("pwd");
                        String uid = "-1";      // 获取用户id解析token
                        // When the web page returned no username, the user id is taken from the
                        // part of the token before the first '%'. For example, "123%abc" gives uid
                        // "123", and any saved login for that id supplies the username and
                        // password. A token with no '%' leaves uid at "-1".
                        if (u.equals("")) {
                            String[] ts = token.split("%");
                            if (ts.length > 1) {
                                uid = ts[0];
                                DataBase db = new DataBase(AccountSetActivity.this);
                                LoginInfo login = db.haveLogin(uid);
                                if (login != null) {
                                    u = login.getUsername();
                                    p = login.getUserpwd();
                                }
                            }
                        }
                        // If a username was found, the normal password login is repeated. This
                        // mirrors the button flow, but a failure shows no message and only closes
                        // the dialog.
                        if (!u.equals("")) {
                            final String user = u;
                            final String pwd = p;
                            Talrilia.getInstance().login(u, p, new Talrilia.LoginCallback() {
                                public void Loaded(LoginInfo data) {
                                    if (data != null) {
                                        if (data.getError() == 1) {
                                            // 插入到数据库
                                            DataBase db = new DataBase(AccountSetActivity.this);
                                            LoginInfo login = db.haveLogin("talrilia", data.getUsername());
                                            if (login != null) {
                                                db.delLogin(String.valueOf(login.getUserid()));
                                            }
                                            // uid here is the Long row id returned by addLogin. It
                                            // shadows the String uid from the token, which is not
                                            // used inside this callback.
                                            Long uid = db.addLogin("talrilia", String.valueOf(data.getUserid()), data.getUsername(), data.getEmail(), user, pwd, data.getCookie(), "", "1");
                                            if (uid > 0) {
                                                LoginInfo login1 = new LoginInfo();
                                                login1.setUserid(data.getUserid());
                                                login1.setUsername(data.getUsername());
                                                login1.setUserpwd(pwd);
                                                login1.setEmail(data.getEmail());
                                                login1.setCookie(data.getCookie());
                                                if (AppVers.getHomeActivity() != null) {
                                                    AppVers.getHomeActivity().finish();
                                                }
                                                Native na=new Native(AccountSetActivity.this);
                                            	na.save("user", "uid", Long.toString(login1.getUserid()));
                                            	Talrilia.getInstance().setLogin(login1);
                                                Intent intent = new Intent(AccountSetActivity.this,HomeActivity.class);
                            					startActivityForResult(intent, 12);
												 AccountSetActivity.this.finish();                               
                                            }
                                        }
                                    }
                                    mDialog.dismiss();
                                }
                            });
                        } else {
                            // With no username, the token itself becomes the credential. The user
                            // id is parsed up front, so a uid left at "-1" becomes the long -1.
                            final long userid = Long.valueOf(uid);
                            Talrilia.getInstance().user(uid, new Talrilia.UserCallback() {
                                public void Loaded(User data) {
                                    if (data != null) {
                                        User u = data;
                                        // The session is only set when the user lookup reports
                                        // success and includes a user object; otherwise only the
                                        // dialog is closed.
                                        if (u.getIs_success() == 1
                                                && u.getUser() != null) {
                                            LoginInfo login = new LoginInfo();
                                            login.setUserid(userid);
                                            // A token login is kept only in the session singleton,
                                            // with the token stored as the cookie; nothing is
                                            // written to DataBase or Native storage.
                                            login.setUseToken(true);
                                            login.setCookie(token);
                                            login.setUser(u.getUser());

                                            Talrilia.getInstance().setLogin(login);
                                            if (AppVers.getHomeActivity() != null) {
                                                // 销毁
                                                AppVers.getHomeActivity().finish();
                                            }
                                            // FLAG_ACTIVITY_CLEAR_TOP is added only on this token
                                            // path; the two password paths start HomeActivity
                                            // without it.
                                            Intent intent = new Intent(AccountSetActivity.this, HomeActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                            startActivityForResult(intent, 12);
                                            AccountSetActivity.this.finish();
                                        }
                                    }
                                    mDialog.dismiss();
                                }
                            });
                        }
                    }
                }
            }
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
    	int action = event.getAction();
    	int keyCode = event.getKeyCode();
    	// Back is consumed for both its down and up events by returning true, so the framework's
    	// default Back handling never runs here; every other key goes to the superclass.
    	boolean flag = true;
    	switch (keyCode) {
    	case KeyEvent.KEYCODE_BACK: {
    		// Acting only on ACTION_DOWN stops a single press from opening the dialog or closing
    		// the screen twice.
    		if (action == KeyEvent.ACTION_DOWN) { // 按下
				LoginInfo login=Talrilia.getInstance().getLogin();
				// With no session login, Back offers to quit: confirming finishes the running
				// HomeActivity and this screen, and cancelling does nothing.
				if(login==null){
					Dialog dialog = new AlertDialog.Builder(AccountSetActivity.this)
					   .setIcon(android.R.drawable.ic_menu_help)
					   .setTitle("确认退出示例微博？")
					   .setPositiveButton("确定", new DialogInterface.OnClickListener() {
					    
					    @Override
					    public void onClick(DialogInterface dialog, int which) {
					    	if (AppVers.getHomeActivity() != null) {
								AppVers.getHomeActivity().finish();
							}
							AccountSetActivity.this.finish();
					    }
					   })
					   .setNegativeButton("取消", new DialogInterface.OnClickListener() {
					    
					    @Override
					    public void onClick(DialogInterface dialog, int which) {
					     
					    }
					   }).create();
					  dialog.show();
				}else{
					// With a session login, Back behaves like the return button.
					close();
				}
			}
    		flag = true;
    		break;
    	}
    	default: {
		flag = super.dispatchKeyEvent(event);
		break;
    		}
    	}
		return flag;
	}
    
    /**
     * numDays is passed down the recursion but never compared with anything, so every file and
     * subdirectory under the cache directory is removed.
     */
    public void clearCache(Context context, final int numDays) {
		clearCacheFolder(context.getCacheDir(), numDays);
	}
    
    /**
     * Returns how many entries were deleted, counting both files and directories. For example, a
     * cache holding file z and directory a with files x and y returns 4: x, y, a and z. The
     * directory passed in is emptied but not deleted itself.
     */
    private int clearCacheFolder(final File dir, final int numDays) {
        int deletedFiles = 0;
        if (dir!= null && dir.isDirectory()) {
            try {
                for (File child:dir.listFiles()) {
                    if (child.isDirectory()) {
                        // Children are emptied first because File.delete fails on a directory that
                        // still has entries.
                        deletedFiles += clearCacheFolder(child, numDays);
                    }
                    if (child.delete()) {
                        deletedFiles++;
                    }
                }
            } catch(Exception e) {
            }
        }

        return deletedFiles;
    }
    
    @Override
    public void onResume() {
    	super.onResume();
	   	// MobclickAgent.onResume and onPause are called in pairs with the lifecycle so the
	   	// analytics agent can measure time spent on this screen.
	   	MobclickAgent.onResume(this);  // 纪录应用启动时间
	   	// StatInfo gets flag 1 on resume and 0 on pause, following the same lifecycle pairing.
	   	StatInfo.startStat(1,this);
    }
	
    @Override
    public void onPause() {
    	super.onPause();
	   	MobclickAgent.onPause(this);  // 纪录应用关闭时间
	   	StatInfo.startStat(0,this);
    }
}
