/* Stand-in for the push-ad SDK's receiver: a plain component. */
package com.ycontrols.toolabc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class MainReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
