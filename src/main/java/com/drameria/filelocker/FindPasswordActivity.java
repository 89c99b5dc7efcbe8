/*
 * Recovers the stored password through a security question kept in the default shared preferences.
 * The question field shows the saved question, or a notice when none is set, and it is disabled.
 * The find button compares the typed answer with the saved one and, on a match, prints the saved
 * password. The back icon and the hardware back key both route by activityFromFlag, which onResume
 * reads from the "activityFrom" extra: 1 returns to the login screen, 2 just finishes, and any
 * other value opens the home screen.
 */
package com.drameria.filelocker;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.drameria.filelocker.util.AdManagerUtil;
import com.drameria.filelocker.util.IntentManagerUtil;

public class FindPasswordActivity extends Activity {
	private SharedPreferences spf = null;
	private EditText selfProblem = null, selfAnswer = null;
	private Button findBtn = null;
	private TextView result_text = null;
	private ImageView titleBackBtn = null;
	private int activityFromFlag = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.find_password);
		spf = PreferenceManager.getDefaultSharedPreferences(this);
		AdManagerUtil.showAd(this);
		selfProblem = (EditText) findViewById(R.id.self_problem_edit);
		selfAnswer = (EditText) findViewById(R.id.self_answer_edit);
		findBtn = (Button) findViewById(R.id.find_password_btn);
		result_text = (TextView) findViewById(R.id.result_text);
		selfProblem.setText(spf.getString("self_problem", "您还没有设置密码找回问题哦！"));
		selfProblem.setEnabled(false);
		findBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A question that is empty or only whitespace counts as not set, so no answer is
				// checked; the "" default sends a missing key down this branch too.
				if (spf.getString("self_problem", "").trim().equals("")) {
					Toast.makeText(FindPasswordActivity.this, "对不起，您还没有设置密码找回问题", Toast.LENGTH_SHORT).show();
				} else {
					// Both sides are trimmed, so spaces typed around the answer are ignored.
					if (selfAnswer.getText().toString().trim().equals(spf.getString("self_answer", "").trim())) {
						// When no "self_password" key is stored, the default notice text is shown
						// where the password would be.
						result_text.setText("您的密码为：" + spf.getString("self_password", "您还未修改密码"));
					} else {
						Toast.makeText(FindPasswordActivity.this, "对不起，密码不正确，请重试！", Toast.LENGTH_SHORT).show();
						return;
					}
				}
			}
		});
		titleBackBtn = (ImageView) findViewById(R.id.title_back_btn);
		titleBackBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// default is written first, but Java still matches cases 1 and 2 by value; any
				// other flag, including the 0 used when no extra was passed, goes to default.
				switch (activityFromFlag) {
				default:
					Intent intent = new Intent(Intent.ACTION_MAIN);
					// Opens the launcher home screen; this path sets
					// FLAG_ACTIVITY_PREVIOUS_IS_TOP, while the back-key path sets
					// FLAG_ACTIVITY_NEW_TASK.
					intent.setFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
					intent.addCategory(Intent.CATEGORY_HOME);
					startActivity(intent);
					finish();
					break;
				case 1:
					IntentManagerUtil.startLoginActivity(FindPasswordActivity.this);
					finish();
					break;
				case 2:
					finish();
					break;
				}
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first press of back is handled here; held-key repeats and all other keys go to
		// the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			switch (activityFromFlag) {
			default:
				Intent intent = new Intent(Intent.ACTION_MAIN);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.addCategory(Intent.CATEGORY_HOME);
				startActivity(intent);
				finish();
				break;
			case 1:
				IntentManagerUtil.startLoginActivity(FindPasswordActivity.this);
				finish();
				break;
			case 2:
				finish();
				break;
			}
		} else {
			return super.onKeyDown(keyCode, event);
		}
		return false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		Intent intent = getIntent();
		// The flag is set here, after onCreate, and the listeners read it only when clicked, so
		// they always act on this value.
		activityFromFlag = intent.getIntExtra("activityFrom", 0);
	}
}
