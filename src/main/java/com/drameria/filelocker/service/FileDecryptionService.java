/*
 * Runs file decryption jobs in the background and reports each result through a status-bar
 * notification and a shared HTML log. Each start request carrying input and output paths becomes a
 * DecryptionThread submitted to a thread pool. The task calls FileLockerUtil.decryOption, may
 * delete the source, and posts one message to the handler. The handler bumps the counter, appends
 * a numbered paragraph to desb and refreshes the notification; tasks the pool rejects are reported
 * as failures through the same handler.
 */
package com.drameria.filelocker.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.RemoteViews;

import com.drameria.filelocker.ProgressActivity;
import com.drameria.filelocker.R;
import com.drameria.filelocker.security.FileLockerUtil;

import java.io.File;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class FileDecryptionService extends Service {
	private SharedPreferences spf;
	/**
	 * Static and not reset in onCreate, so numbering continues across service instances in the
	 * same process even though desb starts empty each time.
	 */
	private static int m_totalCount;
	protected static final int NOTIFICATION_ID = 1;
	/**
	 * Holds one HTML paragraph per finished or rejected task: a red number, then the result text.
	 */
	public static StringBuffer desb = null;
	private ArrayBlockingQueue<Runnable> workQueue;
	private ExecutorService threadPool = null;
	private Notification notification;
	private NotificationManager manager;
	/**
	 * Made with the no-argument constructor, so it uses the looper of the thread that creates the
	 * service, and every counter and log update from pool threads runs there one at a time.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Rejected tasks are counted too, because FileRejectedExecutionHandler posts through
			// this handler.
			m_totalCount++;
			desb.append("<p><span style=\"color:#FF0000;\">").append(m_totalCount).append("></span>").append(msg.obj.toString())
					.append("</p>");

			notification.contentView.setTextViewText(R.id.task_title, "解密进度");
			notification.contentView.setTextViewText(R.id.total_count, "已经解密"
					+ m_totalCount + "个文件");
			// Reusing the same id replaces the shown notification instead of adding another.
			manager.notify(NOTIFICATION_ID, notification);
		}
	};

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		spf = PreferenceManager.getDefaultSharedPreferences(this);
		desb = new StringBuffer();
		workQueue = new ArrayBlockingQueue<Runnable>(100);
		// Up to 5 tasks get their own threads, later ones wait in the 100-slot queue, extra
		// threads up to 50 start only when the queue is full, and anything beyond that is
		// rejected; 160 quick requests give 5 running, 100 queued, 45 extra threads and 10
		// rejections.
		threadPool = new ThreadPoolExecutor(5, 50, 60, TimeUnit.SECONDS,
				workQueue, new FileRejectedExecutionHandler());
		notification = new Notification(android.R.drawable.stat_sys_download,
				"正在解密...", System.currentTimeMillis());
		notification.icon = android.R.drawable.stat_sys_download;
		notification.flags = Notification.FLAG_ONGOING_EVENT;
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		notification.contentView = new RemoteViews(getApplication()
				.getPackageName(), R.layout.notifiction_progress_item);
		notification.contentView.setTextViewText(R.id.task_title, "解密进度");
		notification.contentView.setTextViewText(R.id.total_count, "已经解密0个文件");
		Intent intent = new Intent(this, ProgressActivity.class);
		notification.contentIntent = PendingIntent.getActivity(this, 0, intent,
				0);
		manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
	}

	@Override
	public void onDestroy() {
		// The last update shows the done icon with the final count before the pool stops.
		notification.icon = android.R.drawable.stat_sys_download_done;
		notification.contentView.setTextViewText(R.id.task_title, "解密进度");
		notification.contentView.setTextViewText(R.id.total_count, "已经解密"
				+ m_totalCount + "个文件");
		manager.notify(NOTIFICATION_ID, notification);
		// shutdown refuses new tasks but lets running and queued ones finish, so their messages
		// can still change the log and notification after this point.
		threadPool.shutdown();
		super.onDestroy();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		// A null intent throws inside this try and is only printed.
		try {
			super.onStart(intent, startId);
			String inputPath = intent
					.getStringExtra("fileInputPath");
			String outputPath = intent
					.getStringExtra("fileOutPath");
			Log.i("WH", "de get :" + inputPath);
			// Blank or missing paths drop the request without counting or logging it.
			if (inputPath == null || inputPath.trim().equals("")
					|| outputPath == null || outputPath.trim().equals("")) {
				return;
			}
			// One task per request; the same paths sent twice are processed twice.
			threadPool.execute(new DecryptionThread(inputPath, outputPath));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private class DecryptionThread implements Runnable {
		private String fileInputPath;
		private String fileOutPath;

		public DecryptionThread(String fileInputPath, String fileOutPath) {
			super();
			this.fileInputPath = fileInputPath;
			this.fileOutPath = fileOutPath;
		}

		@Override
		public void run() {
			Log.i("WH", "de run:" + fileInputPath);
			boolean de = false;
			// Taken before the work so each run ends by sending exactly one message.
			Message msg = handler.obtainMessage();
			try {
				de = FileLockerUtil.decryOption(fileInputPath, fileOutPath);
			} catch (Exception e) {
				e.printStackTrace();
				msg.obj = e.getMessage();
			}
			if (de) {
				msg.obj = "文件：" + fileInputPath + ",解密成功 ，解密后文件名为："
						+ fileOutPath;
				// The encrypted source is removed only after success and only when the preference
				// is on; a failed delete goes unreported.
				if (spf.getBoolean("auto_delete_original_encryfile", false)) {
					try {
						File file = new File(fileInputPath);
						file.delete();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} else {
				msg.obj = "文件：" + fileInputPath + ",解密失败";
			}
			handler.sendMessage(msg);
		}
	}

	// A task rejected by a full pool is logged as failed.
	private class FileRejectedExecutionHandler implements
			RejectedExecutionHandler {

		@Override
		public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
			// The cast holds because onStart only submits DecryptionThread tasks to this pool.
			handler.obtainMessage(0, "文件：" + ((DecryptionThread) r).fileInputPath + ",解密失败").sendToTarget();
		}

	}
}
