/*
 * Started service that downloads the update package from Config.DOWN_SERVER_PATH into
 * Config.DOWN_LOAD_DIR on external storage, naming the file after the app name plus
 * Config.SERVER_VERSION_NAME. An AsyncTask copies the bytes on a background thread and publishes
 * whole-percent progress to notification id 1. Back on the main thread it cancels that
 * notification, opens the package installer on success and stops the service. Both Config values
 * must be set before the service is started.
 */
package cn.obbelix.server;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;

import cn.obbelix.myexample.R;
import cn.obbelix.util.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * 下载新版本, 通知栏显示进度, 完成后打开安装
 */
public class UpdateService extends Service {
	@Override
	public IBinder onBind(Intent intent) {
		// The service is only started, never bound; returning null refuses binding.
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// A caller may pass a string resource id as titleId; without one, the app name is the
		// title.
		String title = getString(intent.getIntExtra("titleId", R.string.app_name));
		Notification.Builder nb = new Notification.Builder(this).setSmallIcon(android.R.drawable.stat_sys_download).setContentTitle(title);
		// From Android O a notification must name a channel, so a low-importance "update" channel
		// is created and assigned to the builder.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			nm.createNotificationChannel(new NotificationChannel("update", title, NotificationManager.IMPORTANCE_LOW));
			nb.setChannelId("update");
		}
		File file = new File(new File(Environment.getExternalStorageDirectory(), Config.DOWN_LOAD_DIR), getString(R.string.app_name) + Config.SERVER_VERSION_NAME + ".apk");
		new AsyncTask<Void, Integer, Boolean>() {
			protected Boolean doInBackground(Void... v) {
				file.getParentFile().mkdirs();
				try (OutputStream out = new FileOutputStream(file)) {
					URLConnection c = new URL(Config.DOWN_SERVER_PATH).openConnection();
					// getContentLength gives -1 when the server sends no length. The total > 0
					// check below then skips progress updates, but the download still completes.
					long total = c.getContentLength(), done = 0;
					try (InputStream in = c.getInputStream()) {
						byte[] buf = new byte[8192];
						// p holds the last published percent. It starts at -1 so that the first
						// computed percent is always published.
						int n, p = -1;
						while ((n = in.read(buf)) > 0) {
							out.write(buf, 0, n);
							done += n;
							// Progress is published only when the whole percent changes. With
							// total 1,000,000 and done 8,192 the value is 0, so at most 101
							// updates are posted however many chunks arrive.
							if (total > 0 && done * 100 / total != p) publishProgress(p = (int) (done * 100 / total));
						}
					}
					return true;
				} catch (Exception e) {
					e.printStackTrace();
					file.delete();// 不留下半个安装包
					return false;
				}
			}

			protected void onProgressUpdate(Integer... p) {
				nm.notify(1, nb.setProgress(100, p[0], false).setContentText(p[0] + "%").build());
			}

			protected void onPostExecute(Boolean ok) {
				nm.cancel(1);
				// FLAG_ACTIVITY_NEW_TASK is required because a Service context has no task to
				// start an activity in.
				if (ok) startActivity(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
				stopSelf();
			}
		}.execute();
		// If the process is killed, the system does not restart the service, so the download is
		// not resumed.
		return START_NOT_STICKY;
	}
}
