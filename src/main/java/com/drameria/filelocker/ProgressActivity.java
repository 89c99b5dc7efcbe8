/*
 * Shows the encryption and decryption logs in a transparent WebView, one heading each. onResume
 * rebuilds the HTML from the services' static ensb and desb buffers every time the screen comes
 * back, so it shows their latest text. A buffer that is still null adds nothing under its heading.
 */
package com.drameria.filelocker;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.webkit.WebView;

import com.drameria.filelocker.service.FileDecryptionService;
import com.drameria.filelocker.service.FileEncryptionService;
import com.drameria.filelocker.util.AdManagerUtil;

/**
 * The log of both services, opened from their notifications.
 */
public class ProgressActivity extends Activity {
	private SharedPreferences spf = null;
	WebView webView = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		webView = new WebView(this);
		webView.setBackgroundColor(0);
		setContentView(webView);
		spf = PreferenceManager.getDefaultSharedPreferences(this);
		AdManagerUtil.showAd(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		StringBuffer data = new StringBuffer("<h3>加密</h3>");
		data.append(FileEncryptionService.ensb == null ? "" : FileEncryptionService.ensb);
		data.append("<h3>解密</h3>");
		data.append(FileDecryptionService.desb == null ? "" : FileDecryptionService.desb);
		// The buffers are inserted as raw HTML, so any markup the services write into them renders
		// as markup.
		webView.loadDataWithBaseURL("", data.toString(), "text/html", "utf-8", "");
	}
}
