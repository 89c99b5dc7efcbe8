/*
 * Stand-in for the Dianle offer wall and points service (a billing service, not rebuilt here).
 * The balance is 0 and no offer pays: only a test's own call to setTotalMoney changes it.
 */
package com.dlnetwork;

import android.content.Context;
import android.content.Intent;

public class Dianle {
	private static Context context;
	private static String customActivity;
	private static int totalMoney = 0;

	public static void initDianleContext(Context c, String appId, String channel) {
		context = c;
	}

	public static void setCustomActivity(String className) {
		customActivity = className;
	}

	public static void setCustomService(String className) {
	}

	/** For tests only. */
	public static void setTotalMoney(int money) {
		totalMoney = money;
	}

	public static void showOffers() {
		context.startActivity(new Intent().setClassName(context, customActivity));
	}

	public static void getTotalMoney(DianleListener listener) {
		listener.onSuccess(totalMoney);
	}

	public static void spendMoney(int money, DianleListener listener) {
		if (money > totalMoney) {
			listener.onFailure("积分不足");
			return;
		}
		totalMoney -= money;
		listener.onSuccess(totalMoney);
	}
}
