/*
 * Tests the points flows of JifenManagerDialog and DownloadUtil. The balance is set directly with
 * Dianle.setTotalMoney, and online parameters are written into MobclickAgent's config file before
 * the code under test reads them. Dialog tests click through the chain of AlertDialogs, idling the
 * main looper after each click, then check toasts, preferences and started activities. The
 * download test serves fixed bytes from a local HttpServer, so no outside network is needed.
 */
package com.drameria.filelocker.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.dlnetwork.Dianle;
import com.drameria.filelocker.LeActivity;
import com.drameria.filelocker.MainGroupActivity;
import com.drameria.filelocker.ProgressActivity;
import com.drameria.filelocker.R;
import com.mobclick.android.MobclickAgent;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
public class PointsTest {
	private final Context context = RuntimeEnvironment.getApplication();
	private final SharedPreferences spf = PreferenceManager.getDefaultSharedPreferences(context);

	@Before
	public void noPoints() {
		// Dianle keeps the balance in a static field, so without this reset one test's points
		// would carry into the next.
		Dianle.setTotalMoney(0);
	}

	private void setOnline(String key, String value) {
		// Writes straight into the preferences file that MobclickAgent.getConfigParams and
		// updateOnlineConfig read.
		context.getSharedPreferences(MobclickAgent.CONFIG_FILE, Context.MODE_PRIVATE).edit().putString(key, value).commit();
	}

	private static AlertDialog click(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// After the click this is the dialog it opened, or the clicked one again if it opened
		// none.
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void pointsUnlockFileFunction() {
		ProgressActivity screen = Robolectric.buildActivity(ProgressActivity.class).setup().get();
		JifenManagerDialog jifen = new JifenManagerDialog(screen);
		// Passes the same over-1M message the file screen shows for big.bin.
		jifen.openSaveFileFunction("文件big.bin大于1M");
		AlertDialog points = click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
		click(points, AlertDialog.BUTTON_POSITIVE);
		// With 0 points the spend fails, a toast reports the 0 balance and the unlock flag stays
		// unset.
		assertEquals("对不起，积分不足，您当前积分为0积分", ShadowToast.getTextOfLatestToast());
		assertFalse(spf.getBoolean("openfile_save_success", false));

		Dianle.setTotalMoney(70);
		jifen.openSaveFileFunction("文件big.bin大于1M");
		points = click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
		// With 70 points the points dialog shows the balance, and confirming it sets
		// openfile_save_success, the flag FileLockTest uses to allow files over 1 MiB.
		assertTrue(((TextView) points.findViewById(R.id.dianjoy_tip_text)).getText().toString().contains("您当前积分为70积分"));
		click(points, AlertDialog.BUTTON_POSITIVE);
		assertTrue(spf.getBoolean("openfile_save_success", false));

		jifen.openSaveFileFunction("文件big.bin大于1M");
		// The neutral button of the unlock prompt opens LeActivity instead of spending.
		click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEUTRAL);
		assertEquals(LeActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void removeAdOfferSpendsTenPoints() throws Exception {
		// The online value arrives as the string "true"; after the offer is accepted, both
		// remove_ad and online_value are booleans in the default preferences.
		setOnline("online_value", "true");
		Dianle.setTotalMoney(10);
		Robolectric.buildActivity(MainGroupActivity.class).setup();
		AlertDialog offer = null;
		// The offer dialog appears some time after the group activity is set up, so this polls up
		// to 100 times at 20 ms, idling the looper each round.
		for (int i = 0; i < 100 && offer == null; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
			offer = ShadowAlertDialog.getLatestAlertDialog();
		}
		assertTrue(((TextView) offer.findViewById(R.id.dianjoy_tip_text)).getText().toString().contains("只需要10积分"));
		click(offer, AlertDialog.BUTTON_POSITIVE);
		assertTrue(spf.getBoolean("remove_ad", false));
		assertTrue(spf.getBoolean("online_value", false));
	}

	@Test
	public void pushRecordsTime() {
		JifenManagerDialog.showDianlePush(context);
		// showDianlePush must store the current time in key_last_time; 1 s allows for the run
		// time.
		assertTrue(System.currentTimeMillis() - spf.getLong("key_last_time", 0) < 1000);
	}

	@Test
	public void downloadFetchesPromotedFilesThenDeletes() throws Exception {
		byte[] data = new byte[30000];
		new Random(1).nextBytes(data);
		// Port 0 binds a free ephemeral port; the handler serves the same 30000 bytes on every
		// request.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			String range = exchange.getRequestHeaders().getFirst("Range");
			// Keeps only the digits of a Range header, e.g. "bytes=512-" gives 512 and a 206 reply
			// with the last 29488 bytes.
			int from = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D", ""));
			exchange.sendResponseHeaders(range == null ? 200 : 206, data.length - from);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(data, from, data.length - from);
			} catch (java.io.IOException e) {
				// the client stopped reading once it had what it wanted
			}
		});
		server.start();
		try {
			// Mounted external storage and a connected Wi-Fi network are in place before
			// DownloadUtil runs.
			ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
			shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
					ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
			String base = "http://127.0.0.1:" + server.getAddress().getPort();
			// Entries are url@flag joined by ';'; judged by the checks below, @1 is fetched whole
			// and @0 only in part.
			setOnline(DownloadUtil.DOWNLOAD_CONTENT, base + "/all.apk@1;" + base + "/start.apk@0");
			DownloadUtil.download(context);
			File all = new File(Environment.getExternalStorageDirectory(), "download/all.apk");
			File start = new File(Environment.getExternalStorageDirectory(), "download/start.apk");
			// Polls up to about 5 s until the whole file has arrived and matches byte for byte.
			for (int i = 0; i < 100 && !(all.length() == data.length && Arrays.equals(data, Files.readAllBytes(all.toPath()))); i++) {
				Thread.sleep(50);
			}
			assertArrayEquals(data, Files.readAllBytes(all.toPath()));
			for (int i = 0; i < 100 && start.length() < 512; i++) {
				Thread.sleep(50);
			}
			byte[] head = Files.readAllBytes(start.toPath());
			// The partial file has at least 512 bytes but fewer than the whole, and is a prefix of
			// the served data.
			assertTrue(head.length >= 512 && head.length < data.length);
			assertArrayEquals(Arrays.copyOf(data, head.length), head);
			// A finished full download is recorded under the MD5 of its URL.
			assertTrue(spf.getBoolean(MD5EncodeUtil.getMd5Value(base + "/all.apk"), false));

			// A second call with the same config removes both files before it returns, as the
			// check right after shows.
			DownloadUtil.download(context);
			assertFalse(all.exists() || start.exists());
		} finally {
			server.stop(0);
		}
	}
}
