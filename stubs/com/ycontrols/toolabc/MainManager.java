/* Stand-in for the push-ad SDK (an ad service, not rebuilt here): it keeps its settings and shows nothing. */
package com.ycontrols.toolabc;

import android.content.Context;

public class MainManager {
	static String appKey, channel, customActivity, customService, customReceiver;

	public static void init(Context context, String key, String channelName) {
		appKey = key;
		channel = channelName;
	}

	public static void setCustomActivity(String className) {
		customActivity = className;
	}

	public static void setCustomService(String className) {
		customService = className;
	}

	public static void setCustomReceiver(String className) {
		customReceiver = className;
	}

	public static void getPushAD(Context context) {
	}
}
