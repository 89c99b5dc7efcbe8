/*
 * Resolves the launcher activity from the manifest as the system would, starts it with that intent
 * and makes its window visible. It then waits for the joke and prints a text dump of the visible
 * views. Only after the dump does it check that the login screen and its controls are there. print
 * walks the view tree depth-first.
 */
package com.drameria.filelocker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * The start: launches the manifest's MAIN/LAUNCHER activity from the launcher intent, as Android
 * does, and prints each visible view's id and text. Run it alone with `mvn -q test -Dtest=LaunchTest`.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
	@Test
	public void launcherIntentShowsLoginScreen() throws Exception {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.drameria.filelocker");
		List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0);
		// Exactly one activity in the package may declare MAIN and LAUNCHER.
		assertEquals(1, found.size());
		launcher.setClassName("com.drameria.filelocker", found.get(0).activityInfo.name);
		@SuppressWarnings("unchecked")
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(found.get(0).activityInfo.name);
		Activity activity = Robolectric.buildActivity(cls, launcher).setup().get();
		// Robolectric leaves the window hidden from its views (so no banner loads); the window manager shows it.
		activity.getWindow().getDecorView().getViewRootImpl().dispatchAppVisibility(true);
		// Runs the work posted once the window became visible, such as the banner.
		shadowOf(Looper.getMainLooper()).idle();
		// Waiting here makes sure the dump already shows the loaded joke.
		JokeTest.awaitJoke(activity.findViewById(R.id.joke_content));
		StringBuilder screen = new StringBuilder("== " + activity.getTitle() + " (" + cls.getSimpleName() + ") ==\n");
		print(activity.getWindow().getDecorView(), screen);
		System.out.print(screen);
		// Checked after printing so the dump shows even when another activity launched.
		assertEquals(LoginActivity.class, cls);
		for (int id : new int[] { R.id.login_password_edit, R.id.login_submit_button, R.id.find_pwd_button, R.id.help, R.id.joke_content, R.id.next_tip }) {
			assertNotNull(activity.findViewById(id));
		}
	}

	private static void print(View view, StringBuilder out) {
		// A view that is GONE or INVISIBLE is skipped together with all its children.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view.getId() != View.NO_ID || view instanceof TextView) {
			// Only views with an id or text views print; a text view without an id shows "-".
			String name = view.getId() == View.NO_ID ? "-" : view.getResources().getResourceEntryName(view.getId());
			out.append(view.getClass().getSimpleName()).append(' ').append(name);
			if (view instanceof TextView) {
				out.append(": ").append(((TextView) view).getText());
			} else if (view instanceof WebView && shadowOf((WebView) view).getLastLoadDataWithBaseURL() != null) {
				// Each tag becomes a space before trimming, e.g. "<h2>x</h2><p>y</p>" prints as "x
				// y".
				out.append(": ").append(shadowOf((WebView) view).getLastLoadDataWithBaseURL().data.replaceAll("<[^>]*>", " ").trim());
			}
			out.append('\n');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}
}
