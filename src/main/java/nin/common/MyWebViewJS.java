/*
 * Subclass of MyWebViewTaskJS used as the page's JavaScript interface. Every callable method comes
 * from the superclass.
 */
package nin.common;

import android.os.Handler;
import android.webkit.WebView;

/**
 * AppMain注册为myAndroid的JS接口: 页面可调用的方法都在MyWebViewTaskJS中
 */
public class MyWebViewJS extends MyWebViewTaskJS {

	public MyWebViewJS(Handler handler, WebView webView) {
	}
}
