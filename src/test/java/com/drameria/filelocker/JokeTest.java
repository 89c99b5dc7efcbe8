/*
 * Checks the joke feature: the login screen's WebView must receive a joke whose title and text
 * come from one of the bundled asset XML files. JokeXmlOpUtil.getJoke must find a joke by id or
 * fall back, and domParse must not store an over-long text. awaitJoke, also used by LaunchTest,
 * waits for the page, and fromAssets matches it against the raw assets.
 */
package com.drameria.filelocker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.os.Looper;
import android.webkit.WebView;

import com.drameria.filelocker.util.DataBaseUtil;
import com.drameria.filelocker.util.JokeXmlOpUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class JokeTest {
	/** Waits for the login screen's loader thread and returns the joke page it gave the WebView. */
	static String awaitJoke(WebView webView) throws InterruptedException {
		// Polls up to 100 times at 50 ms; a page counts as a joke once it contains an h2 heading,
		// which is where fromAssets expects the title.
		for (int i = 0; i < 100; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			ShadowWebView.LoadDataWithBaseURL page = shadowOf(webView).getLastLoadDataWithBaseURL();
			if (page != null && page.data.contains("<h2")) {
				return page.data;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("no joke loaded");
	}

	private static boolean fromAssets(String page) throws Exception {
		// list("") lists the asset root; only .xml files are searched.
		for (String name : RuntimeEnvironment.getApplication().getAssets().list("")) {
			if (!name.endsWith(".xml")) {
				continue;
			}
			try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open(name)) {
				// Non-greedy groups pair each title with the text after it; without DOTALL, a
				// title or text spanning lines never matches.
				Matcher m = Pattern.compile("<title>(.*?)</title>\\s*<text>(.*?)</text>").matcher(new String(in.readAllBytes(), StandardCharsets.UTF_8));
				while (m.find()) {
					// Wrapping the title in ">" and "</h2>" requires it to be the whole heading,
					// not part of another title.
					if (page.contains(">" + m.group(1) + "</h2>") && page.contains(m.group(2))) {
						return true;
					}
				}
			}
		}
		return false;
	}

	@Test
	public void loginShowsJokeAndNextLoadsAnother() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		WebView webView = login.findViewById(R.id.joke_content);
		assertTrue(fromAssets(awaitJoke(webView)));
		// Blanks the WebView so awaitJoke can only return what the next button loads.
		webView.loadDataWithBaseURL("", "", "text/html", "utf-8", "");
		login.findViewById(R.id.next_tip).performClick();
		assertTrue(fromAssets(awaitJoke(webView)));
	}

	@Test
	public void getJokeFindsByIdOrGivesLast() throws Exception {
		try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open("11000-12000.xml")) {
			// In this asset id 11001 is titled 存钱, while an id it lacks, 99999, falls back to its
			// last joke, 问路.
			assertEquals("存钱", JokeXmlOpUtil.getJoke("11001", in, RuntimeEnvironment.getApplication()).getTitle());
		}
		try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open("11000-12000.xml")) {
			assertEquals("问路", JokeXmlOpUtil.getJoke("99999", in, RuntimeEnvironment.getApplication()).getTitle());
		}
	}

	@Test
	public void formattedLongJokeIsNotStored() {
		// The text is 130 characters with the file's tab and newline indentation; the test expects
		// no row for it afterwards.
		String xml = "<jokes>\n\t<joke>\n\t\t<id>1</id>\n\t\t<title>长笑话</title>\n\t\t<text>" + "哈".repeat(130) + "</text>\n\t</joke>\n</jokes>";
		JokeXmlOpUtil.domParse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)), RuntimeEnvironment.getApplication());
		// Looks the title up in the joke table through the shared DataBaseUtil instance.
		Cursor cursor = DataBaseUtil.getInstance(RuntimeEnvironment.getApplication()).getReadableDatabase().rawQuery("SELECT _id FROM joke WHERE title = ?", new String[] { "长笑话" });
		assertEquals(0, cursor.getCount());
		cursor.close();
	}
}
