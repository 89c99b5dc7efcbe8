/*
 * Robolectric tests of WanghaoJUHEView's banner and interstitial choice, its cache cleanup, and
 * the progress bar's percent text. adsOn turns ads back on and clears the static banner config
 * before each test, because both are static and would otherwise leak between tests. The banner
 * tests build a ProgressActivity, whose onCreate calls showAd. Online config is JSON stored in
 * MobclickAgent's config preferences, where each entry has an hour range t, a weight r and a
 * platform p.
 */
package com.drameria.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Environment;
import android.os.Looper;
import android.view.ViewGroup;

import com.baidu.mobads.AdView;
import com.drameria.filelocker.ProgressActivity;
import com.drameria.filelocker.util.ConstantUtil;
import com.mobclick.android.MobclickAgent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.time.Duration;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class AdViewsTest {
	@Before
	public void adsOn() {
		ConstantUtil.IS_REMOVE_AD_SUCCESS = false;
		if (WanghaoJUHEView.bannerConfig != null) {
			WanghaoJUHEView.bannerConfig.clear();
		}
	}

	/** The banner slot that a screen shows below its content. */
	private static WanghaoJUHEView bannerOfScreen() {
		ProgressActivity screen = Robolectric.buildActivity(ProgressActivity.class).setup().get();
		// Robolectric leaves the window hidden from its views; the window manager shows it.
		screen.getWindow().getDecorView().getViewRootImpl().dispatchAppVisibility(true);
		shadowOf(Looper.getMainLooper()).idle();
		// showAd wrapped the layout in a column whose second child, after the screen itself, is
		// the banner.
		ViewGroup column = (ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
		return (WanghaoJUHEView) column.getChildAt(1);
	}

	@Test
	public void defaultBannerRotatesEveryTwentySeconds() {
		WanghaoJUHEView banner = bannerOfScreen();
		assertEquals(1, banner.getChildCount());
		AdView first = (AdView) banner.getChildAt(0);
		// After 19 seconds the same AdView is still shown; one more second reaches the 20-second
		// rotation, which puts a new AdView in its place.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(19));
		assertEquals(first, banner.getChildAt(0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(1, banner.getChildCount());
		assertTrue(banner.getChildAt(0) instanceof AdView);
		assertNotSame(first, banner.getChildAt(0));
	}

	@Test
	public void onlineConfigPicksHouseAd() {
		// A single entry covers hours 0 to 24 with weight 100 for b_wanghao, so the house ad is
		// chosen at any hour.
		RuntimeEnvironment.getApplication().getSharedPreferences(MobclickAgent.CONFIG_FILE, Context.MODE_PRIVATE).edit()
				.putString("v1_banner_baidu", "[{\"t\":\"0,24\",\"r\":\"100\",\"p\":\"b_wanghao\"}]").commit();
		WanghaoJUHEView banner = bannerOfScreen();
		assertEquals(1, banner.getChildCount());
		assertTrue(banner.getChildAt(0) instanceof WanghaoAdView);
	}

	/** Stores an online config whose entries all cover hours that the current time is outside of. */
	private static void configOutsideCurrentHours(String key, String... platforms) {
		// Example: at hour 9 this gives 21, so every entry's range is 21,21, twelve hours away
		// from now.
		int hour = (Calendar.getInstance().get(Calendar.HOUR_OF_DAY) + 12) % 24;
		StringBuilder json = new StringBuilder();
		for (String platform : platforms) {
			json.append(json.length() == 0 ? "[" : ",").append("{\"t\":\"" + hour + "," + hour + "\",\"r\":\"100\",\"p\":\"" + platform + "\"}");
		}
		RuntimeEnvironment.getApplication().getSharedPreferences(MobclickAgent.CONFIG_FILE, Context.MODE_PRIVATE).edit().putString(key, json + "]").commit();
	}

	@Test
	public void bannerOutsideConfiguredHoursUsesLastEntry() {
		// With both entries outside the current hour, the banner falls back to the last entry,
		// b_wanghao, and shows the house ad.
		configOutsideCurrentHours("v1_banner_baidu", "b_baidu", "b_wanghao");
		WanghaoJUHEView banner = bannerOfScreen();
		assertEquals(1, banner.getChildCount());
		assertTrue(banner.getChildAt(0) instanceof WanghaoAdView);
	}

	@Test
	public void interstitialLoadsFromFourthRequest() {
		ProgressActivity screen = Robolectric.buildActivity(ProgressActivity.class).setup().get();
		WanghaoJUHEView view = new WanghaoJUHEView(screen);
		ShadowLog.clear();
		// Counting the request that showAd made while building the screen, these two are the
		// second and third and log nothing, so the call after them is the fourth.
		for (int i = 0; i < 2; i++) {
			view.startInterstitialAd(screen, false);
		}
		assertTrue(ShadowLog.getLogsForTag("WH").isEmpty());
		view.startInterstitialAd(screen, false);
		assertEquals("Baidu InterstitialAd onAdReady", ShadowLog.getLogsForTag("WH").get(0).msg);

		// With an interstitial config whose only entry is outside the current hours, the next
		// request, from a fresh view, still loads the interstitial.
		configOutsideCurrentHours("v1_interstitial_baidu", "f_baidu");
		ShadowLog.clear();
		new WanghaoJUHEView(screen).startInterstitialAd(screen, false);
		assertEquals("Baidu InterstitialAd onAdReady", ShadowLog.getLogsForTag("WH").get(0).msg);
	}

	@Test
	public void removeAdCacheEmptiesCacheFolders() throws Exception {
		// Marks external storage as mounted before any files are created under it.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File[] files = new File[WanghaoJUHEView.Download_AD_Cache_Dir_Array.length];
		for (int i = 0; i < files.length; i++) {
			File dir = new File(Environment.getExternalStorageDirectory(), WanghaoJUHEView.Download_AD_Cache_Dir_Array[i]);
			dir.mkdirs();
			files[i] = new File(dir, "ad.apk");
			assertTrue(files[i].createNewFile());
		}
		WanghaoJUHEView.removeAdCache();
		for (File file : files) {
			// Each file is polled for up to 100 × 20 ms, about two seconds, in case removeAdCache
			// deletes in the background.
			for (int i = 0; i < 100 && file.exists(); i++) {
				Thread.sleep(20);
			}
			assertTrue(!file.exists());
		}
	}

	@Test
	public void progressTextShowsPercent() {
		// Example: progress 30 of max 100 gives the text 30%.
		WanghaoAdMyProgress bar = new WanghaoAdMyProgress(RuntimeEnvironment.getApplication(), null, android.R.attr.progressBarStyleHorizontal);
		bar.setMax(100);
		bar.setProgress(30);
		assertEquals("30%", bar.text);
	}
}
