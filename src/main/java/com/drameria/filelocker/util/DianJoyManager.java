/*
 * The constructor used decides what each callback does. With a handler, onSuccess and onFailure
 * only post messages to it. With an activity, they write preferences and show toasts.
 */
package com.drameria.filelocker.util;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.dlnetwork.DianleListener;

/**
 * Answers the offer wall. With a handler, it passes on the points balance (what=1, arg1=0,
 * arg2=points; what=0 on failure). With an activity, a successful spend turns on each key.
 */
public class DianJoyManager implements DianleListener {
	private Handler handler;
	private Activity activity;
	private String[] keys;

	public DianJoyManager(Handler handler) {
		this.handler = handler;
	}

	public DianJoyManager(Activity activity, String[] keys) {
		this.activity = activity;
		this.keys = keys;
	}

	@Override
	public void onSuccess(int totalMoney) {
		if (handler != null) {
			// arg1 is always 0 and the balance travels in arg2, where the receiving handler must
			// read it.
			handler.obtainMessage(1, 0, totalMoney).sendToTarget();
			return;
		}
		// All keys go into one editor and are written by a single synchronous commit before the
		// toast appears.
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(activity).edit();
		for (String key : keys) {
			editor.putBoolean(key, true);
		}
		editor.commit();
		Toast.makeText(activity, "开启成功，永久有效！", Toast.LENGTH_LONG).show();
	}

	@Override
	public void onFailure(String error) {
		if (handler != null) {
			handler.obtainMessage(0).sendToTarget();
			return;
		}
		Toast.makeText(activity, "对不起，开启失败：" + error, Toast.LENGTH_LONG).show();
	}
}
