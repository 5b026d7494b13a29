/*
 * Shared base for the Robolectric tests: launch() builds AppStart, runs 3 s of main-looper time so
 * AppStart starts AppMain, then builds AppMain from that captured intent. The other helpers reach
 * AppMain's WebView, the object it registered as "myAndroid", and a file server on a free port, so
 * tests call launch() before them.
 */
package cn.obbelix.myexample;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.time.Duration;

import nin.common.MyWebViewTaskJS;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * 测试基类: 按启动器的做法打开应用
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

	/**
	 * 启动AppStart, 等欢迎动画结束, 打开它跳转的AppMain
	 */
	protected static AppMain launch() {
		AppStart start = Robolectric.buildActivity(AppStart.class).setup().get();
		// Simulated time only; if AppStart starts nothing within these 3000 ms, next is null.
		idle(3000);
		Intent next = shadowOf(start).getNextStartedActivity();
		return Robolectric.buildActivity(AppMain.class, next).setup().get();
	}

	protected static WebView webView(AppMain main) {
		return (WebView) main.findViewById(R.id.main_webView);
	}

	/**
	 * AppMain注册为myAndroid的对象
	 */
	protected static MyWebViewTaskJS page(AppMain main) {
		return (MyWebViewTaskJS) shadowOf(webView(main)).getJavascriptInterface("myAndroid");
	}

	protected static void idle(long millis) {
		// Runs every main-looper task due within the given time without real waiting.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/**
	 * 服务器替身(stubs/server, 默认包, 只能反射)在localhost的空闲端口上提供dir
	 */
	protected static HttpServer serve(File dir) throws Exception {
		// StubServer is in the default package, which a named package cannot import, so it is
		// loaded by name; port 0 lets the system pick a free port, which callers read back from
		// getAddress().
		return (HttpServer) Class.forName("StubServer").getMethod("start", int.class, File.class).invoke(null, 0, dir);
	}
}
