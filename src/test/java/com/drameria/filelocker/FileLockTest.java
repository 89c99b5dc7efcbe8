/*
 * Drives the file screen end to end under Robolectric. Each test writes files into the emulated
 * external storage, touches the file's list entry to get its confirm dialog and clicks the
 * positive button. It then builds and starts whichever service the activity asked for, and polls
 * that service's static log until an expected line appears. Preferences written through spf decide
 * whether sources are deleted and whether large files are allowed, so a test sets them before it
 * touches an entry. The last test skips the screen and starts FileDecryptionService directly to
 * fill its worker pool.
 */
package com.drameria.filelocker;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ListView;

import com.drameria.filelocker.service.FileDecryptionService;
import com.drameria.filelocker.service.FileEncryptionService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
public class FileLockTest {
	private final SharedPreferences spf = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	/**
	 * Robolectric's emulated external storage root; openFileScreen creates it because the tests
	 * write here before the screen lists it.
	 */
	private final File dir = Environment.getExternalStorageDirectory();
	private FileLockerMainActivity screen;

	@Before
	public void openFileScreen() {
		dir.mkdirs();
		// MainGroupActivity hosts the file screen as a child of its LocalActivityManager, so the
		// current child is cast; this throws ClassCastException if the group opens on another
		// child first.
		screen = (FileLockerMainActivity) Robolectric.buildActivity(MainGroupActivity.class).setup().get().getLocalActivityManager().getCurrentActivity();
	}

	private static byte[] write(File file, int size) throws Exception {
		byte[] data = new byte[size];
		// Seeding with the size makes content repeatable per size, e.g. keep.txt and foreign.lock,
		// both 100 bytes, get identical bytes.
		new Random(size).nextBytes(data);
		Files.write(file.toPath(), data);
		return data;
	}

