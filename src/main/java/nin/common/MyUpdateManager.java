/*
 * Compares the installed version code, read from MyApplication's package info, with version data
 * fetched as JSON from CHECK_URL. The fetch runs as an AsyncTask handed to AsyncTaskList. The
 * parsed UpdateInfo reaches the caller as message what 0 on the given Handler, and the caller then
 * passes it to needUpdate. CHECK_URL must be set before getRemoteUpdateInfo is called.
 */
package nin.common;

import android.content.pm.PackageInfo;
import android.os.AsyncTask;
import android.os.Handler;

import com.google.gson.Gson;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;

import nin.utils.LogUtil;

/**
 * 版本检测: 对比已安装的与服务器上的版本
 */
public final class MyUpdateManager {
	// 服务器版本信息地址
	public static String CHECK_URL;
	private static final MyUpdateManager INSTANCE = new MyUpdateManager();

	public static MyUpdateManager me() {
		return INSTANCE;
	}

	/**
	 * Gson fills these fields by name from the JSON keys versionCode, versionName and downloadUrl.
	 */
	public static class UpdateInfo {
		int versionCode;
		String versionName, downloadUrl;

		public String getVersionName() {
			return versionName;
		}

		public String getDownloadUrl() {
			return downloadUrl;
		}

		public void printUpdateInfo() {
			LogUtil.debug("MyUpdateManager", new Gson().toJson(this));
		}
	}

	// 已安装的版本
	public UpdateInfo getCurrentUpdateInfo() {
		PackageInfo pi = MyApplication.me().getPackageInfo();
		UpdateInfo info = new UpdateInfo();
		info.versionCode = pi.versionCode;
		info.versionName = pi.versionName;
		return info;
	}

	public boolean needUpdate(UpdateInfo info) {
		// Only a strictly greater remote versionCode counts. An equal code, or 0 when the JSON
		// lacks versionCode, means no update.
		return info.versionCode > getCurrentUpdateInfo().versionCode;
	}

	// 后台读CHECK_URL, 成功时发消息0(obj为UpdateInfo), 失败不发
	public void getRemoteUpdateInfo(Handler handler) {
		// putAsyncTask用无参execute(): 参数须为Object
		AsyncTaskList.Holder.INSTANCE.putAsyncTask(new AsyncTask<Object, Void, UpdateInfo>() {
			protected UpdateInfo doInBackground(Object... o) {
				try (Reader in = new InputStreamReader(new URL(CHECK_URL).openStream(), "UTF-8")) {
					// fromJson returns null for an empty body. Like an exception, that leads to no
					// message being sent.
					return new Gson().fromJson(in, UpdateInfo.class);
				} catch (Exception e) {
					LogUtil.debug("MyUpdateManager", e.toString());
					return null;
				}
			}

			protected void onPostExecute(UpdateInfo info) {
				// onPostExecute runs on the main thread; the handler then receives the message on
				// its own looper.
				if (info != null) handler.obtainMessage(0, info).sendToTarget();
			}
		});
	}
}
