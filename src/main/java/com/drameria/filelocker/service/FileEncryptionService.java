/*
 * Runs file encryption jobs on a thread pool and reports each outcome in a status-bar notification
 * and a shared HTML log. A start request with input and output paths becomes an EncryptionThread
 * that calls FileLockerUtil.encryOption, optionally deletes the original, and sends one message to
 * the handler. On the thread that created the service, the handler increments the counter, appends
 * a numbered paragraph to ensb and reposts the notification. Tasks the full pool refuses are
 * reported as failures the same way.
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
import android.widget.RemoteViews;

import com.drameria.filelocker.ProgressActivity;
import com.drameria.filelocker.R;
import com.drameria.filelocker.security.FileLockerUtil;
import com.drameria.filelocker.util.Logger;

import java.io.File;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class FileEncryptionService extends Service {
	protected static final int NOTIFICATION_ID = 0;
	/**
	 * Receives one HTML paragraph per finished or rejected task, a red sequence number followed by
	 * the message text; only the handler writes to it.
	 */
	public static StringBuffer ensb = null;
	private SharedPreferences spf;
	/**
	 * Static and never reset, so the sequence keeps growing across service instances in one
	 * process while ensb is recreated in onCreate.
	 */
	private static int m_totalCount = 0;
	private ExecutorService threadPool = null;
	BlockingQueue<Runnable> workQueue = null;
	private Notification notification;
	private NotificationManager manager;
	/**
	 * The no-argument constructor binds this handler to the creating thread's looper, so updates
	 * sent from pool threads are applied there in order.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Includes rejected tasks, which FileRejectedExecutionHandler posts here as failures.
			m_totalCount++;
			ensb.append("<p><span style=\"color:#FF0000;\">").append(m_totalCount).append("></span>").append(msg.obj.toString())
					.append("</p>");
			notification.contentView.setTextViewText(R.id.task_title, "加密进度");
			notification.contentView.setTextViewText(R.id.total_count, "已经加密"
					+ m_totalCount + "个文件");
			// Same id as before, so the existing notification is updated in place.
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
		workQueue = new ArrayBlockingQueue<Runnable>(100);
		ensb = new StringBuffer();
		threadPool = new ThreadPoolExecutor(5, 50, 60, TimeUnit.SECONDS,
				workQueue, new FileRejectedExecutionHandler());
		notification = new Notification(android.R.drawable.stat_sys_download,
				"正在加密...", System.currentTimeMillis());
		notification.icon = android.R.drawable.stat_sys_download;
		notification.flags = Notification.FLAG_ONGOING_EVENT;
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		notification.contentView = new RemoteViews(getApplication()
				.getPackageName(), R.layout.notifiction_progress_item);
		notification.contentView.setTextViewText(R.id.task_title, "加密进度");
		notification.contentView.setTextViewText(R.id.total_count, "已经加密0个文件");
		// Tapping the notification opens ProgressActivity.
		Intent intent = new Intent(this, ProgressActivity.class);
		notification.contentIntent = PendingIntent.getActivity(this, 0, intent,
				0);
		manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
	}

	@Override
	public void onDestroy() {
		// Marks the notification done with the last count before the pool is shut down.
		notification.icon = android.R.drawable.stat_sys_download_done;
		notification.contentView.setTextViewText(R.id.task_title, "加密进度");
		notification.contentView.setTextViewText(R.id.total_count, "已经加密"
				+ m_totalCount + "个文件");
		manager.notify(NOTIFICATION_ID, notification);
		// Queued and running tasks still complete after shutdown and keep sending messages to the
		// handler.
		threadPool.shutdown();
		super.onDestroy();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		// An exception here, including from a null intent, is only printed.
		try {
			super.onStart(intent, startId);
			String inputPath = intent
					.getStringExtra("fileInputPath");
			String outputPath = intent
					.getStringExtra("fileOutPath");
			Logger.i("en get :" + inputPath + "       " + outputPath);
			// Missing or blank paths end the request with no log entry and no count.
			if (inputPath == null || inputPath.trim().equals("")
					|| outputPath == null || outputPath.trim().equals("")) {
				return;
			}
			// Each request submits one task; repeated paths are encrypted again.
			threadPool.execute(new EncryptionThread(inputPath, outputPath));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private class EncryptionThread implements Runnable {
		private String fileInputPath;
		private String fileOutPath;

		public EncryptionThread(String fileInputPath, String fileOutPath) {
			super();
			this.fileInputPath = fileInputPath;
			this.fileOutPath = fileOutPath;
		}

		@Override
		public void run() {
			Logger.i("en run:" + fileInputPath);
			boolean en = false;
			// Obtained first so each run finishes by sending exactly one message.
			Message msg = handler.obtainMessage();
			try {
				en = FileLockerUtil.encryOption(fileInputPath, fileOutPath);

			} catch (Exception e) {
				e.printStackTrace();
				msg.obj = e.getMessage();
			}

			if (en) {
				msg.obj = "文件：" + fileInputPath + "，加密成功,加密后文件名为："
						+ fileOutPath;
				// The plain original is deleted only when encryption succeeded and the preference
				// is enabled; the delete result is ignored.
				if (spf.getBoolean("auto_delete_original_file", false)) {
					try {
						File file = new File(fileInputPath);
						file.delete();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} else {
				msg.obj = "文件：" + fileInputPath + "，加密失败";
			}
			handler.sendMessage(msg);
		}
	}

	// A task rejected by a full pool is logged as failed.
	private class FileRejectedExecutionHandler implements
			RejectedExecutionHandler {

		@Override
		public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
			// Safe to cast since onStart only ever submits EncryptionThread tasks to this pool.
			handler.obtainMessage(0, "文件：" + ((EncryptionThread) r).fileInputPath + "，加密失败").sendToTarget();
		}

	}
}
