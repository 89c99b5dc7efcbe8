/*
 * Lists external storage and, on a tapped file, asks whether to encrypt or decrypt it, then hands
 * the job to the matching service. openDir rebuilds the files list and the adapter's names
 * together, so a list position indexes both. onResume reopens currentDir, which refreshes the
 * listing each time the screen returns. Files over the free size need the openfile_save_success
 * preference, or JifenManagerDialog's save-file function opens instead. A name ending in
 * LOCK_SUFFIX selects decryption.
 */
package com.drameria.filelocker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.drameria.filelocker.service.FileDecryptionService;
import com.drameria.filelocker.service.FileEncryptionService;
import com.drameria.filelocker.util.AdManagerUtil;
import com.drameria.filelocker.util.JifenManagerDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FileLockerMainActivity extends Activity implements AdapterView.OnItemClickListener {
	public static final String LOCK_SUFFIX = ".lock";
	/**
	 * 1024 * 1024 bytes; a file of exactly this size still passes, because the check is strictly
	 * greater than.
	 */
	private static final long FREE_FILE_SIZE = 1024 * 1024;
	private SharedPreferences spf = null;
	private TextView pathText = null;
	private ListView fileList = null;
	private File currentDir = null;
	private List<File> files = new ArrayList<File>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.file_locker_main);
		spf = PreferenceManager.getDefaultSharedPreferences(this);
		AdManagerUtil.showAd(this);
		pathText = (TextView) findViewById(R.id.current_path);
		fileList = (ListView) findViewById(R.id.file_list);
		fileList.setOnItemClickListener(this);
		currentDir = Environment.getExternalStorageDirectory();
	}

	/**
	 * When a parent exists it becomes entry 0, shown as "..", so tapping position 0 walks up; the
	 * storage root's parent case is skipped when getParentFile is null.
	 */
	private void openDir(File dir) {
		currentDir = dir;
		files.clear();
		List<String> names = new ArrayList<String>();
		if (dir.getParentFile() != null) {
			files.add(dir.getParentFile());
			names.add("..");
		}
		// listFiles returns null for an unreadable directory, and then only the parent entry is
		// listed.
		File[] children = dir.listFiles();
		if (children != null) {
			Arrays.sort(children);
			for (File child : children) {
				files.add(child);
				names.add(child.isDirectory() ? child.getName() + "/" : child.getName());
			}
		}
		pathText.setText(dir.getAbsolutePath());
		fileList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		final File file = files.get(position);
		if (file.isDirectory()) {
			openDir(file);
			return;
		}
		// When this screen runs embedded inside a parent activity, the dialogs are built on that
		// parent instead of on this one.
		Activity host = getParent() != null ? getParent() : this;
		if (file.length() > FREE_FILE_SIZE && !spf.getBoolean("openfile_save_success", false)) {
			new JifenManagerDialog(host).openSaveFileFunction("文件" + file.getName() + "大于1M");
			return;
		}
		final boolean locked = file.getName().endsWith(LOCK_SUFFIX);
		new AlertDialog.Builder(host).setTitle(R.string.app_name).setMessage((locked ? "是否解密文件：" : "是否加密文件：") + file.getName())
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String path = file.getAbsolutePath();
						Intent intent = new Intent(FileLockerMainActivity.this, locked ? FileDecryptionService.class : FileEncryptionService.class);
						intent.putExtra("fileInputPath", path);
						intent.putExtra("fileOutPath", locked ? path.substring(0, path.length() - LOCK_SUFFIX.length()) : path + LOCK_SUFFIX);
						startService(intent);
						Toast.makeText(FileLockerMainActivity.this, (locked ? "解密" : "加密") + "任务已加入队列", Toast.LENGTH_SHORT).show();
					}
				}).setNegativeButton("取消", null).show();
	}

	@Override
	protected void onResume() {
		super.onResume();
		openDir(currentDir);
	}
}
