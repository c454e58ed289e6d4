/*
 * Collects device and app details into static fields and sends them, with an enter or quit flag,
 * as query parameters of one HTTP GET to a fixed log endpoint. startStat stores its arguments in
 * static fields and runs sendUserAnalysisRequest on a new thread. That method reads a stored user
 * key from SharedPreferences and fills missing device data through initInfo. If no key is stored,
 * it uses the device id as the key and saves it, then calls requestLog. Fields are looked up again
 * only while they are null or empty, so later calls reuse them.
 */
package com.talrilia.weibo.log;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;

import soltezo.talrilia.http.HttpClient;
import soltezo.talrilia.http.HttpException;
import soltezo.talrilia.http.Response;

public class StatInfo {
	
	public static final String LOG_URL = "http://tracker.example/mobile/log.aspx";
	private static final String CLIENTID = "1021";
	private final static String MOS = "Android";
	
	private static String DEVICE;  
	private static String DEVICEID;   //设备imei号
	private static String SCREEN;
	public static String MACADD = "";               //mac地址
	public static String CHANNEL = "";
	private static String USERKEY;
	private static String ENTER;
	
	private static int switchValue;
	
	private static Activity activity;
	private static String VERSIONNAME;

	//switch表示退出或者进入的参数值，用来发送log的。 enter表示是否进入的状态，用来发送log的。
	public static void sendUserAnalysisRequest(int switchValue, Activity activity) {
		// The key is read before it can be replaced, so an empty value means no key was stored
		// yet; on enter this sets ENTER to "1" for a first entry and to "0" otherwise.
		USERKEY = readPreferencesUserId(activity);
		initInfo(activity);
		// A switch value other than QUITTAG or ENTERTAG sends nothing.
		if(switchValue == QUITTAG){
			if(null == USERKEY || "".equals(USERKEY)){
				USERKEY = DEVICEID;
				writePreferencesUserId(activity, USERKEY);
			}
			requestLog(switchValue);
		}else if(switchValue == ENTERTAG){
			if(null == USERKEY || "".equals(USERKEY)){
				ENTER = "1";
				USERKEY = DEVICEID;
				writePreferencesUserId(activity, USERKEY);
			}else{
				ENTER = "0";
			}
			if(null == USERKEY || "".equals(USERKEY)){
				USERKEY = DEVICEID;
				writePreferencesUserId(activity, USERKEY);
				requestLog(switchValue);
			}else{
				requestLog(switchValue);
			}
		}
		
	}

	/**
	 * Values are appended without URL encoding except MACADD, whose colons initInfo has already
	 * escaped. StringBuffer writes a null field as "null", so a quit sent before any enter in the
	 * process carries enter=null.
	 */
	private static void requestLog(int switchValue) {
		HttpClient http = new HttpClient();
		StringBuffer urlSB = new StringBuffer();
		urlSB.append(LOG_URL).append("?");
		urlSB.append("channel=").append(CHANNEL).append("&");
		urlSB.append("mos=").append(MOS).append("&");
		urlSB.append("softid=").append(CLIENTID).append("&");
		urlSB.append("softver=").append(VERSIONNAME).append("&");
		urlSB.append("ua=").append(DEVICE).append("&");
		urlSB.append("screen=").append(SCREEN).append("&");
		urlSB.append("userkey=").append(USERKEY).append("&");
		urlSB.append("switch=").append(switchValue).append("&");
		urlSB.append("enter=").append(ENTER).append("&");
		urlSB.append("deviceid=").append(DEVICEID).append("&");
		urlSB.append("devicemac=").append(MACADD);

		try {
			Log.v("MisLog", "url=" + urlSB.toString());
			// An HttpException is only printed; the status code is just logged and never checked.
			Response res = http.get(urlSB.toString());
			Log.v("MisLog", "status=" + res.getStatusCode());
	    } catch (HttpException e) {
	        e.printStackTrace();
	    }
	}
	
	/**
	 * Mode 0 is MODE_PRIVATE; returns "" when no key has been stored.
	 */
	public static String readPreferencesUserId(Context context) {
		SharedPreferences user = context.getSharedPreferences("userId", 0);
		return user.getString("userId", "");
	}

