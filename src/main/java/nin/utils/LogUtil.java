/*
 * Sends debug messages to Logcat only when BuildConfig.DEBUG is true, so release builds drop them.
 */
package nin.utils;

import android.util.Log;

import cn.obbelix.myexample.BuildConfig;

/**
 * 日志工具: 仅调试版输出debug日志
 */
public final class LogUtil {

	public static void debug(String tag, String msg) {
		if (BuildConfig.DEBUG) {
			Log.d(tag, msg);
		}
	}
}
