/*
 * Shadows a class outside the public SDK by its name (isInAndroidSdk = false).
 * isSdkSandboxActivityIntent always answers false, so every intent LocalActivityManager asks about
 * counts as an ordinary activity intent.
 */
package com.drameria.filelocker;

import android.content.Context;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Robolectric does not answer getSdkSandboxPackageName, which LocalActivityManager asks through this. */
@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
public class ShadowSdkSandboxActivityAuthority {
	@Implementation
	protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
		return false;
	}
}
