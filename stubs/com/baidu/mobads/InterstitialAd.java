/*
 * Stand-in for the Baidu mobile ads interstitial (an ad service, not rebuilt here): loadAd reports
 * onAdReady and showAd reports onAdPresent; nothing is shown.
 */
package com.baidu.mobads;

import android.app.Activity;
import android.content.Context;

public class InterstitialAd {
	private InterstitialAdListener listener;

	public InterstitialAd(Context context) {
	}

	public void setListener(InterstitialAdListener l) {
		listener = l;
	}

	public void loadAd() {
		listener.onAdReady();
	}

	public void showAd(Activity activity) {
		listener.onAdPresent();
	}
}
