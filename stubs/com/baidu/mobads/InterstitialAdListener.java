/* Stand-in for the Baidu mobile ads interstitial callbacks. */
package com.baidu.mobads;

public interface InterstitialAdListener {
	void onAdReady();

	void onAdPresent();

	void onAdDismissed();

	void onAdFailed(String reason);

	void onAdClick(InterstitialAd ad);
}
