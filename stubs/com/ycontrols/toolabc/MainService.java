/* Stand-in for the push-ad SDK's service: a plain component that binds to nothing. */
package com.ycontrols.toolabc;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class MainService extends Service {
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
