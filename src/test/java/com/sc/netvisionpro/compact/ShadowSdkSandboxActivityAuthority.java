package com.sc.netvisionpro.compact;

import android.content.Context;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The host's part: Robolectric's package manager can't answer the SDK-sandbox query that
 * LocalActivityManager (MainActivity's tabs) makes when it launches a child activity; no
 * activity of this app is a sandbox activity.
 */
@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
public class ShadowSdkSandboxActivityAuthority {
	@Implementation
	protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
		// Always false, so every intent counts as an ordinary activity and LocalActivityManager
		// starts the tabs as usual.
		return false;
	}
}
