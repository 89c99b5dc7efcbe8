/*
 * Shows the preference screen built from the file_system_setting XML inside a custom layout that
 * has back and home icons in its title bar. Both icons start the file locker main activity and
 * finish this one, so the settings page does not stay on the back stack. The default shared
 * preferences are fetched, but no change listener is registered here, and the change callback is
 * empty.
 */
package com.drameria.filelocker;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;

import com.drameria.filelocker.util.AdManagerUtil;

public class FileSettingActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener, View.OnClickListener {
	private ImageView homeBtn = null, backBtn = null;
	private SharedPreferences spf = null;

	@Override
	public void onClick(View v) {
		// Back and home fall into the same case, so either icon reopens the main file screen.
		switch (v.getId()) {
		case R.id.title_back:
		case R.id.title_home:
			Intent intent = new Intent(getApplicationContext(), FileLockerMainActivity.class);
			startActivity(intent);
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.file_system_setting);
		setContentView(R.layout.file_set_preference_main);
		spf = PreferenceManager.getDefaultSharedPreferences(this);
		AdManagerUtil.showAd(this);
		homeBtn = (ImageView) findViewById(R.id.title_home);
		backBtn = (ImageView) findViewById(R.id.title_back);
		// This activity handles both clicks itself, and onClick tells the icons apart by view id.
		homeBtn.setOnClickListener(this);
		backBtn.setOnClickListener(this);
	}
}
