/*
 * Object whose choose method the page's JavaScript can call to open ImageSelector. The picked
 * images return to the given activity's onActivityResult under requestCode.
 * EXTRA_CALL_BACK_FUN_NAME names the page function meant to receive them.
 */
package cn.obbelix.myexample.optImg;

import android.app.Activity;
import android.content.Intent;
import android.webkit.JavascriptInterface;

/**
 * 页面选择图片(ChoosePic)
 */
public class JsCallFunction {
	// 页面接收所选图片的函数名
	public static final String EXTRA_CALL_BACK_FUN_NAME = "choosePicCallBack";
	private Activity activity;
	private int requestCode;

	public JsCallFunction(Activity activity, int requestCode) {
		this.activity = activity;
		this.requestCode = requestCode;
	}

	// 打开图片选择, 结果回到activity的onActivityResult
	@JavascriptInterface
	public void choose() {
		activity.startActivityForResult(new Intent(activity, ImageSelector.class), requestCode);
	}
}
