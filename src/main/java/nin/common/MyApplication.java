/*
 * Application singleton that other code reaches through me(). It is set in onCreate, so me()
 * returns null before that runs. It keeps a stack of activities that callers register with
 * addActivity, and the login cookie cached in memory and persisted in SharedPreferences. Its
 * static helpers ask ConnectivityManager for the active network.
 */
package nin.common;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.Stack;

import cn.obbelix.myexample.AppConst;

/**
 * 应用: 管理Activity栈、登录Cookie及网络状态
 */
public class MyApplication extends Application {

	private static MyApplication instance;

	/**
	 * Activities are pushed in registration order, so the last element is treated as the current
	 * one.
	 */
	private final Stack<Activity> activities = new Stack<Activity>();

	/**
	 * In-memory copy of the stored cookie; null means either not yet loaded or removed.
	 */
	private String cookie;

	public static MyApplication me() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	public PackageInfo getPackageInfo() {
		try {
			return getPackageManager().getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			// The app's own package always exists, so the checked exception is rethrown as
			// unchecked.
			throw new RuntimeException(e);
		}
	}

	private SharedPreferences preferences() {
		return getSharedPreferences(AppConst.COOKIE_NAME, Context.MODE_PRIVATE);
	}

	public String getCookie() {
		return getCookie(false);
	}

	/**
	 * @param reload 是否重新从存储读取
	 */
	public String getCookie(boolean reload) {
		// A null cache triggers a read, so after removeCookie each getCookie() rereads storage,
		// which is also empty by then.
		if (reload || cookie == null) {
			cookie = preferences().getString(AppConst.COOKIE_NAME, null);
		}
		return cookie;
	}

	public void setCookie(String cookie) {
		this.cookie = cookie;
		// commit writes synchronously, so a following getCookie(true) already sees the new value.
		preferences().edit().putString(AppConst.COOKIE_NAME, cookie).commit();
	}

	public void removeCookie() {
		cookie = null;
		preferences().edit().remove(AppConst.COOKIE_NAME).commit();
	}

	public void addActivity(Activity activity) {
		activities.add(activity);
	}

	public void finishActivity(Activity activity) {
		activities.remove(activity);
		// The activity leaves the stack first; finish is skipped when it is already finishing.
		if (!activity.isFinishing()) {
			activity.finish();
		}
	}

	public Activity currentActivity() {
		return activities.isEmpty() ? null : activities.lastElement();
	}

	/**
	 * 退出应用: 结束所有Activity
	 */
	public void AppExit(Context context) {
		// Pops from newest to oldest, leaving the stack empty, so currentActivity returns null
		// afterwards.
		while (!activities.isEmpty()) {
			Activity activity = activities.pop();
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
	}

	private static NetworkInfo activeNetwork() {
		// Reads the static instance, so these helpers need onCreate to have run.
		ConnectivityManager cm = (ConnectivityManager) instance.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm.getActiveNetworkInfo();
	}

	/**
	 * @return ConnectivityManager的网络类型, 无网络时为-1
	 */
	public static int getNetworkType() {
		NetworkInfo info = activeNetwork();
		// -1 when no network is active; otherwise a ConnectivityManager TYPE_ constant such as
		// TYPE_WIFI.
		return info == null ? -1 : info.getType();
	}

	public static boolean isNetworkConnected() {
		NetworkInfo info = activeNetwork();
		return info != null && info.isConnected();
	}
}
