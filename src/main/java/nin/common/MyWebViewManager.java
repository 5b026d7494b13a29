/*
 * Wraps one WebView. The constructor installs a PageClient, which logs page events, records
 * history URLs, cancels SSL errors and routes link navigation, and a ChromeClient, which logs
 * console output and shows alert and confirm dialogs on the current activity. The set*Support and
 * other setter methods then adjust the view's WebSettings or scrollbars, placing cache, database
 * and geolocation files under private app directories. PageClient reads useAppNavigation on every
 * navigation, so the value takes effect even though it is assigned after the clients are
 * installed.
 */
package nin.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.util.Log;
import android.webkit.ConsoleMessage;
import android.webkit.HttpAuthHandler;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebHistoryItem;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.Stack;

import nin.utils.LogUtil;
import nin.utils.StringUtil;
import nin.utils.UIUtil;

/**
 * 实现webview的管理!
 */
public class MyWebViewManager {

	/**
	 * webView Object.
	 */
	private WebView webView;

	/**
	 * 页面加载方式: 若该值为true, 则http页面交由android.intent.action.VIEW对应的activity处理, 其它页面由WebView处理. 若该值为false, 则全部由WebView处理
	 */
	private boolean useAppNavigation = true;

	/**
	 * 构造函数
	 * 
	 * @param webView
	 */
	public MyWebViewManager(WebView webView) {
		// Defaults to app navigation, so http and https links leave the WebView for an external
		// activity.
		this(webView, true);

	}

	/**
	 * 构造函数
	 * 
	 * @param webView
	 *            webview对象
	 * @param useAppNavigation
	 *            是否使用客户端方式指派页面加载: 若该值为true, 则http页面交由android.intent.action.VIEW对应的activity处理,
	 *            其它页面由WebView处理. 若该值为false, 则全部由WebView处理
	 */
	public MyWebViewManager(WebView webView, boolean useAppNavigation) {
		// Fails before any client is installed, so a manager never exists without a view.
		if (webView == null) {
			throw new RuntimeException("webview对象不能为空!");
		}

		this.webView = webView;

		this.webView.setWebViewClient(new PageClient());
		this.webView.setWebChromeClient(new ChromeClient());
		this.useAppNavigation = useAppNavigation;
	}

	/**
	 * 增加JavaScript接口
	 */
	public void addJavascriptInterface(Object obj, String interfaceName) {
		webView.addJavascriptInterface(obj, interfaceName);
	}

	public boolean canGoBack() {
		return webView.canGoBack();
	}

	public WebView getWebView() {
		return webView;
	}

	public void goBack() {
		webView.goBack();
	}

	/**
	 * 加载页面: asset(assets下的内容)
	 */
	public void loadAsset(String path) {
		webView.loadUrl("file:///android_asset" + path);
	}

	/**
	 * 加载页面: url
	 */
	public void loadUrl(String url) {
		webView.loadUrl(url);
	}

	/**
	 * 自定义的ChromeClient类: WebView增强功能
	 */
	private final class ChromeClient extends WebChromeClient {
		public ChromeClient() {
		}

		/**
		 * 可以拦截console信息，通过logcat打印处理
		 */
		@Override
		public final boolean onConsoleMessage(ConsoleMessage cmsg) {
			// Returning true marks the message as handled, so only this logcat line reports it.
			Log.d("web console", cmsg.messageLevel() + ": " + cmsg.message() + ", id:" + cmsg.sourceId() + ", line:" + cmsg.lineNumber());
			return true;
		}

		@Override
		public final boolean onJsAlert(WebView view, String url, String message, JsResult result) {

			// A blank message returns false and the WebView shows its default alert; otherwise the
			// custom dialog receives the JsResult and must confirm it, or the page's script stays
			// blocked.
			if (StringUtil.isNotBlank(message)) {
				UIUtil.builderAlert(MyApplication.me().currentActivity(), "提示", message, result);
				return true;
			}

			return false;
		}

		@Override
		public final boolean onJsConfirm(WebView view, String url, String message, JsResult result) {

			if (StringUtil.isNotBlank(message)) {
				UIUtil.builderConfirm(MyApplication.me().currentActivity(), "确认", message, result);
				return true;
			}

			// A blank confirm message is cancelled at once, so the script's confirm() returns
			// false without showing a dialog.
			result.cancel();
			return true;
		}

		@Override
		public final void onProgressChanged(WebView view, int progress) {
		}
	}

	/**
	 * 自定义的WebViewClient类: 页面加载
	 */
	private final class PageClient extends WebViewClient {

		/**
		 * Filled by onPageFinished with the current history item's URL each time a page finishes
		 * loading.
		 */
		private Stack<String> urlHistory;

		/**
		 * 构造函数
		 */
		public PageClient() {
			this.urlHistory = new Stack<String>();
		}

		@Override
		public final void onPageFinished(WebView view, String url) {
			// stash the url
			WebBackForwardList list = view.copyBackForwardList();
			WebHistoryItem history = list.getCurrentItem();

			// Before the back/forward list has a current entry there is nothing to record, so
			// nothing is pushed.
			if (history == null) {
				return;
			}
			urlHistory.add(history.getUrl());
			Log.d("pageFinished. ourl:", history.getOriginalUrl() + ", title:" + history.getTitle() + ", url:" + history.getUrl());
		}

		@Override
		public final void onPageStarted(WebView view, String url, Bitmap favicon) {
			Log.d("pageStarted", "url: " + url);
		}

