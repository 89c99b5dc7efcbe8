/* Stand-in for the Umeng feedback SDK: there is no feedback server here, so nothing is notified. */
package com.feedback;

import android.content.Context;

public class UMFeedbackService {
	public static void enableNewReplyNotification(Context context, NotificationType type) {
	}
}