	/** Touches the file's entry on the file screen; returns the dialog that shows. */
	private AlertDialog touch(String name) {
		// Runs onResume again so that files written after setup are part of the list being
		// searched.
		screen.onResume();
		ListView list = screen.findViewById(R.id.file_list);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (list.getAdapter().getItem(i).equals(name)) {
				list.performItemClick(null, i, i);
				// ShadowAlertDialog keeps the most recent dialog shown in this test, which is the
				// one this click opened.
				return ShadowAlertDialog.getLatestAlertDialog();
			}
		}
		throw new AssertionError(name + " not listed");
	}

	/** Confirms the dialog, runs the service it starts, and returns that service's log. */
	private String confirmAndRun(AlertDialog dialog, String logLine) throws Exception {
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs the click's posted work, so the service start request is
		// recorded before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		// Picks the service class from the started intent's component; any other class name is run
		// as encryption.
		boolean decrypt = intent.getComponent().getClassName().equals(FileDecryptionService.class.getName());
		Class<? extends Service> service = decrypt ? FileDecryptionService.class : FileEncryptionService.class;
		Robolectric.buildService(service, intent).create().startCommand(0, 1);
		// The service finishes off the main thread, so this polls up to 100 times at 50 ms (about
		// 5 s), idling the looper each round so posted updates land. String.valueOf also turns a
		// null buffer into text.
		for (int i = 0; i < 100; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			String log = String.valueOf(decrypt ? FileDecryptionService.desb : FileEncryptionService.ensb);
			if (log.contains(logLine)) {
				return log;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("no " + logLine);
	}

	@Test
	public void encryptThenDecryptWithAutoDelete() throws Exception {
		// Turns on both deletions, one for the plain file after encryption and one for the .lock
		// after decryption; the checks after each run test each key.
		spf.edit().putBoolean("auto_delete_original_file", true).putBoolean("auto_delete_original_encryfile", true).commit();
		File plain = new File(dir, "note.txt");
		File locked = new File(dir, "note.txt.lock");
		byte[] data = write(plain, 5000);
		confirmAndRun(touch("note.txt"), "加密成功");
		assertFalse(plain.exists());
		// ISO-8859-1 maps each byte to one char, so this checks that the first 64 plaintext bytes
		// do not appear anywhere in the .lock output.
		assertFalse(new String(Files.readAllBytes(locked.toPath()), "ISO-8859-1").contains(new String(data, 0, 64, "ISO-8859-1")));
		confirmAndRun(touch("note.txt.lock"), "解密成功");
		assertArrayEquals(data, Files.readAllBytes(plain.toPath()));
		assertFalse(locked.exists());

		// A fresh ProgressActivity renders the logs in its WebView, so both the encryption and the
		// decryption success lines must be in its page.
		ProgressActivity progress = Robolectric.buildActivity(ProgressActivity.class).setup().get();
		String page = shadowOf(progress.webView).getLastLoadDataWithBaseURL().data;
		assertTrue(page.contains("加密成功") && page.contains("解密成功"));
	}

	@Test
	public void settingsOffKeepSourcesAndForeignFileFails() throws Exception {
		File plain = new File(dir, "keep.txt");
		write(plain, 100);
		confirmAndRun(touch("keep.txt"), "加密成功");
		// With no deletion settings, encryption leaves the source beside its .lock.
		assertTrue(plain.exists() && new File(dir, "keep.txt.lock").exists());

		// Only the decryption-side deletion is on, so the failed file must survive even so.
		spf.edit().putBoolean("auto_delete_original_encryfile", true).commit();
		File foreign = new File(dir, "foreign.lock");
		write(foreign, 100);
		// foreign.lock holds 100 random bytes that this app did not encrypt, so the decryption log
		// line must be the failure one.
		confirmAndRun(touch("foreign.lock"), "解密失败");
		assertTrue(foreign.exists());
	}

	@Test
	public void fileOverOneMegabyteNeedsUnlock() throws Exception {
		// One byte over 1024 * 1024, the smallest size that gets the over-1M warning.
		write(new File(dir, "big.bin"), 1024 * 1024 + 1);
		AlertDialog dialog = touch("big.bin");
		assertTrue(shadowOf(dialog).getMessage().toString().startsWith("文件big.bin大于1M"));
		// The warning dialog starts no service on its own.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());

		// openfile_save_success is the flag the points unlock sets (see PointsTest); with it the
		// same big file encrypts.
		spf.edit().putBoolean("openfile_save_success", true).commit();
		confirmAndRun(touch("big.bin"), "加密成功");
	}

	@Test
	public void decryptionBeyondFullPoolIsReportedFailed() throws Exception {
		// A named pipe keeps each started decryption waiting, so all 50 threads and the 100 queue places fill.
		File pipe = new File(dir, "slow.lock");
		// Needs a host with mkfifo; a read on the pipe blocks until a writer opens it.
		assertTrue(new ProcessBuilder("mkfifo", pipe.getPath()).start().waitFor() == 0);
		Intent intent = new Intent().putExtra("fileInputPath", pipe.getPath()).putExtra("fileOutPath", pipe.getPath() + ".out");
		ServiceController<FileDecryptionService> service = Robolectric.buildService(FileDecryptionService.class, intent).create();
		// 151 starts give 50 running plus 100 queued, so the 151st is refused and logged as a
		// failure for the pipe path.
		for (int i = 1; i <= 151; i++) {
			service.startCommand(0, i);
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(FileDecryptionService.desb.toString().endsWith("文件：" + pipe.getPath() + ",解密失败</p>"));
		// Opening the write end releases the blocked readers; deleting the path and then closing
		// gives them end of file.
		FileOutputStream writer = new FileOutputStream(pipe);
		pipe.delete();
		writer.close();
		// Waits up to about 5 s for the released decryptions to log, counting entries by their
		// closing </p>.
		for (int i = 0; i < 100 && FileDecryptionService.desb.toString().split("</p>").length < 151; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
	}
}
