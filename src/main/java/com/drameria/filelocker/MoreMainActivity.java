/*
 * Shows the help screen with an ad, and decides where back goes from the activityFrom extra. A
 * value of 1 starts the login screen, 2 just finishes, and anything else, including a missing
 * extra, goes to the home screen. Both the title back button and the hardware back key route
 * through goBack.
 */
package com.drameria.filelocker;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.drameria.filelocker.util.AdManagerUtil;
import com.drameria.filelocker.util.IntentManagerUtil;

public class MoreMainActivity extends Activity {
	private SharedPreferences spf = null;
	private ImageView titleBackBtn = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_main);
		spf = PreferenceManager.getDefaultSharedPreferences(this);
		AdManagerUtil.showAd(this);
		titleBackBtn = (ImageView) findViewById(R.id.title_back_btn);
		titleBackBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goBack();
			}
		});
	}

	private void goBack() {
		switch (getIntent().getIntExtra("activityFrom", 0)) {
		default:
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addCategory(Intent.CATEGORY_HOME);
			startActivity(intent);
			finish();
			break;
		case 1:
			IntentManagerUtil.startLoginActivity(this);
			finish();
			break;
		case 2:
			finish();
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the initial press is handled, so holding the key does not call goBack again and
		// again; repeats fall through to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			goBack();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
}
