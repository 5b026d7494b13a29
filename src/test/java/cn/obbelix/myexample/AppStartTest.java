/*
 * Robolectric tests that launch AppMain and check startup behaviour. They cover the database built
 * from the script, the start page chosen from the stored cookie, cookie calls from the page
 * interface, back-key exit confirmation, and link handling and cache mode in the WebView. The
 * helpers launch, page, webView and idle come from AppTestCase.
 */
package cn.obbelix.myexample;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.KeyEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import nin.common.MyApplication;
import nin.common.MyWebViewManager;
import nin.common.MyWebViewTaskJS;

import org.junit.Test;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

public class AppStartTest extends AppTestCase {

	private static String loaded(AppMain main) {
		// Robolectric's WebView shadow records the last URL passed to loadUrl, which shows which
		// page the app opened.
		return shadowOf(webView(main)).getLastLoadedUrl();
	}

	@Test
	public void splashCreatesDatabaseThenOpensMain() {
		AppMain main = launch();
		assertNotNull(main);
		SQLiteDatabase db = SQLiteDatabase.openDatabase(main.getDatabasePath("test.db").getPath(), null, 0);
		// The e_remote table's third_server column is expected to hold the same default as
		// Config.DB_DOWN_THIRD_SERVER.
		Cursor cursor = db.rawQuery("select third_server from e_remote", null);
		assertTrue(cursor.moveToFirst());
		assertEquals("http://localhost:8080", cursor.getString(0));
		cursor.close();
		db.close();
	}

	@Test
	public void startPageFollowsStoredCookie() {
		// No cookie, or a cookie without user_code, leads to the login page; only a cookie with
		// user_code leads to main.html. Each launch reads the cookie stored during the previous
		// one.
		assertEquals("file:///android_asset/login.html", loaded(launch()));
		page(launch()).setCookie("name=a");
		assertEquals("file:///android_asset/login.html", loaded(launch()));
		page(launch()).setCookie("user_code=7");
		assertEquals("file:///android_asset/main.html", loaded(launch()));
	}

	@Test
	public void pageCookieCalls() {
		MyWebViewTaskJS page = page(launch());
		page.setCookie("user_code=7");
		assertEquals("user_code=7", page.getCookie());
		page.removeCookie();
		assertNull(page.getCookie());
		// Reloading from storage also gives null, showing that removeCookie cleared the saved
		// value and not just the cached one.
		assertNull(MyApplication.me().getCookie(true));
	}

	@Test
	public void backKeyAsksThenExits() {
		AppMain main = launch();
		// The menu key is consumed without opening a dialog, while an unrelated key is not
		// consumed.
		assertTrue(main.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU)));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertFalse(main.onKeyDown(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(main.getString(R.string.exit_alert_title), shadowOf(dialog).getTitle());
		// Confirming exit finishes the activity and empties MyApplication's activity stack; idle
		// lets the posted work run before the checks.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle(100);
		assertTrue(main.isFinishing());
		assertNull(MyApplication.me().currentActivity());
	}

	@Test
	public void menuAndLinks() {
		AppMain main = launch();
		assertTrue(main.onCreateOptionsMenu(new RoboMenu(main)));
		WebView view = webView(main);
		WebViewClient client = shadowOf(view).getWebViewClient();
		// External http links are handed to an ACTION_VIEW activity in a new task, and the WebView
		// does not load them.
		assertTrue(client.shouldOverrideUrlLoading(view, "http://localhost/x.html"));
		Intent intent = shadowOf(MyApplication.me()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("http://localhost/x.html", intent.getDataString());
		assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		// Asset pages load in the same WebView and start no activity.
		assertTrue(client.shouldOverrideUrlLoading(view, "file:///android_asset/main.html"));
		assertEquals("file:///android_asset/main.html", loaded(main));
		assertNull(shadowOf(MyApplication.me()).getNextStartedActivity());
		// 缓存: 开时先用缓存, 关时不用
		assertEquals(WebSettings.LOAD_CACHE_ELSE_NETWORK, view.getSettings().getCacheMode());
		// A new manager on the same WebView changes its settings, so the result can be read back
		// through view.
		new MyWebViewManager(view).setCacheSupport(false);
		assertEquals(WebSettings.LOAD_NO_CACHE, view.getSettings().getCacheMode());
	}
}
