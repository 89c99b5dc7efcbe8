/*
 * Stand-in for the Umeng analytics SDK (not served by any registry here). Analytics calls do
 * nothing; online parameters are kept on the device in the stand-in's own SharedPreferences file
 * "mobclick_online_config", where a run or a test puts them.
 */
package com.mobclick.android;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONObject;

public class MobclickAgent {
	public static final String CONFIG_FILE = "mobclick_online_config";
	private static UmengOnlineConfigureListener listener;

	private static SharedPreferences config(Context context) {
		return context.getSharedPreferences(CONFIG_FILE, Context.MODE_PRIVATE);
	}

	/** Hands the online parameters kept on the device to the listener, if one is kept. */
	public static void updateOnlineConfig(Context context) {
		if (listener != null) {
			listener.onDataReceived(new JSONObject(config(context).getAll()));
		}
	}

	public static String getConfigParams(Context context, String key) {
		return config(context).getString(key, null);
	}

	public static void setOnlineConfigureListener(UmengOnlineConfigureListener l) {
		listener = l;
	}

	public static void onError(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void onResume(Context context) {
	}

	public static void update(Context context) {
	}

	public static void onEvent(Context context, String event) {
	}
}