		@Override
		public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			Log.e("error", errorCode + ", desc:" + description + ", url:" + failingUrl);

			// Failures from stopLoading or clearView are ignored so that the step back below still
			// runs.
			try {
				view.stopLoading();
				view.clearView();
			} catch (Exception e) {
			}

			// After an error the view returns to the previous page; on the first page the error
			// page simply stays cleared.
			if (view.canGoBack()) {
				view.goBack();
			}
		}

		@Override
		public final void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
			super.onReceivedHttpAuthRequest(view, handler, host, realm);
			Log.e("HttpAuthRequest", realm);
		}

		/**
		 * 接收登录请求: 表示该webview正在加载的页面想要使用安卓内建的HTTP登录UI
		 */
		@Override
		public final void onReceivedLoginRequest(WebView view, String realm, String account, String args) {
			Log.e("onReceivedLoginRequest", realm + ", args:" + args + ", realm:" + realm);
		}

		/**
		 * 证书错误时取消加载
		 */
		@Override
		public final void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			// Cancelling means a page whose certificate fails validation is never shown; the error
			// is only logged.
			handler.cancel();
			Log.e("SslError", error.toString());
		}

		/**
		 * 通过url协议进行页面跳转<br/>
		 * 1-若页面的跳转url是http://**, 则交由处理android.intent.action.VIEW的activity(如浏览器)打开;<br/>
		 * 2-如果页面的跳转url不是http://**, 则由webView打开该url<br/>
		 */
		@Override
		public final boolean shouldOverrideUrlLoading(WebView view, String url) {

			// With app navigation off, every URL is loaded in this WebView, and returning true
			// stops the default load so it is not loaded twice.
			if (useAppNavigation) {
				LogUtil.debug("MyWebViewClient", "shouldOverrideUrlLoading: " + url);

				if (url == null) {
					return false;
				}

				if (url.startsWith("http")) {
					final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					// The intent is started from the application context rather than an Activity,
					// and that requires FLAG_ACTIVITY_NEW_TASK.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					MyApplication.me().startActivity(intent);

					return true;
				}

				view.loadUrl(url);
				return true;
			}

			view.loadUrl(url);
			return true;
		}
	}

	/**
	 * 设置缓存
	 */
	public void setCacheSupport(boolean enable) {
		WebSettings settings = webView.getSettings();

		String currentCacheDir = MyApplication.me().getDir("appCache", Context.MODE_PRIVATE).getAbsolutePath();
		settings.setAppCacheEnabled(enable);
		settings.setAppCachePath(currentCacheDir);
		// When enabled, cached content is used whenever present, even if it has expired; when
		// disabled, the cache is bypassed completely.
		settings.setCacheMode(enable ? WebSettings.LOAD_CACHE_ELSE_NETWORK : WebSettings.LOAD_NO_CACHE);
	}

	/**
	 * 设置DataBase及DomStorage
	 */
	public void setDBSupport(boolean dbEnable, boolean domStorage) {
		WebSettings settings = webView.getSettings();

		settings.setDatabaseEnabled(dbEnable);
		// The database path is set even when databases are disabled, so a later call that enables
		// them finds a directory in place.
		settings.setDatabasePath(MyApplication.me().getDir("wvDB", Context.MODE_PRIVATE).getPath());
		settings.setDomStorageEnabled(domStorage);
	}

	/**
	 * 设置地理定位
	 */
	public void setGeolocationSupport(boolean enable) {

		WebSettings settings = webView.getSettings();
		settings.setGeolocationEnabled(enable);
		// The geolocation database path is set whichever way the flag goes.
		settings.setGeolocationDatabasePath(MyApplication.me().getDir("geoDB", Context.MODE_PRIVATE).getPath());
	}

	/**
	 * 设置JavaScript支持
	 */
	@SuppressLint("SetJavaScriptEnabled")
	public void setJSSupport(boolean javascirptEnable, boolean javascriptWindowsEnable) {
		WebSettings settings = webView.getSettings();

		settings.setJavaScriptEnabled(javascirptEnable);
		settings.setJavaScriptCanOpenWindowsAutomatically(javascriptWindowsEnable);

	}

	/**
	 * 设置缩放及页面自适应
	 */
	public void setOthers(boolean zoomEnable, boolean wideViewPortEnable) {
		WebSettings settings = webView.getSettings();

		// One flag drives both zoom support and the built-in zoom controls; likewise one flag
		// drives wide viewport and overview mode.
		settings.setSupportZoom(zoomEnable);
		settings.setBuiltInZoomControls(zoomEnable);
		settings.setUseWideViewPort(wideViewPortEnable); // 设置调整页面适应手机屏幕
		settings.setLoadWithOverviewMode(wideViewPortEnable); // 自适应屏幕
	}

	/**
	 * 设置是否有滚动条
	 */
	public void setScrollBar(boolean isScroll) {
		// True keeps scrollbars always visible, drawn over the content; false lets them fade and
		// hides the horizontal bar.
		if (isScroll) {
			webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY); // 滚动条风格
			webView.setScrollbarFadingEnabled(false);
			webView.setHorizontalScrollBarEnabled(true);
			webView.setHorizontalScrollbarOverlay(true);
		} else {
			webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
			webView.setScrollbarFadingEnabled(true);
			webView.setHorizontalScrollBarEnabled(false);// 水平不显示小方块
			webView.setHorizontalScrollbarOverlay(false);
		}
	}
}
