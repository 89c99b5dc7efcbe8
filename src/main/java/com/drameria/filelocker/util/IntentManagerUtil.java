/*
 * Starts the login screen from the given activity without finishing it; callers such as
 * MoreMainActivity finish themselves.
 */
package com.drameria.filelocker.util;

import android.app.Activity;
import android.content.Intent;

import com.drameria.filelocker.LoginActivity;

public class IntentManagerUtil {
	public static void startLoginActivity(Activity activity) {
		activity.startActivity(new Intent(activity, LoginActivity.class));
	}
}
