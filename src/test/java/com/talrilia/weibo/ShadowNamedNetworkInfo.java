package com.talrilia.weibo;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowNetworkInfo;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * For the host: a device's network info has a type name ("WIFI", "MOBILE"), which the app reads;
 * Robolectric's default one has none.
 */
@Implements(NetworkInfo.class)
public class ShadowNamedNetworkInfo extends ShadowNetworkInfo {
	@RealObject
	NetworkInfo info;

	@Implementation
	protected String getTypeName() {
		return info.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE";
	}
}
