/*
 * Shows page alert and confirm requests as non-cancelable AlertDialogs that answer the WebView's
 * JsResult, and shows short toasts through MyToast.
 */
package nin.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.webkit.JsResult;

import nin.common.MyToast;

/**
 * 界面: 页面的alert/confirm对话框(确定即confirm, 取消即cancel)与提示
 */
public class UIUtil {

	public static void builderAlert(Context context, String title, String message, JsResult result) {
		dialog(context, title, message, result).show();
	}

	public static void builderConfirm(Context context, String title, String message, JsResult result) {
		dialog(context, title, message, result).setNegativeButton("取消", (d, w) -> result.cancel()).show();
	}

	private static AlertDialog.Builder dialog(Context context, String title, String message, JsResult result) {
		// Because the dialog cannot be cancelled, back presses and outside taps do not close it.
		// The JsResult is answered only by a button, so the page is not left waiting on a
		// dismissed dialog.
		return new AlertDialog.Builder(context).setTitle(title).setMessage(message).setCancelable(false)
				.setPositiveButton("确定", (d, w) -> result.confirm());
	}

	public static void createToast(Context context, String text) {
		new MyToast(context, text).show();
	}
}
