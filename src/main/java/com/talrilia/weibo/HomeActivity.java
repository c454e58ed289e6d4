/*
 * Runs the app's home screen as an ActivityGroup: five child activities are hosted in one frame
 * layout, and a bottom tab bar switches between them while a mask image slides under the chosen
 * tab. onCreate records whether the network is WIFI, builds the tab bar, shows tab 0 and starts
 * NotificationTimeService if it is not already running. It also registers a broadcast receiver,
 * loads the user's stock codes, requests notification counts and checks for an update. The
 * receiver listens on a single action and either shows a rating dialog or turns a Notification
 * into tab badges and a sound. It is registered in onResume and unregistered in onPause, so badges
 * change only while this screen is in the foreground.
 */
package com.talrilia.weibo;

import android.app.ActivityGroup;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrilia.weibo.log.StatInfo;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import soltezo.talrilia.client.AppVers;
import soltezo.talrilia.client.Configuration;
import soltezo.talrilia.client.Talrilia;
import soltezo.talrilia.client.TalriliaStock;
import soltezo.talrilia.config.AppSetting;
import soltezo.talrilia.helper.AndroidHelper;
import soltezo.talrilia.helper.AutoUpdateHelper;
import soltezo.talrilia.pojo.Goods;
import soltezo.talrilia.pojo.LoginInfo;
import soltezo.talrilia.pojo.Notification;
import soltezo.talrilia.pojo.Stock;
import soltezo.talrilia.pojo.Stocks;
import soltezo.talrilia.storage.Native;

public class HomeActivity extends ActivityGroup {
	// 定义各个界面的View对象
	private View selfActivity;
	/**
	 * Decor views of the child activities, cached after each is first shown so later tab switches
	 * can reuse them; each stays null until its tab is first selected.
	 */
	private View myStocksActivity;
	private View messagesActivity;
	private View userInfoActivity;
	private View moreActivity;

	/**
	 * Tab containers; the click handler reads each one's tag as a String holding its tab number, 0
	 * to 4.
	 */
	private RelativeLayout layout1;
	private RelativeLayout layout2;
	private RelativeLayout layout3;
	private RelativeLayout layout4;
	private RelativeLayout layout5;

