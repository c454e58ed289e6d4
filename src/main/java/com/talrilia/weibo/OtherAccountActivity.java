/*
 * Lets the user log in through a third-party account bound in a web page. Each time the screen is
 * created, the app cache, the WebView databases and all cookies are wiped, so the web login starts
 * clean. Each of the four account rows opens WebViewForLonginActivity on its own bind URL, stamped
 * with the current time. The returned token leads down one of two paths. With a username, known or
 * looked up from a stored login, a password login runs. Without one, the user id from the token
 * drives a user lookup. Either path stores the login, saves the uid, sets it as current, clears
 * TalriliaStock and moves to HomeActivity.
 */
package com.talrilia.weibo;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.Time;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.talrilia.weibo.log.StatInfo;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

import soltezo.talrilia.client.Talrilia;
import soltezo.talrilia.client.TalriliaStock;
import soltezo.talrilia.pojo.LoginInfo;
import soltezo.talrilia.pojo.User;
import soltezo.talrilia.sqlite.DataBase;
import soltezo.talrilia.storage.Native;

public class OtherAccountActivity extends Activity {

	/**
	 * Created only when a token arrives; both login callbacks dismiss it.
	 */
	private ProgressDialog mDialog = null;
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.otheraccount);
        
        Button returnBtn = (Button)findViewById(R.id.returnbtn);
        returnBtn.setOnClickListener(new View.OnClickListener() {            
            @Override
            public void onClick(View v) {
            	OtherAccountActivity.this.finish();
            }
        });
		
        // Cleared before any bind page is opened, so no earlier web session carries into the
        // login.
        Context context = this.getBaseContext();
        clearCache(context,-1);
        context.deleteDatabase("webview.db");
        context.deleteDatabase("webviewCache.db");
        
        // The sync manager is created before CookieManager is used to drop all cookies.
        CookieSyncManager.createInstance(context);   
        
        CookieManager cookieManager = CookieManager.getInstance();  
        cookieManager.removeAllCookie();  
		
        RelativeLayout sinalayout = (RelativeLayout)findViewById(R.id.sinalayout); 
        sinalayout.setOnClickListener(new View.OnClickListener() {            
            @Override
            public void onClick(View v) {
            	Time time = new Time();
            	time.setToNow();
            	// The time, formatted as year through second, is appended as a query parameter, so
            	// each click builds a new URL.
            	String url = "http://reg.microblog.example/bindsina.aspx?time="+time.format("%Y%m%d%H%M%S");
            	
            	Bundle b = new Bundle();
            	b.putString("url", url);

            	Intent intent = new Intent(OtherAccountActivity.this,WebViewForLonginActivity.class);
            	intent.putExtras(b);

            	// Request code 5. onActivityResult looks only at result code 5 and does not check
            	// the request code.
            	startActivityForResult(intent, 5);
            }
        });
        
        RelativeLayout msnlayout = (RelativeLayout)findViewById(R.id.msnlayout); 
        msnlayout.setOnClickListener(new View.OnClickListener() {            
            @Override
            public void onClick(View v) {
            	Time time = new Time();
            	time.setToNow();
            	// Same flow as the first row, with a different bind page.
            	String url = "http://reg.microblog.example/bindmsn.aspx?time="+time.format("%Y%m%d%H%M%S");
            	
            	Bundle b = new Bundle();
            	b.putString("url", url);

            	Intent intent = new Intent(OtherAccountActivity.this,WebViewForLonginActivity.class);
            	intent.putExtras(b);

            	startActivityForResult(intent, 5);
            }
        });
        
        RelativeLayout baidulayout = (RelativeLayout)findViewById(R.id.baidulayout); 
        baidulayout.setOnClickListener(new View.OnClickListener() {            
            @Override
            public void onClick(View v) {
            	Time time = new Time();
            	time.setToNow();
            	// Same flow again, for this row's bind page.
            	String url = "http://reg.microblog.example/bindbaidu.aspx?time="+time.format("%Y%m%d%H%M%S");
            	
            	Bundle b = new Bundle();
            	b.putString("url", url);

            	Intent intent = new Intent(OtherAccountActivity.this,WebViewForLonginActivity.class);
            	intent.putExtras(b);

            	startActivityForResult(intent, 5);
            }
        });  
        
        RelativeLayout qqlayout = (RelativeLayout)findViewById(R.id.qqlayout); 
        qqlayout.setOnClickListener(new View.OnClickListener() {            
            @Override
            public void onClick(View v) {
            	Time time = new Time();
            	time.setToNow();
            	// Same flow again, for this row's bind page.
            	String url = "http://reg.microblog.example/bindqq.aspx?time="+time.format("%Y%m%d%H%M%S");
            	
            	Bundle b = new Bundle();
            	b.putString("url", url);

            	Intent intent = new Intent(OtherAccountActivity.this,WebViewForLonginActivity.class);
            	intent.putExtras(b);

            	startActivityForResult(intent, 5);
            }
        });
	}
	
    /**
     * Recursively deletes everything under dir and counts each file or directory actually deleted.
     * numDays is passed down but not used in the decision. A null or non-directory dir gives 0,
     * and any exception stops the walk and returns the count so far.
     */
    private int clearCacheFolder(File dir, int numDays) {
        int deletedFiles = 0;
        if (dir!= null && dir.isDirectory()) {
            try {
                for (File child:dir.listFiles()) {
                    //first delete subdirectories recursively  
                    if (child.isDirectory()) {
                        deletedFiles += clearCacheFolder(child, numDays);  
                    }
                    //then delete the files and subdirectories in this dir  
                    //only empty directories can be deleted, so subdirs have been done first  
                    if (child.delete()) {  
                        deletedFiles++;  
                    }  
                }
            }
            catch(Exception e) {
            }  
        }
        return deletedFiles;  
    }
	
    /**
     * Always starts at the app's own cache directory; the count is not used.
     */
    public void clearCache(Context context, final int numDays) {
        clearCacheFolder(context.getCacheDir(), numDays);  
    }
    
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (data != null) {
			Bundle b = data.getExtras();
			// Only result code 5 with a "token" extra starts a login; an empty token does nothing.
			if (resultCode == 5 && b.containsKey("token")){
				final String token = b.getString("token");
				if(!token.equals("")) {	
					mDialog = new ProgressDialog(OtherAccountActivity.this);
					mDialog.setMessage("正在登录请稍候...");
					mDialog.show();
					
					String u = b.getString("user");
					String p = b.getString("pwd");
					// Stays "-1" unless the token contains '%' and the username is empty.
					String uid = "-1";
					if(u.equals("")){
						// The part before the first '%' is taken as the user id. Example: token
						// "123%xyz" gives uid "123", which is then looked up in the stored logins.
						String[] ts = token.split("%");
						if(ts.length > 1){
							uid = ts[0];
							DataBase db = new DataBase(this);
							LoginInfo login = db.haveLogin(uid);
							if(login != null){
								u = login.getUsername();
								p = login.getUserpwd();
							}
						}
					}
					
					// A username known at this point, from the extras or a stored login, selects
					// the password login; otherwise the token path runs with uid.
					if(!u.equals("")){
						final String user = u;
						final String pwd = p;
						Talrilia.getInstance().login(user, pwd, new Talrilia.LoginCallback() {
							@Override
							public void Loaded(LoginInfo data) {
								// Only error code 1 counts as success; any other result just
								// closes the dialog.
								if (data != null && data.getError() == 1) {
									DataBase db = new DataBase(OtherAccountActivity.this);
									// An existing "talrilia" login with the same username is
									// removed first, so the table keeps one row per account.
									LoginInfo login = db.haveLogin("talrilia",data.getUsername());
									if (login != null) {
										db.delLogin("" + login.getUserid());
									}
									Long uid = db.addLogin("talrilia", ""+data.getUserid(), data.getUsername(),data.getEmail(), user, pwd, data.getCookie(), "", "1");
									// The session moves on only if the insert returned a positive
									// row id.
									if (uid > 0) {
										LoginInfo login1 = new LoginInfo();
										login1.setUserid(data.getUserid());
										login1.setUsername(data.getUsername());
										login1.setUserpwd(pwd);
										login1.setEmail(data.getEmail());
										login1.setCookie(data.getCookie());
								
										Native na = new Native(OtherAccountActivity.this);
										na.save("user", "uid",Long.toString(login1.getUserid()));
										
										Talrilia.getInstance().setLogin(login1);
										// Cleared so HomeActivity does not show data cached for
										// the previous account.
										TalriliaStock.clearInstance();
										Intent intent = new Intent(OtherAccountActivity.this,HomeActivity.class);
										startActivityForResult(intent, 12);
										finish();

									}
								}
								mDialog.dismiss();
							}
						});
	
					}
					else{
						// Parsed here because the callback needs it as a long. With the default
						// "-1" this is -1, and the lookup below is made for that id.
						final long userid = Long.valueOf(uid);
						Talrilia.getInstance().user(uid, new Talrilia.UserCallback(){							     
					           public void Loaded(User ud) {
					        	  // All three checks must pass; otherwise nothing is stored and
					        	  // only the dialog closes.
					        	  if (ud != null &&ud.getIs_success()==1&&ud.getUser()!=null) {
					        		  LoginInfo login = new LoginInfo();
									  login.setUserid(userid);
									  login.setUseToken(true);
									  login.setUsername(ud.getUser().getUser_name());
									  login.setCookie(token);
									  login.setUser(ud.getUser());
									  // saved as a password log-in is, with the token for the password, so a new start restores it
									  new DataBase(OtherAccountActivity.this).addLogin("talrilia", String.valueOf(userid), ud.getUser().getUser_name(), "", ud.getUser().getUser_name(), token, token, token, "1");
									  new Native(OtherAccountActivity.this).save("user", "uid", String.valueOf(userid));
									  Talrilia.getInstance().setLogin(login);
									  TalriliaStock.clearInstance();
									  // CLEAR_TOP removes activities above an existing
									  // HomeActivity in the task, unlike the password path.
									  Intent intent = new Intent(OtherAccountActivity.this,HomeActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									  startActivityForResult(intent, 12);
									  finish();
								  }
					        	  mDialog.dismiss();
					           }
						});
					}
				}
			}
		}
	}
			

	/**
	 * Same pair of analytics calls as the other screens.
	 */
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
