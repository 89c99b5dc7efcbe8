/*
 * Wraps an activity's layout so that a banner sits under it, then starts an interstitial request.
 * It has to run after setContentView, because it moves the first child of the content root.
 */
package com.drameria.filelocker.util;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.drameria.ad.WanghaoJUHEView;

public class AdManagerUtil {
	/**
	 * Puts a banner below the activity's content, so that it covers none of it, and asks for an
	 * interstitial, unless the ads are removed.
	 */
	public static void showAd(Activity activity) {
		if (ConstantUtil.IS_REMOVE_AD_SUCCESS) {
			return;
		}
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		View screen = content.getChildAt(0);
		content.removeView(screen);
		LinearLayout column = new LinearLayout(activity);
		column.setOrientation(LinearLayout.VERTICAL);
		// Height 0 with weight 1 gives the screen all the space the wrap-content banner leaves,
		// which keeps the banner at the bottom.
		column.addView(screen, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
		WanghaoJUHEView adView = new WanghaoJUHEView(activity);
		column.addView(adView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		content.addView(column);
		adView.startInterstitialAd(activity, false);
	}
}
