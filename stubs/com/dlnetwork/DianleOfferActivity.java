/* Stand-in for the Dianle offer wall: there are no offers here, and it says so. */
package com.dlnetwork;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class DianleOfferActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView text = new TextView(this);
		text.setText("这里没有可做的任务");
		setContentView(text);
	}
}
