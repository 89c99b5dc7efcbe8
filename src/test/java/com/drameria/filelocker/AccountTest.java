/*
 * Robolectric tests of the account flow. They cover login with the initial and the changed
 * password, and the tab group that embeds the four screens. They also cover password changes with
 * their failure messages, recovery through the question set in settings, and the back path from
 * help. Robolectric gives each test fresh preferences, which the checks for missing keys rely on.
 */
package com.drameria.filelocker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.EditTextPreference;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	/**
	 * The default shared preferences, the same store that the screens read and write.
	 */
	private final SharedPreferences spf = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

	/**
	 * Clicks the grid cell at that position in the group's tab bar, runs pending main-looper work
	 * so the switch completes, and returns the activity now embedded.
	 */
	static Activity tab(MainGroupActivity group, int position) {
		GridView grid = group.findViewById(R.id.gridview);
		grid.performItemClick(grid.getChildAt(position), position, position);
		shadowOf(Looper.getMainLooper()).idle();
		return group.getLocalActivityManager().getCurrentActivity();
	}

	/** Logs in with the password; returns the activity it opened, or null. */
	private Intent login(String password) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.login_password_edit)).setText(password);
		login.findViewById(R.id.login_submit_button).performClick();
		// getNextStartedActivity is null when the click started nothing, and that is how a
		// rejected password shows up.
		return shadowOf(login).getNextStartedActivity();
	}

	@Test
	public void loginWithInitialPasswordOpensMainScreen() {
		// 123456 is accepted while no password is stored; any other entry is rejected with a toast
		// that names the initial password.
		assertEquals(MainGroupActivity.class.getName(), login("123456").getComponent().getClassName());
		assertNull(login("654321"));
		assertEquals("密码错误，初始密码为123456", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void tabsSwitchEmbeddedScreenAndBackAsks() {
		MainGroupActivity group = Robolectric.buildActivity(MainGroupActivity.class).setup().get();
		// The group starts on the file list; positions 1 to 3 open the password, settings and more
		// screens, and position 0 returns to the list.
		assertTrue(group.getLocalActivityManager().getCurrentActivity() instanceof FileLockerMainActivity);
		assertTrue(tab(group, 1) instanceof PasswordModifyActivity);
		assertTrue(tab(group, 2) instanceof FileSettingActivity);
		assertTrue(tab(group, 3) instanceof MoreMainActivity);
		assertTrue(tab(group, 0) instanceof FileLockerMainActivity);
		// A full down-and-up of back asks for confirmation in a dialog instead of finishing the
		// group.
		group.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		group.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertEquals("您确定要离开吗？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertFalse(group.isFinishing());
	}

	private String changePassword(String old, String pwd, String again) {
		// Opens the password screen as tab 1 of a new group, so it runs embedded as it does in the
		// app.
		Activity screen = tab(Robolectric.buildActivity(MainGroupActivity.class).setup().get(), 1);
		((EditText) screen.findViewById(R.id.old_password_edit)).setText(old);
		((EditText) screen.findViewById(R.id.new_password_edit)).setText(pwd);
		((EditText) screen.findViewById(R.id.new_password_again_edit)).setText(again);
		screen.findViewById(R.id.save_password_btn).performClick();
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void changedPasswordLogsInAndOldOneFails() {
		assertEquals("密码修改成功", changePassword("123456", "abc", "abc"));
		// The plain new password is kept under self_password for recovery, besides its hash.
		assertEquals("abc", spf.getString("self_password", null));
		assertEquals(MainGroupActivity.class.getName(), login("abc").getComponent().getClassName());
		// After the change the initial password no longer logs in, because the stored hash
		// replaces the default one.
		assertNull(login("123456"));
	}

	@Test
	public void changePasswordRulesStoreNothing() {
		assertEquals("原密码不正确", changePassword("111111", "abc", "abc"));
		assertEquals("新密码不能为空", changePassword("123456", "", ""));
		assertEquals("两次输入的新密码不一致", changePassword("123456", "abc", "abd"));
		// None of the three failures writes either key.
		assertFalse(spf.contains("password"));
		assertFalse(spf.contains("self_password"));
	}

	@Test
	public void settingsQuestionRecoversPassword() {
		spf.edit().putString("self_password", "abc").commit();
		// Even with a stored password, recovery refuses until a question is set, and it leaves the
		// result empty.
		FindPasswordActivity unset = Robolectric.buildActivity(FindPasswordActivity.class).setup().get();
		unset.findViewById(R.id.find_password_btn).performClick();
		assertEquals("对不起，您还没有设置密码找回问题", ShadowToast.getTextOfLatestToast());
		assertEquals("", ((TextView) unset.findViewById(R.id.result_text)).getText().toString());

		FileSettingActivity settings = Robolectric.buildActivity(FileSettingActivity.class).setup().get();
		((EditTextPreference) settings.findPreference("self_problem")).setText("我的小学？");
		((EditTextPreference) settings.findPreference("self_answer")).setText("实验小学");
		// After both preferences are set, leaving settings by its back button opens the file list.
		settings.findViewById(R.id.title_back).performClick();
		assertEquals(FileLockerMainActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());

		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.find_pwd_button).performClick();
		Intent intent = shadowOf(login).getNextStartedActivity();
		// The recovery screen opened from login shows the stored question. A wrong answer toasts
		// an error and leaves the result empty, while the right answer reveals self_password.
		FindPasswordActivity find = Robolectric.buildActivity(FindPasswordActivity.class, intent).setup().get();
		assertEquals("我的小学？", ((TextView) find.findViewById(R.id.self_problem_edit)).getText().toString());
		TextView result = find.findViewById(R.id.result_text);
		((EditText) find.findViewById(R.id.self_answer_edit)).setText("中学");
		find.findViewById(R.id.find_password_btn).performClick();
		assertEquals("对不起，密码不正确，请重试！", ShadowToast.getTextOfLatestToast());
		assertEquals("", result.getText().toString());
		((EditText) find.findViewById(R.id.self_answer_edit)).setText("实验小学");
		find.findViewById(R.id.find_password_btn).performClick();
		assertEquals("您的密码为：abc", result.getText().toString());
	}

	@Test
	public void helpFromLoginGoesBackToLogin() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.help).performClick();
		Intent intent = shadowOf(login).getNextStartedActivity();
		// When help is opened from login, its back button starts the login screen again and
		// finishes help, the activityFrom 1 path of MoreMainActivity.
		MoreMainActivity help = Robolectric.buildActivity(MoreMainActivity.class, intent).setup().get();
		help.findViewById(R.id.title_back_btn).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(help).getNextStartedActivity().getComponent().getClassName());
		assertTrue(help.isFinishing());
	}
}
