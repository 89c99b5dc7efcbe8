/*
 * A TextView placeholder whose constructor styles it as a centred white label on green and routes
 * taps to the current listener. The load report goes out in onAttachedToWindow and only to the
 * listener present at that moment. setAdListener must therefore run before the view is attached,
 * or the success callback is missed, while clicks reach whichever listener is set when the tap
 * happens.
 */
package com.drameria.ad;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

/**
 * House ad. There is no house-ad server here, so this is a plain placeholder: it reports a
 * successful load once it is attached to a window, and a click when touched.
 */
public class WanghaoAdView extends TextView {
	private OnAdListener adListener;

	public interface OnAdListener {
		void onAdLoadSuccessed(View adView);

		void onAdLoadFailed(String reason);

		void onAdLoadClicked();
	}

	public WanghaoAdView(Context context, AttributeSet attrs, int type) {
		super(context, attrs);
		setText("推荐应用");
		setGravity(Gravity.CENTER);
		setTextColor(Color.WHITE);
		setBackgroundColor(Color.rgb(0x2e, 0x8b, 0x57));
		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (adListener != null) {
					adListener.onAdLoadClicked();
				}
			}
		});
	}

	public WanghaoAdView getAdView() {
		return this;
	}

	public void setAdListener(OnAdListener listener) {
		adListener = listener;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (adListener != null) {
			adListener.onAdLoadSuccessed(this);
		}
	}
}
