/*
 * Changes the login password after three checks in order. The MD5 of the old entry must match the
 * stored hash, or the default hash when none is stored. The new password must not be empty, and
 * both new entries must agree. Only the first failing check is shown as a toast, and nothing is
 * stored unless all three pass.
 */
package com.drameria.filelocker;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.drameria.filelocker.util.AdManagerUtil;
import com.drameria.filelocker.util.MD5EncodeUtil;

public class PasswordModifyActivity extends Activity implements View.OnClickListener {
	private SharedPreferences spf = null;
	private EditText oldPwdEdit = null, newPwdEdit = null, newPwdAgainEdit = null;
	private Button saveBtn = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.password_modify);
		spf = PreferenceManager.getDefaultSharedPreferences(this);
		AdManagerUtil.showAd(this);
		oldPwdEdit = (EditText) findViewById(R.id.old_password_edit);
		newPwdEdit = (EditText) findViewById(R.id.new_password_edit);
		newPwdAgainEdit = (EditText) findViewById(R.id.new_password_again_edit);
		saveBtn = (Button) findViewById(R.id.save_password_btn);
		saveBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Inputs are trimmed, so surrounding spaces never become part of a password or its hash.
		String oldPwd = oldPwdEdit.getText().toString().trim();
		String newPwd = newPwdEdit.getText().toString().trim();
		if (!spf.getString("password", LoginActivity.DEFAULT_PASSWORD_MD5).equals(MD5EncodeUtil.getMd5Value(oldPwd))) {
			Toast.makeText(this, "原密码不正确", Toast.LENGTH_SHORT).show();
		} else if (newPwd.equals("")) {
			Toast.makeText(this, "新密码不能为空", Toast.LENGTH_SHORT).show();
		} else if (!newPwd.equals(newPwdAgainEdit.getText().toString().trim())) {
			Toast.makeText(this, "两次输入的新密码不一致", Toast.LENGTH_SHORT).show();
		} else {
			// Saves the hash under password for login checks and the plain text under
			// self_password, which the recovery screen later shows to the user; both go in one
			// commit.
			spf.edit().putString("password", MD5EncodeUtil.getMd5Value(newPwd)).putString("self_password", newPwd).commit();
			Toast.makeText(this, "密码修改成功", Toast.LENGTH_SHORT).show();
		}
	}
}
