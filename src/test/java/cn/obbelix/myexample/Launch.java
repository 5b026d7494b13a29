/*
 * Launches the app as the home screen would, then prints AppMain's loaded URL, its two JavaScript
 * interfaces and any version-check dialog; it asserts nothing.
 */
package cn.obbelix.myexample;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * 应用的启动: 代替启动器打开AppStart, 打印AppMain显示的内容 (不在默认测试中, 按名运行)
 */
public class Launch extends AppTestCase {

	@Test
	public void start() throws InterruptedException {
		AppMain main = launch();
		System.out.println("page: " + shadowOf(webView(main)).getLastLoadedUrl());
		for (String name : new String[] { "myAndroid", "ChoosePic" }) {
			System.out.println("interface " + name + ": " + shadowOf(webView(main)).getJavascriptInterface(name));
		}
		// 等待版本检测的结果
		for (int i = 0; i < 30 && ShadowAlertDialog.getLatestAlertDialog() == null; i++) {
			// Real sleep lets the background check reach the network, and idle then shows its
			// result; this gives up after about 3 s.
			Thread.sleep(100);
			idle(100);
		}
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		if (dialog != null) {
			System.out.println("dialog: " + shadowOf(dialog).getTitle() + " / " + shadowOf(dialog).getMessage());
		}
	}
}
