/*
 * Password gate at app start that also shows a random joke from a local database in a WebView.
 * onCreate wires the buttons, starts analytics and feedback notifications, and fills the database
 * from three bundled XML assets when it yields no joke. onStart and the next-tip link then load a
 * joke on a background thread and post the finished HTML back to the UI thread. Login hashes the
 * typed password with MD5 and compares it with the stored "password" digest, falling back to a
 * built-in default digest, then opens the main group screen. The find-password and help actions
 * start their screens with the activityFrom extra set to 1.
 */
package com.drameria.filelocker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.feedback.NotificationType;
import com.feedback.UMFeedbackService;
import com.drameria.filelocker.fileutils.Joke;
import com.drameria.filelocker.util.AdManagerUtil;
import com.drameria.filelocker.util.DataBaseUtil;
import com.drameria.filelocker.util.JifenManagerDialog;
import com.drameria.filelocker.util.JokeXmlOpUtil;
import com.drameria.filelocker.util.MD5EncodeUtil;
import com.mobclick.android.MobclickAgent;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;

public class LoginActivity extends Activity implements View.OnClickListener {

	private Button mloginBtn = null; // 登录按钮
	private Button findPwdButton = null;
	private EditText mpwdEdit = null; // 登录密码
	private static final int menu_item_find_password = 0;
	/**
	 * MD5 hex digest used whenever no "password" preference has been stored.
	 */
	static final String DEFAULT_PASSWORD_MD5 = "e14fcd72fc01736928c70c08a0328de5"; // 123456
	private int menuGroupId = 0;
	private SharedPreferences spf = null;
	private WebView webView = null;
	private TextView nextBtn = null;

