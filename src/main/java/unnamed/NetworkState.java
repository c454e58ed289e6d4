/*
 * Static network and screen state for the app: isNetworkAvailable asks ConnectivityManager for the
 * active network and, as a side effect, records in proxyType whether mobile traffic needs a WAP
 * proxy. Mobile links can only be judged once telephonyManager has been assigned elsewhere;
 * screenWidth and screenHeight are likewise set elsewhere and read when stock chart images are
 * sized.
 */
package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

public class NetworkState {
	// 联网状态
	public static int NET_DEFAULT = 0; // 正常联网
	public static int NET_WAP = 1; // 需要代理联网
	/**
	 * Holds NET_DEFAULT or NET_WAP after a successful check, or -1 when a 2G link reports an empty
	 * or other APN name; it keeps its old value whenever isNetworkAvailable returns false.
	 */
	public static int proxyType = -1; // cwap/3gwap的代理类型
	public static String apnName = ""; // 网络类型名称 cwap、3gwap等
	public static TelephonyManager telephonyManager = null;// 获移动联网类型
	public static int screenWidth;
	public static int screenHeight;

	/**
	 * 判断网络是否有效
	 */
	public static boolean isNetworkAvailable(Context context) {
		// 获取系统当前联网类型（是否存在网络？）
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info != null && info.isAvailable()) {
			String internetType = info.getTypeName();
			// 如果是WIFI直接联网
			if (internetType.equalsIgnoreCase("WIFI")) {
				proxyType = NET_DEFAULT;
				return true;
			}
			// 如果是移动网络，需进一步判断连接类型
			else {
				// Without a TelephonyManager the mobile link type cannot be read, so an active
				// mobile connection is reported as unavailable and proxyType is left as it was.
				if (telephonyManager == null) {
					return false;
				}
				int netType = telephonyManager.getNetworkType();
				// 根据netType判断网络连接类型 1:GPRS; 2:EDGE; 3:UMTS
				// 4:CDMA; 5:EVDO_0; 6:EVDO_A; 7:1xRTT; 8:HSDPA; 9:HSUPA; 10:HSPA;
				// 11:IDEN.
				String extraInfo = info.getExtraInfo();
				if ((netType == TelephonyManager.NETWORK_TYPE_CDMA)
						|| (netType == TelephonyManager.NETWORK_TYPE_GPRS)
						|| (netType == TelephonyManager.NETWORK_TYPE_EDGE)) {
					// 2G net;
					// 如果为cwap/wap代理需重新设置联网方式
					if (extraInfo == null || "".equals(extraInfo)) {
						proxyType = -1;
					}
					else if ("3gwap".equalsIgnoreCase(extraInfo) || "cmwap".equalsIgnoreCase(extraInfo)) {
						proxyType = NET_WAP;
					}
					else {
						proxyType = -1;
					}

				}
				// 如果是3G网络，直接连接
				else if ((netType == TelephonyManager.NETWORK_TYPE_UMTS)
						|| (netType == TelephonyManager.NETWORK_TYPE_HSDPA)
						|| (netType == TelephonyManager.NETWORK_TYPE_EVDO_0)
						|| (netType == TelephonyManager.NETWORK_TYPE_EVDO_A)) {
					proxyType = NET_DEFAULT;
				}
				else {
					proxyType = NET_DEFAULT;
				}
			}
			return true;
		}
		return false;
	}
}
