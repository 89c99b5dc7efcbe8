/* Stand-in for the Dianle offer wall's helper service: it binds to nothing. */
package com.dlnetwork;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class DianleOfferHelpService extends Service {
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
