/*
 * Runs a self-reposting Handler task every len milliseconds on the thread that created the
 * service, and uses it to decide when to broadcast under broadCastString. The task reloads the
 * poll interval from AppSetting on its first run or whenever AppVers flags a change. It sends a
 * one-off "Grade" broadcast after three minutes while the grade flag is set. Otherwise, once
 * interval has passed since lastTime, it asks Talrilia for notification news and rebroadcasts a
 * successful result. The task and the news callback share loading and lastTime, which keep polls
 * from overlapping and time the next one.
 */
package com.talrilia.weibo;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;

import java.util.Date;

import soltezo.talrilia.client.AppVers;
import soltezo.talrilia.client.Talrilia;
import soltezo.talrilia.config.AppSetting;
import soltezo.talrilia.pojo.Notification;
import soltezo.talrilia.storage.Native;

public class NotificationTimeService extends Service {
	private static final String TAG = "NotificationTimeService";
	private Context context;
	private AppSetting setting;
	private Handler objHandler = new Handler();
	/**
	 * Task period of 10,000 ms; interval starts at -1 so the first run loads the setting.
	 */
	private long len = 10000;
	private long interval = -1;
	
	public static final String broadCastString = "soltezo.talrilia.com.notificationTimeService";
	
	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}
	
	@Override    
	public void onStart(Intent intent, int startId) { 
		super.onStart(intent, startId);
	}
	
	@Override
	public void onCreate() {
		lastTime = new Date();
		// The grade flag is set at creation unless Native holds "999" under "app"/"count".
		if(!new Native(this).get("app", "count").equals("999"))
			AppVers.setGrade(true);
		// The task reposts itself each run, so it keeps going until onDestroy removes it.
		objHandler.postDelayed(mTasks, len);
        super.onCreate();
	}
	
	@Override
	public void onDestroy() {
		objHandler.removeCallbacks(mTasks);
        super.onDestroy();
	}
	
	// Runs every len ms; sends the grade broadcast once more than 3 minutes have passed since lastTime,
	// otherwise polls notificationNews once interval has passed since the last poll
	private Runnable mTasks = new Runnable(){
		public void run(){
			context = NotificationTimeService.this;
			
			if(interval == -1 || AppVers.isNotificationChange()){
				AppVers.setNotificationChange(false);
				
				if(setting == null){
					setting = AppSetting.getInstance(context);
				}
				
				String s = setting.getNoticeTime();
				// An empty setting falls back to choice 1; values outside 0–3 leave interval
				// unchanged.
				if (s.equals(""))
					s = "1";
				
				int ss = Integer.valueOf(s);
				
				// Choice 0 gives 60*60*200000 = 720,000,000 ms, about 200 hours.
				if (ss == 0)
					interval = 60*60*200000;
				else if (ss == 1)
					// 11分钟
					interval = 11*60*1000;
				else if (ss == 2)
					// 15分钟
					interval = 15*60*1000;
				else if (ss == 3)
					// 20分钟
					interval = 20*60*1000;
			}
			
			Date now = new Date();
			// Milliseconds since the last poll ended, or since creation if none has run.
			long haveTime = now.getTime() - lastTime.getTime();
			
			// When the grade broadcast fires, that tick sends no poll.
			if(AppVers.isGrade() && haveTime > 3*60*1000){
				sendBroadcast(true);
				AppVers.setGrade(false);
			}else if(!loading && haveTime > interval){
				sendBroadcast(false);
			}
			
			objHandler.postDelayed(mTasks,len);
		}
	};
	
	private Date lastTime;
	private void sendBroadcast(boolean isNull){
		if(isNull){
			Intent intent = new Intent();
			intent.setAction(broadCastString);
			Bundle b = new Bundle();
			b.putString("do", "Grade");
			intent.putExtras(b);
			context.sendBroadcast(intent);  
		}else{
			// With no login only lastTime is reset, so the next try waits another full interval.
			if(Talrilia.getInstance().getLogin() != null){
				loading = true;
				Talrilia.getInstance().notificationNews(new Talrilia.NotificationCallback(){
					public void Loaded(Notification data) {
						if(data != null){
							if(data.getIs_success() == 1){
								Intent intent = new Intent();
								intent.setAction(broadCastString);
								Bundle b = new Bundle();
								b.putSerializable("key", data);
								intent.putExtras(b);
								context.sendBroadcast(intent);
							}
						}
						// Runs for null and failed results too, so a failed poll is not retried
						// until a full interval has passed.
						loading = false;
						lastTime = new Date();
					}
				});
			}else{
				lastTime = new Date();
			}
		}
	}
	
	private boolean loading = false;
}
