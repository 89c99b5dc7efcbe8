/*
 * Reads an online configuration parameter by key through MobclickAgent, passing the context and
 * the key straight through.
 */
package com.drameria.filelocker.util;

import android.content.Context;

import com.mobclick.android.MobclickAgent;

public class PublishStatusUtil {
	/** The online parameter of that name, or null. */
	public static String getPublishStatus(Context context, String key) {
		return MobclickAgent.getConfigParams(context, key);
	}
}
