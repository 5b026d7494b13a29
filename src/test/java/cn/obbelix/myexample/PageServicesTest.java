/*
 * Tests the page-facing services of MyWebViewTaskJS and AppMain's WebChromeClient: digests and
 * request signing, device and network facts, toasts, JavaScript alert and confirm dialogs, and
 * push tags. The dialog checks share the fields confirmed and r. r() makes a fresh JsResult and
 * clears confirmed, answer() reports whether that result was confirmed or cancelled, and press()
 * clicks a dialog button and returns the answer.
 */
package cn.obbelix.myexample;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import java.util.Arrays;
import java.util.HashSet;

import nin.common.MyApplication;
import nin.common.MyWebViewTaskJS;
import nin.utils.PhotoUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class PageServicesTest extends AppTestCase {

	@Test
	public void digestsAndSigning() {
		MyWebViewTaskJS js = page(launch());
		// The MD5 of "abc" as lowercase hex, which both MD5 and MD5Hex return.
		String abc = "900150983cd24fb0d6963f7d28e17f72";
		assertEquals(abc, js.MD5("abc"));
		assertEquals(abc, js.MD5Hex("abc"));
		// The digest of the GBK bytes of 中文, written as the signed decimal value of each byte with
		// no separators.
		assertEquals("-68-5016-105117-24-31-10546-9795-51-93-3140-107", js.getMD5ByGBK("中文"));
		// D6D0 and CEC4 are the GBK bytes of 中 and 文, percent-encoded.
		assertEquals("%D6%D0%CE%C4", js.encodeUrl4GBK("中文"));
		// md5(base64("ts=1")+"secret")
		assertEquals("app_sign=c0aa92342fa1eab569da4a3447b6b37b&app_parameters=dHM9MQ%3D%3D", js.signParamsToContent("secret", "ts=1", "gbk"));
		// An empty secret, missing parameters or parameters without ts each come back as an
		// "error: ..." string.
		assertEquals("error: appSecret not empty", js.signParamsToContent("", "ts=1", null));
		assertEquals("error: parameters not empty", js.signParamsToContent("k", null, null));
		assertEquals("error: parameters has not ts", js.signParamsToContent("k", "a=1", null));
	}

	@Test
	public void deviceFacts() {
		MyWebViewTaskJS js = page(launch());
		MyApplication app = MyApplication.me();
		// getUUID returns the telephony device id.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("86001");
		assertEquals("86001", js.getUUID());
		PhotoUtil.bitmapToFile(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888), "7");
		// The upload path follows the last image saved by bitmapToFile.
		assertEquals(app.getFilesDir() + "/selectImageCache/7", js.getUploadPath());
		// Millisecond time as a string, lying between two readings taken around the call.
		long t0 = System.currentTimeMillis(), t = Long.parseLong(js.getSystemCurrentTimeMillis());
		assertTrue(t0 <= t && t <= System.currentTimeMillis());
		// Robolectric's default active network is mobile and connected; with no active network the
		// type is -1 and it is not connected.
		assertEquals(ConnectivityManager.TYPE_MOBILE, js.getNetworkType());
		assertTrue(js.isNetworkConnected());
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertEquals(-1, js.getNetworkType());
		assertFalse(js.isNetworkConnected());
	}

	/**
	 * Set by the JsResult receiver, which only confirm calls.
	 */
	private boolean confirmed;
	private JsResult r;

	// 页面的新JsResult: Robolectric下cancel只由影子记下, confirm才叫receiver
	private JsResult r() {
		confirmed = false;
		// Keeps r so that answer() can ask its shadow whether it was cancelled.
		return r = new JsResult(res -> confirmed = true);
	}

	private String answer() {
		// Empty while unanswered, so press() can check that nothing answered before the click.
		return (confirmed ? "confirm" : "") + (shadowOf(r).wasCancelled() ? "cancel" : "");
	}

	@Test
	public void toastAndDialogs() {
		AppMain main = launch();
		page(main).toast("已保存");
		assertEquals("已保存", ShadowToast.getTextOfLatestToast());

		WebView wv = webView(main);
		WebChromeClient chrome = shadowOf(wv).getWebChromeClient();
		// An alert with an empty message returns false, leaving it to the WebView, and shows no
		// dialog.
		assertFalse(chrome.onJsAlert(wv, "", "", r()));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// A non-empty alert returns true and shows an AlertDialog whose positive button confirms.
		assertTrue(chrome.onJsAlert(wv, "", "好", r()));
		assertEquals("confirm", press("好", AlertDialog.BUTTON_POSITIVE));
		assertTrue(chrome.onJsConfirm(wv, "", "删?", r()));
		assertEquals("cancel", press("删?", AlertDialog.BUTTON_NEGATIVE));
		assertTrue(chrome.onJsConfirm(wv, "", "删?", r()));
		assertEquals("confirm", press("删?", AlertDialog.BUTTON_POSITIVE));
		// 空消息的confirm不弹框, 即为取消
		assertTrue(chrome.onJsConfirm(wv, "", "", r()));
		assertEquals("cancel", answer());
	}

	// 按最新对话框的按钮, 返回JsResult得到的回答(按下前尚无回答)
	private String press(String message, int button) {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(message, shadowOf(d).getMessage());
		assertEquals("", answer());
		d.getButton(button).performClick();
		// Runs work the click posted to the main looper before the answer is read.
		idle(0);
		return answer();
	}

	@Test
	public void pushTags() {
		MyWebViewTaskJS js = page(launch());
		js.setTags("a,b,c");
		// Tags are comma lists; deleting "x", which was never added, changes nothing, leaving a
		// and c.
		js.delTags("b,x");
		assertEquals(new HashSet<String>(Arrays.asList("a", "c")), MyApplication.me().getSharedPreferences("push", 0).getStringSet("tags", null));
	}
}
