package soltezo.talrilia.helper;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.text.Spannable;
import android.text.TextPaint;
import android.text.style.URLSpan;
import android.util.DisplayMetrics;
import android.widget.Toast;

import com.talrilia.weibo.R;

public class AndroidHelper {

	public static void showMsg(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Shows the local text of a server status code, or msg for a code without one.
	 */
	public static void showMsg(Context context, String msg, String statusCode) {
		showMsg(context, StringHelper.code2String(context, statusCode, msg));
	}

	/**
	 * Same as haveNetWork, but tells the user when there is no network.
	 */
	public static boolean checkNetWork(Context context) {
		boolean have = haveNetWork(context);
		if (!have) {
			showMsg(context, context.getResources().getString(R.string.nonetwork));
		}
		return have;
	}

	public static boolean haveNetWork(Context context) {
		return !getNetWork(context).equals("");
	}

	/**
	 * Type name of the active network, such as "WIFI" or "MOBILE"; "" when there is none.
	 */
	public static String getNetWork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info != null && info.isAvailable()) {
			return info.getTypeName();
		}
		return "";
	}

	// 屏幕尺寸(像素)
	public static Point ScreenSize(Activity activity) {
		DisplayMetrics dm = activity.getResources().getDisplayMetrics();
		return new Point(dm.widthPixels, dm.heightPixels);
	}

	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * versionName of the app, "" when it cannot be read.
	 */
	public static String getCurrentVersion(Activity activity) {
		try {
			return activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return "";
	}

	public static String getIMSI(Activity activity) {
		TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getSubscriberId();
	}

	/**
	 * Replaces each URLSpan by one drawn without underline that opens the same URL.
	 */
	public static void removeUnderlines(Spannable text) {
		URLSpan[] spans = text.getSpans(0, text.length(), URLSpan.class);
		for (URLSpan span : spans) {
			int start = text.getSpanStart(span);
			int end = text.getSpanEnd(span);
			text.removeSpan(span);
			text.setSpan(new URLSpanNoUnderline(span.getURL()), start, end, 0);
		}
	}

	private static class URLSpanNoUnderline extends URLSpan {
		public URLSpanNoUnderline(String url) {
			super(url);
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			super.updateDrawState(ds);
			ds.setUnderlineText(false);
		}
	}
}
