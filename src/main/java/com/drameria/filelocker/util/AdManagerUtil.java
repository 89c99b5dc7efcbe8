package com.drameria.filelocker.util;

import android.app.Activity;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.drameria.ad.WanghaoJUHEView;

public class AdManagerUtil {
	/**
	 * Adds a banner at the bottom of the activity's content and asks for an interstitial, unless
	 * the ads are removed.
	 */
	public static void showAd(Activity activity) {
		if (ConstantUtil.IS_REMOVE_AD_SUCCESS) {
			return;
		}
		WanghaoJUHEView adView = new WanghaoJUHEView(activity);
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		content.addView(adView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
		adView.startInterstitialAd(activity, false);
	}
}