	public static void writePreferencesUserId(Context context,
			String userid) {
		SharedPreferences user = context.getSharedPreferences("userId", 0);
		SharedPreferences.Editor editor = user.edit();
		editor.putString("userId", userid);
		// commit writes synchronously, which blocks only the worker thread started by startStat.
		editor.commit();
	}
	
	public final static int QUITTAG = 0;   //应用退出
	public final static int ENTERTAG = 1;   //应用进入
	
	public static void startStat(int switchValue, Activity activity){
		// The thread reads these static fields, not the parameters, so its arguments are stored
		// before start.
		StatInfo.switchValue = switchValue;
		StatInfo.activity = activity;
		new Thread(new Runnable() {	
			@Override
			public void run() {
				sendUserAnalysisRequest(StatInfo.switchValue, StatInfo.activity);
			}
		}).start();	
	}
	
	/**
	 * 初始化设备信息
	 * 
	 */
	private static void initInfo(Activity activity) {
		// When the telephony service is missing, both values become "", so this lookup runs again
		// on the next call.
		if (isNull(DEVICE) || isNull(DEVICEID)) {
			TelephonyManager phoneMgr = null;
			Object objTemp = activity
					.getSystemService(Context.TELEPHONY_SERVICE);
			if (null != objTemp && objTemp instanceof TelephonyManager) {
				phoneMgr = (TelephonyManager) objTemp;
			}
			if (null != phoneMgr) {
				DEVICEID = phoneMgr.getDeviceId();
				DEVICE = Build.MODEL;
				// Spaces are stripped so the model fits in the query, e.g. "Nexus 5" becomes
				// "Nexus5".
				DEVICE = DEVICE.replace(" ", "");
			} else {
				DEVICEID = "";
				DEVICE = "";
			}
		}
		if (isNull(SCREEN)) {
			DisplayMetrics dm = new DisplayMetrics();
			activity.getWindowManager().getDefaultDisplay()
					.getMetrics(dm);
			int systemWidth = dm.widthPixels;
			int systemHeight = dm.heightPixels;
			// Width and height in pixels joined by "*", e.g. "1080*1920".
			SCREEN = systemWidth + "*" + systemHeight;
		}
		if (isNull(CHANNEL) || isNull(VERSIONNAME)) {
			PackageInfo info = null;
			PackageManager manager = activity.getPackageManager();
			try {
				ApplicationInfo appInfo = activity.getPackageManager()
						.getApplicationInfo(activity.getPackageName(),
								PackageManager.GET_META_DATA);
				// Returns null if the meta-data key is absent; isNull then makes the next call
				// retry. Any exception here is swallowed and leaves the fields unchanged.
				CHANNEL = appInfo.metaData.getString("UMENG_CHANNEL");
				if (null != CHANNEL)
					CHANNEL = CHANNEL.replace(" ", "");
				info = manager.getPackageInfo(activity.getPackageName(), 0);
				VERSIONNAME = info.versionName;
			} catch (PackageManager.NameNotFoundException e) {
				
			} catch (Exception e) {

			}
		}
		if (isNull(MACADD)) {
			WifiManager wifi = (WifiManager) activity
					.getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = wifi.getConnectionInfo();
			if (info != null) {
				try {
					// Colons become %3A so the address is encoded for the query, e.g. "00:11"
					// becomes "00%3A11". If this throws, for instance on a null address, MACADD is
					// set to "".
					MACADD = info.getMacAddress().replaceAll(":", "%3A");
				} catch (Exception e) {
					MACADD = "";
				}
			}
		}
		
		

	}
	/** @describe:判断参数是否为空
	 * @param checkStr
	 * @return false不为空，true 为空
	 */
	public static boolean isNull(String checkStr) {
		// Only null or zero length counts as empty; a string of spaces does not.
		boolean result = false;
		if (checkStr == null) {
			result = true;
		} else if (checkStr.length() == 0) {
			result = true;
		}
		return result;
	}
}