	private ProgressBar loadProgressBar = null;
	private ImageView helpBtn = null;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.login);
		MobclickAgent.updateOnlineConfig(this);
		MobclickAgent.onError(this);
		// 注册新消息通知（在通知栏进行通知）
		UMFeedbackService.enableNewReplyNotification(this, NotificationType.NotificationBar);
		spf = PreferenceManager.getDefaultSharedPreferences(this);
		AdManagerUtil.showAd(this);
		JifenManagerDialog.showDianlePush(this);
		mloginBtn = (Button) findViewById(R.id.login_submit_button);
		mpwdEdit = (EditText) findViewById(R.id.login_password_edit);
		loadProgressBar = (ProgressBar) findViewById(R.id.oploadProgressBar);
		helpBtn = (ImageView) findViewById(R.id.help);
		helpBtn.setOnClickListener(this);
		loadProgressBar.setIndeterminate(false);
		findPwdButton = (Button) findViewById(R.id.find_pwd_button);
		findPwdButton.setOnClickListener(this);
		webView = (WebView) findViewById(R.id.joke_content);
		webView.requestFocus();
		initSetting();
		mloginBtn.setOnClickListener(this);
		nextBtn = (TextView) findViewById(R.id.next_tip);
		nextBtn.setOnClickListener(this);
		// A null random joke is taken to mean an empty database, so the XML import runs only then,
		// on the UI thread, and before onStart's first loadData.
		if (DataBaseUtil.getInstance(this).getRandomJoke(this) == null) JokeXmlParse();
	}

	private void JokeXmlParse() {
		AssetManager assetManager = this.getAssets();
		InputStream inputStream = null;
		try {
			// The assets are opened and parsed one after another; an IOException on any of them
			// skips the remaining files and is only logged.
			inputStream = assetManager.open("02750-03000.xml");
			JokeXmlOpUtil.domParse(inputStream, this);
			inputStream = assetManager.open("11000-12000.xml");
			JokeXmlOpUtil.domParse(inputStream, this);
			inputStream = assetManager.open("15000-16000.xml");
			JokeXmlOpUtil.domParse(inputStream, this);
		} catch (IOException e1) {
			e1.printStackTrace();
		}
	}

	private void loadData() {
		loadProgressBar.setVisibility(View.VISIBLE);
		new Thread(new Runnable() {
			// The buffer belongs to this Runnable instance, so each loadData call builds its HTML
			// from empty.
			private StringBuffer data = new StringBuffer();

			@Override
			public void run() {
				Joke joke = DataBaseUtil.getInstance(LoginActivity.this).getRandomJoke(LoginActivity.this);
				// When no joke is found, the WebView keeps its old content, the user is asked to
				// try again, and the spinner is hidden.
				if (joke == null) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(LoginActivity.this, "再随机一下吧！", Toast.LENGTH_SHORT).show();
							loadProgressBar.setVisibility(View.INVISIBLE);
						}
					});
					return;
				}
				// Reading the content line by line turns each line break into <br/>, so the text
				// keeps its lines in HTML: "a\nb" becomes "a<br/>b<br/>".
				StringReader stringReader = new StringReader(joke.getContent());
				BufferedReader bufferedReader = new BufferedReader(stringReader);
				data.append("<h2  align='center' style='color:#000;'>");
				data.append(joke.getTitle());
				data.append("</h2>");
				data.append("<p style=\"padding-left:10PX; color:#000;padding-right:0PX;font-size:20px;  line-height:25px;\">");
				try {
					String temp = "";
					while ((temp = bufferedReader.readLine()) != null) {
						data.append(temp);
						data.append("<br/>");
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
				data.append("</p>");
				// The WebView and the progress bar must be touched on the UI thread, so the
				// finished HTML is posted back with runOnUiThread.
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						webView.loadDataWithBaseURL("", data.toString(), "text/html", "utf-8", "");
						loadProgressBar.setVisibility(View.INVISIBLE);
					}
				});
			}
		}).start();
	}

	void initSetting() {
		webView.setHorizontalScrollBarEnabled(false);
		webView.setHorizontalScrollbarOverlay(false);
		webView.setVerticalScrollBarEnabled(true);
		webView.setVerticalScrollbarOverlay(false);
		webView.getSettings().setSupportZoom(false);
		webView.getSettings().setJavaScriptEnabled(false);
		webView.getSettings().setPluginsEnabled(false);
		webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		// Color 0 is fully transparent in ARGB, so the layout background shows through behind the
		// joke.
		webView.setBackgroundColor(0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_submit_button:
			// The stored value is a digest, so the typed text goes through the same MD5 helper and
			// the two are compared as strings; trimming first means spaces typed around the
			// password are ignored.
			if (spf.getString("password", DEFAULT_PASSWORD_MD5).equals(MD5EncodeUtil.getMd5Value(mpwdEdit.getText().toString().trim()))) {
				Intent intent = new Intent();
				intent.setClass(this, MainGroupActivity.class);
				InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
				// Hides the soft keyboard attached to the password field before this screen is
				// left.
				imm.hideSoftInputFromWindow(mpwdEdit.getWindowToken(), 0);
				this.startActivity(intent);
				// Finishing takes the login screen off the back stack, so it does not sit behind
				// the main screen.
				finish();
				break;
			} else {
				Toast.makeText(this, "密码错误，初始密码为123456", Toast.LENGTH_SHORT).show();
				break;
			}
		case R.id.find_pwd_button:
			Intent intentFindPwd = new Intent();
			intentFindPwd.setClass(this, FindPasswordActivity.class);
			// Flag 1 makes FindPasswordActivity start a new login screen when it is left, which is
			// why this one finishes here.
			intentFindPwd.putExtra("activityFrom", 1);
			startActivity(intentFindPwd);
			finish();
			break;
		case R.id.next_tip:
			loadData();
			break;
		case R.id.help:
			Intent intent = new Intent(getApplicationContext(), MoreMainActivity.class);
			intent.putExtra("activityFrom", 1);
			startActivity(intent);
			finish();
			break;

		default:
			break;
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// The item id is menu_item_find_password, which onOptionsItemSelected matches.
		menu.add(menuGroupId, menu_item_find_password, 0, "找回密码").setIcon(R.drawable.find_password);
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finish();
		} else {
			return super.onKeyDown(keyCode, event);
		}
		return false;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case menu_item_find_password:
			Intent intent = new Intent();
			intent.setClass(this, FindPasswordActivity.class);
			intent.putExtra("activityFrom", 1);
			// Unlike the button path, this path does not finish the login screen, so it stays
			// running underneath.
			startActivity(intent);
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// onStart runs every time the screen becomes visible again, so a new joke is fetched each
		// time.
		loadData();
	}
}
