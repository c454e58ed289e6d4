package com.talrilia.weibo;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority;
import android.content.Context;
import android.content.Intent;

/**
 * For the host: on SDK 35, LocalActivityManager (the tabs of HomeActivity and UserInfoHomeActivity)
 * asks whether each intent is an SDK-sandbox one, through a system context and a package manager
 * call that Robolectric does not have. The app's own intents never are.
 */
@Implements(value = SdkSandboxActivityAuthority.class, isInAndroidSdk = false)
public class ShadowSdkSandboxActivityAuthority {

	@Implementation
	protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
		return false;
	}
}