	private RelativeLayout btoomLayout;
	private RelativeLayout layout;
	private ImageView tab1;
	private ImageView tab2;
	private ImageView tab3;
	private ImageView tab4;
	private ImageView tab5;
	private ImageView first;
	/**
	 * Size of the mask image, captured in changeTop and used to centre the moving mask under a
	 * target tab.
	 */
	private int select_width;
	private int select_height;
	/**
	 * Current horizontal translation of the moving mask relative to firstLeft, so that each
	 * animation starts where the previous one ended.
	 */
	private int startLeft;
	/**
	 * X position of the mask inside btoomLayout at the moment it was moved there; animation
	 * offsets are measured from it.
	 */
	private int firstLeft;
	/**
	 * Currently selected tab, 0 to 4; read by initUI, replace, the click handler and selectedTab.
	 */
	private int index=0;
	private TaskResultReceiver taskResultReceiver;
	private LinearLayout count3layout,count4layout;
	private TextView txtcount1,txtcount3,txtcount4;
	/**
	 * When set, the next selectedTab call for that tab discards the cached view and restarts its
	 * child activity; the public setters further down let other code set them.
	 */
	private boolean refreshView0=false;
	private boolean refreshView1=false;
	private boolean refreshView2=false;
	private boolean refreshView3=false;
	/**
	 * Becomes true after the first tab click, once the static mask has been swapped for the moving
	 * one, so replace runs only once.
	 */
	private boolean isAdd=false;
	private AppSetting setting;
	ImageView newicon;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.frame);
		AppVers.setHomeActivity(this);
		
		setting=AppSetting.getInstance(this);
		
		// An empty network type leaves the WIFI flag in Configuration unchanged.
		String netType=AndroidHelper.getNetWork(this);
    	if (!netType.equals("")) {			
			if(netType.equals("WIFI")){
				Configuration.setIsWIFI(true);
			}else{
				Configuration.setIsWIFI(false);
			}
		}
		
		// initUI must come first because selectedTab sets images on the tab views it looks up.
		initUI();
		selectedTab(index,false);	
		if (!ServiceIsStart("com.talrilia.weibo.NotificationTimeService")) {			
			startService(new Intent(this, NotificationTimeService.class));
		}
		// Registration also happens in onResume; regNotificationService unregisters any earlier
		// receiver first, so running it twice leaves just one registered.
		regNotificationService();
		
		Boolean havenNet=AndroidHelper.haveNetWork(this);
		if(havenNet){
			LoginInfo l=Talrilia.getInstance().getLogin(getApplicationContext());
			if(l!=null){
				String cookie=l.getCookie();
				// Stock codes are fetched only for a logged-in user with a non-empty cookie.
				if(!cookie.equals("")){
					TalriliaStock.getInstance(this, cookie);
					loadcodes(cookie);
				}
			}
		}
		// Runs even without network; the method itself checks only the notice setting and the
		// login.
		getSendNotification();
		AndroidHelper.getNetWork(this).equals("WIFI");
		if(havenNet){
			LoginInfo l=Talrilia.getInstance().getLogin(this.getApplicationContext());
			if(l!=null){
				String cookie=l.getCookie();
				// The update check uses the login cookie; the AppVers update flag is cleared right
				// after the check is started.
				AutoUpdateHelper up=new AutoUpdateHelper(this,null);
				up.checkUpdate(cookie);
				AppVers.setUpdate(false);
			}
		}
	}
	
	/**
	 * Asks TalriliaStock for the user's goods; the callback adds each returned code to Talrilia's
	 * code list, and null data or a null code list adds nothing.
	 */
	private void loadcodes(String cookie){
		TalriliaStock talriliaStock=TalriliaStock.getInstance(this, cookie);
		talriliaStock.getMyGoods(new TalriliaStock.GoodsCallback(){
			@Override
			public void Loaded(Goods data) {
				if(data!=null && data.getCodes()!=null){
    				for(String sid:data.getCodes()){
    					Talrilia.addStockCode(sid);
    				}
    			}
			}
    	});
	}
	
	/**
	 * Another way to fill the same code list, from Talrilia.mystocks; only a response with
	 * is_success equal to 1 and a non-null stock list adds codes.
	 */
	public void loadcodes2(){
		Talrilia.getInstance().mystocks(200,1, new Talrilia.StocksCallback(){
			@Override
			public void Loaded(Stocks data) {
				if(data!=null && data.getIs_success()==1 && data.getStocks()!=null){
    				for(Stock st:data.getStocks()){
    					Talrilia.addStockCode(st.getCode());
    				}
    			}
			}
		});
	}
	
	private void getSendNotification(){
		if(setting==null){
			setting =AppSetting.getInstance(this);
		}
		String s=setting.getNoticeTime();
		// An empty notice-time setting counts as "1", so for "" the value becomes 1 and the
		// request goes ahead; "0" turns it off. A non-numeric value makes Integer.valueOf throw
		// NumberFormatException.
		if(s.equals("")){
			s="1";
		}
		int ss=Integer.valueOf(s);
		if(ss==0){
			return;
		}
		
		if(Talrilia.getInstance().getLogin()!=null){
			// A successful result is broadcast on the receiver's own action with the Notification
			// stored under "key", so it takes the same path through TaskResultReceiver as any
			// other broadcast on that action.
			Talrilia.getInstance().notificationNews(new Talrilia.NotificationCallback() {
				@Override
				public void Loaded(Notification data) {
					if(data!=null && data.getIs_success()==1){
			    		Intent intent = new Intent();
			    		intent.setAction("soltezo.talrilia.com.notificationTimeService");
			    		Bundle b=new Bundle();
			    		b.putSerializable("key", data);
			    		intent.putExtras(b);
			    		getBaseContext().sendBroadcast(intent);			
			    	}
				}
			});
		}
	}
	
	/**
	 * Matches by full class name against the running services the ActivityManager returns, asking
	 * for at most 30 of them.
	 */
	private boolean ServiceIsStart(String className) {
		boolean bIsRunning = false;
		ActivityManager mActivityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> mServiceList = mActivityManager.getRunningServices(30);
		for (int i = 0; i < mServiceList.size(); i++) {
			if (className.equals(mServiceList.get(i).service.getClassName())) {
				bIsRunning = true;
				break;
			}
		}
		return bIsRunning;
	}
	
	/**
	 * Inner class, so its dialogs and badge updates can use the outer activity's views and
	 * settings directly.
	 */
	public class TaskResultReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
				String action=intent.getAction();
				if(action.equals("soltezo.talrilia.com.notificationTimeService")){
					Bundle b = intent.getExtras();
					if(b!=null){
						// "do" is checked before "key", so a bundle holding both only shows the
						// rating dialog.
						if(b.containsKey("do")){
							AlertDialog.Builder builder = new AlertDialog.Builder(HomeActivity.this);  
					        builder.setMessage("如果用得好，给我们评个五星吧。");  

					        builder.setPositiveButton("现在去评分", new DialogInterface.OnClickListener() {  
					            public void onClick(DialogInterface dialog, int which) {
					            	// Tries a market intent first; if no app can handle it,
					            	// startActivity throws and the catch opens a web page in
					            	// WebViewActivity instead.
					            	try
						    		  { 
						    		    Intent intent = new Intent("android.intent.action.VIEW");
						    		    intent.setData(Uri.parse("market://details?id=soltezo.talrilia.com"));
						    		    startActivity(intent);
						    		  } 
						    		 catch (Exception e)
						    		 {
						    			 try {
						    				ApplicationInfo ai = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
						    				Bundle bundle = ai.metaData;	                
							                String url="http://zhushou.360.cn/detail/index/soft_id/19737?recrefer=SE_D_%E5%92%8C%E8%AE%AF%E5%BE%AE%E5%8D%9A";
					                	    if(bundle.containsKey("UMENG_CHANNEL")){
					                	    	String s=bundle.getString("UMENG_CHANNEL");
					                	    	if(!s.equals("")){
					                	    		
					                	    	}
					                	    }
					                	    
					                	    Intent intent = new Intent(HomeActivity.this, WebViewActivity.class);
					                	    Bundle b=new Bundle();
					                	    b.putString("url", url);
					                	    intent.putExtras(b);
					                		startActivity(intent);
						    			} catch (PackageManager.NameNotFoundException e1) {
					                		e1.printStackTrace();
										}	                		
						    		 }

					            }
					        });  

					        builder.setNeutralButton("以后再说", new DialogInterface.OnClickListener() {  
					            public void onClick(DialogInterface dialog, int which) {
					            	
					            }  
					        });

					        builder.setNegativeButton("不再提醒", new DialogInterface.OnClickListener() {  
					            public void onClick(DialogInterface di, int i) {
					            	// "不再提醒" saves "999" under app/count in Native storage.
					            	Native n=new Native(HomeActivity.this);
					                n.save("app", "count", "999");
					            }
					        });  
					        builder.create().show();
						}else if(b.containsKey("key")){
							Notification data=(Notification)b.getSerializable("key");
							if(data!=null && data.getIs_success()==1){
								// Each setting enables its badge category only when it equals "1".
								String aopen=setting.getNewAt();
								String sopen=setting.getNewStatus();
								String fopen=setting.getNewFllow();
								String copen=setting.getNewComment();
								String mopen=setting.getNewMsg();
								int at=data.getNew_at();
								int comment=data.getNew_comment();
								int msg=data.getNew_message();
								int follower=data.getNew_follower();
								Log.e("notification/news","has_new_notification:"+data.isHas_new_notification()+"|new_at:"+at+"|new_comment:"+comment+"|new_message:"+msg+"|new_follower:"+follower);
								boolean bs=false;
								if(sopen.equals("1") && data.isHas_new_notification()){
									newicon.setVisibility(View.VISIBLE);
									bs=true;
								}
								
								// Shows the message badge when any of the at, comment or message
								// settings is on and any of those counts is positive. The number
								// is the sum of all three: at=2, comment=1, msg=0 with only the
								// comment setting on shows 3.
								if((aopen.equals("1")||copen.equals("1")||mopen.equals("1")) && (at>0||comment>0||msg>0)){
									count3layout.setVisibility(View.VISIBLE);
									txtcount3.setText(String.valueOf(at+comment+msg));
									bs=true;
								}
								
								// The follower count is also written to AppVers, along with
								// refresh value 3, before the badge shows it.
								if(fopen.equals("1") && follower>0){
									AppVers.setRefresh(3);
									AppVers.setFollower(follower);
									count4layout.setVisibility(View.VISIBLE);						
									txtcount4.setText(String.valueOf(follower));
									bs=true;
								}
								// At most one sound per broadcast, however many badges changed,
								// and only when the sound setting is "1".
								if(bs){
									if(setting.getSoundOpen().equals("1"))
										palySound();
								}
							}
						}
					}
				}
		}
	}
	
	/**
	 * The IllegalArgumentException catch keeps a failed registration from crashing the screen;
	 * taskResultReceiver has already been replaced by then.
	 */
	private void regNotificationService() {
	    unregNotificationService();
		try {
			taskResultReceiver = new TaskResultReceiver();
			IntentFilter filter = new IntentFilter();
			filter.addAction("soltezo.talrilia.com.notificationTimeService");
			registerReceiver(taskResultReceiver, filter);
		} catch (IllegalArgumentException iae) {
		}
	}
	
	private void unregNotificationService() {
		if (taskResultReceiver != null) {
			try {
				// unregisterReceiver throws IllegalArgumentException for a receiver that is not
				// registered, which happens when onPause runs twice without a register in between.
				unregisterReceiver(taskResultReceiver);
			} catch (IllegalArgumentException iae) {
			}
		}
	}
	
	public void onDestroy() {
		// Stops the notification service that onCreate started.
		stopService(new Intent(this, NotificationTimeService.class));
	    super.onDestroy();
	}
	
	private void initUI(){		
		newicon=(ImageView)findViewById(R.id.newicon);
		count3layout=(LinearLayout)findViewById(R.id.count3layout);
		count4layout=(LinearLayout)findViewById(R.id.count4layout);
		txtcount1=(TextView)findViewById(R.id.txtcount1);
		txtcount3=(TextView)findViewById(R.id.txtcount3);
		txtcount4=(TextView)findViewById(R.id.txtcount4);
		
		btoomLayout=(RelativeLayout) findViewById(R.id.btoomLayout);
		layout=(RelativeLayout) findViewById(R.id.root);	
		layout1=(RelativeLayout) findViewById(R.id.layout1);
		layout2=(RelativeLayout) findViewById(R.id.layout2);
		layout3=(RelativeLayout) findViewById(R.id.layout3);
		layout4=(RelativeLayout) findViewById(R.id.layout4);
		layout5=(RelativeLayout) findViewById(R.id.layout5);
		
		layout1.setOnClickListener(onClickListener);
		layout2.setOnClickListener(onClickListener);
		layout3.setOnClickListener(onClickListener);
		layout4.setOnClickListener(onClickListener);
		layout5.setOnClickListener(onClickListener);
		
		tab1=(ImageView) findViewById(R.id.tab1);
		tab2=(ImageView) findViewById(R.id.tab2);
		tab3=(ImageView) findViewById(R.id.tab3);
		tab4=(ImageView) findViewById(R.id.tab4);
		tab5=(ImageView) findViewById(R.id.tab5);
		
		// The mask fills the tab's width and is centred in it; index 0 of addView puts it behind
		// the tab icon.
		RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		rl.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
		
		first=new ImageView(this);
		first.setTag("first");
		first.setImageResource(R.drawable.btn_mask);
		// In onCreate index is still 0 at this point, so the mask goes into layout1; the other
		// cases place it under whichever tab index names.
		switch (index) {
			//self
			case 0:
				layout1.addView(first, 0, rl);
				index = 0;
				break;
			//Stocks
			case 1:
				layout2.addView(first, 0, rl);
				index = 1;
				break;
			//Messages
			case 2:
				layout3.addView(first, 0, rl);
				index = 2;
				break;
			//account
			case 3:
				layout4.addView(first, 0, rl);
				index = 3;
				break;
			//setting
			case 4:
				layout5.addView(first, 0, rl);
				index = 4;
				break;
		}
	}
	
	/**
	 * Hands the container of the current tab to changeTop so its static mask becomes the moving
	 * one.
	 */
	private void replace() {
		switch (index) {
			//self
			case 0:
				changeTop(layout1);
				break;
			//Stocks
			case 1:
				changeTop(layout2);
				break;
			//Messages
			case 2:
				changeTop(layout3);
				break;
			//account
			case 3:
				changeTop(layout4);
				break;
			//setting
			case 4:
				changeTop(layout5);
				break;
		}
	}
	
	/**
	 * Turns the mask's position inside its tab container into btoomLayout coordinates by adding
	 * the container's own left and top. For example, container left 0 and mask left 12 give a
	 * leftMargin of 12, and firstLeft becomes 12. A "move" copy goes at that spot at child index 0
	 * and the static mask is removed. The views must already be laid out, which holds because this
	 * runs from a click.
	 */
	private void changeTop(RelativeLayout relativeLayout) {
		ImageView old = (ImageView) relativeLayout.findViewWithTag("first");
		select_width = old.getWidth();
		select_height = old.getHeight();
		RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(select_width,select_height);
		int left = old.getLeft();		
		rl.leftMargin = ((RelativeLayout) old.getParent()).getLeft() + left;   
		int top = old.getTop(); 
		rl.topMargin = ((RelativeLayout) old.getParent()).getTop() + top;                
		left = old.getLeft();
		firstLeft =((RelativeLayout) old.getParent()).getLeft() + left;		
		ImageView iv = new ImageView(this);
		iv.setTag("move");
		iv.setImageResource(R.drawable.btn_mask);
		btoomLayout.addView(iv, 0, rl);
		relativeLayout.removeView(old);
	}
	
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override 	
		public void onClick(View target) {	
			// The static mask cannot be animated across containers, so the first click swaps it
			// for the movable copy in btoomLayout.
			if(!isAdd){
				replace();
				isAdd=true;
			}
			// The moving mask is found by its tag, searching from the root layout.
			ImageView top_select = (ImageView) layout.findViewWithTag("move");
			int select = Integer.parseInt((String) target.getTag());
			boolean run = false;
			int endLeft = 0;
			switch (select) {
				//self
				case 0:
					// Opening the first tab hides its new-status badge; clicking it again while
					// selected still calls selectedTab with refresh true, which reloads it.
					newicon.setVisibility(View.GONE);
					if(index != 0){
						// Target position is the tab's centre minus half the mask width. For
						// example, parent left 96, tab left 30 and width 36 give a centre of 144;
						// with a mask width of 96, endLeft is 96.
						int top = ((RelativeLayout)tab1.getParent()).getLeft() + tab1.getLeft() + tab1.getWidth() / 2;
						endLeft = top - select_width / 2;
						index = 0;
						run = true;
						selectedTab(index,true);	
					}else{
						selectedTab(index,true);	
					}
					break;
				//Stocks
				case 1:
					if(index != 1){
						int top = ((RelativeLayout)tab2.getParent()).getLeft() + tab2.getLeft() + tab2.getWidth() / 2;			
						endLeft = top - select_width / 2;	
						index = 1;
						run = true;
						// The other tabs do nothing when clicked while already selected, and pass
						// refresh false.
						selectedTab(index,false);
					}
					break;
				//Messages
				case 2:
					// Opening the messages tab hides its count badge.
					count3layout.setVisibility(View.GONE);
					if(index != 2){						
						int top = ((RelativeLayout)tab3.getParent()).getLeft() + tab3.getLeft() + tab3.getWidth() / 2;
						endLeft = top - select_width / 2;	
						index = 2;
						run = true;
						selectedTab(index,false);
					}
					break;
				//account
				case 3:
					// Opening the account tab hides its follower badge.
					count4layout.setVisibility(View.GONE);
					if(index != 3){						
						int top = ((RelativeLayout)tab4.getParent()).getLeft() + tab4.getLeft() + tab4.getWidth() / 2;
						endLeft = top - select_width / 2;
						index = 3;
						run = true;
						selectedTab(index,false);
					}
					break;
				//setting
				case 4:
					if(index != 4){						
						int top = ((RelativeLayout)tab5.getParent()).getLeft() + tab5.getLeft() + tab5.getWidth() / 2;
						endLeft = top - select_width / 2;		
						index = 4;
						run = true;
						selectedTab(index,false);
					}
					break;
			}
			if (run) {		
				// Translation is relative to the mask's laid-out spot at firstLeft. With firstLeft
				// 12 and endLeft 96 it moves from 0 to 84, and a later move to endLeft 0 goes from
				// 84 to -12. setFillAfter keeps the mask at the end point, and startLeft stores it
				// for the next animation.
				TranslateAnimation mAnimation = new TranslateAnimation(startLeft, endLeft - firstLeft, 0.0f, 0.0f);		
				startLeft = endLeft - firstLeft ;	
				mAnimation.setDuration(200);  
				mAnimation.setFillAfter(true); 
				top_select.startAnimation(mAnimation);
			}
		}
	};
	
	/**
	 * The parameter index shadows the field. Every hosted view is hidden and every tab icon reset
	 * before only the chosen tab is shown and highlighted.
	 */
	private void selectedTab(int index,boolean refresh) {
    	// 外观状态重置，全部重置为普通图标
		LinearLayout framelayout = (LinearLayout) findViewById(R.id.framelayout);		
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		int c=framelayout.getChildCount();
		for(int i=0;i<c;i++){
			framelayout.getChildAt(i).setVisibility(View.GONE);
		}
		
		tab1.setImageResource(R.drawable.tb_btn_home);
		tab2.setImageResource(R.drawable.m_menu_history);
		tab3.setImageResource(R.drawable.m_menu_feedback);
		tab4.setImageResource(R.drawable.m_menu_account_logouted);
		tab5.setImageResource(R.drawable.tb_btn_main_menu);
		Boolean haveNet=false;
		if(AndroidHelper.checkNetWork(this)){
			haveNet=true;
		}
			
		// 激活某个TAB，同时加载相应的画面
		if (index == 0) {
			boolean bs=true;			
			if(selfActivity != null){	
				if(refresh){
					refreshView0=true;
					AppVers.setDoRefresh(0);
				}
				if(refreshView0){
					framelayout.removeView(selfActivity);
					refreshView0=false;
				}else{					
					selfActivity.setVisibility(View.VISIBLE);
					bs=false;
				}				
			}
			// bs stays true when no cached view exists or a reload was requested. The child is
			// then started through the LocalActivityManager under a fixed id with
			// FLAG_ACTIVITY_CLEAR_TOP, and its decor view is added to fill the frame.
			if(bs){
				selfActivity = getLocalActivityManager()
				.startActivity("SelfActivity",new Intent(this, SelfActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
				.getDecorView();
				framelayout.addView(selfActivity,param);		
			}			
			tab1.setImageResource(R.drawable.tb_btn_home_h);
		} else if (index == 1) {
			boolean bs=true;
			if(myStocksActivity != null){				
				// Tabs 1 to 3 always reload a cached view while a network is available; offline
				// they reuse it unless their refresh flag was set.
				if(haveNet)
					refreshView1=true;
				if(refreshView1){
					framelayout.removeView(myStocksActivity);
					refreshView1=false;
				}else{					
					myStocksActivity.setVisibility(View.VISIBLE);
					bs=false;
				}
			}
			if(bs){
				myStocksActivity = getLocalActivityManager()
				.startActivity("MyStocksActivity",new Intent(this, MyStocksActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
				.getDecorView();
				framelayout.addView(myStocksActivity,param);		
			}
			tab2.setImageResource(R.drawable.m_menu_history_h);
		} else if (index == 2) {
			boolean bs=true;
			if(messagesActivity != null){				
				if(haveNet)
					refreshView2=true;
				if(refreshView2){
					framelayout.removeView(messagesActivity);
					refreshView2=false;
				}else{					
					messagesActivity.setVisibility(View.VISIBLE);
					bs=false;
				}
			}
			if(bs){
				messagesActivity = getLocalActivityManager()
				.startActivity("MessagesActivity",new Intent(this, MessagesActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
				.getDecorView();
				framelayout.addView(messagesActivity,param);			
			}
			tab3.setImageResource(R.drawable.m_menu_feedback_h);
		} else if (index == 3) {
			boolean bs=true;
			if(userInfoActivity != null){				
				if(haveNet)
					refreshView3=true;
				if(refreshView3){
					framelayout.removeView(userInfoActivity);
					refreshView3=false;
				}else{					
					userInfoActivity.setVisibility(View.VISIBLE);
					bs=false;
				}
			}
			if(bs){
				userInfoActivity = getLocalActivityManager()
				.startActivity("UserInfoActivity",new Intent(this, UserInfoActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
				.getDecorView();
				framelayout.addView(userInfoActivity,param);			
			}
			tab4.setImageResource(R.drawable.m_menu_account_logouted_h);
		} else if (index == 4) {
			// The more tab is never reloaded; its cached view is simply shown again.
			if(moreActivity != null){				
				moreActivity.setVisibility(View.VISIBLE);
			}else{
				moreActivity=getLocalActivityManager().startActivity("MoreActivity",new Intent(this, MoreActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
				.getDecorView();
				framelayout.addView(moreActivity, param);
			}
			tab5.setImageResource(R.drawable.tb_btn_main_menu_h);
		}
	}
	
	@Override
	protected void onResume() {//统计时长
		super.onResume();	
		// Analytics and StatInfo are started here (StatInfo with 1) and stopped in onPause (with
		// 0), and the receiver follows the same resume and pause cycle.
		MobclickAgent.onResume(this);
		StatInfo.startStat(1,this);
		regNotificationService();
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		StatInfo.startStat(0,this);
		unregNotificationService();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 用户按下BACK键
		if (keyCode == KeyEvent.KEYCODE_BACK) {
		// The back key opens a confirm dialog, and the activity finishes only when "确定" is
		// pressed.
		Dialog dialog = new AlertDialog.Builder(this)
			.setIcon(android.R.drawable.ic_menu_help)
			.setTitle("确认退出示例微博？")
			.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// 结束程序
						finish();
					}
				})
			.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
			})
			.create();
			dialog.show();// 显示对话框
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	} 
	
	public void palySound(){
		// Posts a notification carrying only a sound URI built from this package's resource path.
		// It always uses id 1, so each call replaces the one before.
		NotificationManager notifMgr = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
		android.app.Notification notif = new android.app.Notification();
		notif.sound = Uri.parse("android.resource://" + getPackageName() + "/2130837734");
		notifMgr.notify(1, notif);
	}
	
	/**
	 * Public badge setter keyed by tab number: 0 is the new-status icon, 2 the message count, 3
	 * the follower count. Other numbers are ignored, and a count of zero or less hides the badge.
	 */
	public void setCountIcon(int index,int count){
		if(index==0){
			if(count>0)
				newicon.setVisibility(View.VISIBLE);
			else
				newicon.setVisibility(View.GONE);
		}else if(index==2){
			if(count>0){
				count3layout.setVisibility(View.VISIBLE);				
				txtcount3.setText(String.valueOf(count));
			}else{
				count3layout.setVisibility(View.GONE);
			}
		}else if(index==3){
			if(count>0){
				count4layout.setVisibility(View.VISIBLE);				
				txtcount4.setText(String.valueOf(count));
			}else				
				count4layout.setVisibility(View.GONE);
		}
	}

	/**
	 * These setters let other code force the matching tab to reload its child activity the next
	 * time it is selected.
	 */
	public void setRefreshView0(boolean refreshView0) {
		this.refreshView0 = refreshView0;
	}

	public void setRefreshView1(boolean refreshView1) {
		this.refreshView1 = refreshView1;
	}

	public void setRefreshView2(boolean refreshView2) {
		this.refreshView2 = refreshView2;
	}

	public void setRefreshView3(boolean refreshView3) {
		this.refreshView3 = refreshView3;
	}

}
