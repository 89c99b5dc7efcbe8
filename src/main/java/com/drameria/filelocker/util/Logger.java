/*
 * Writes info and error messages to the Android log under the fixed tag WH.
 */
package com.drameria.filelocker.util;

import android.util.Log;

public class Logger {
	private static final String TAG = "WH";

	public static void i(String msg) {
		Log.i(TAG, msg);
	}

	public static void e(String msg) {
		Log.e(TAG, msg);
	}
}
