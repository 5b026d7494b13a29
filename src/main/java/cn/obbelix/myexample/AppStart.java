/*
 * Runs once at launch as a splash screen. It prepares the database: an open helper creates or
 * opens "test.db" and is closed again, then SQLiteUtil.initDB runs, which AppMain relies on for
 * its e_remote query. It also copies the image upload path into PhotoUtil. A two-second fade-in
 * then ends by opening AppMain and finishing this activity.
 */
package cn.obbelix.myexample;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.RelativeLayout;

import cn.obbelix.util.Config;

import nin.common.MyApplication;
import nin.db.MySQLiteHelper;
import nin.utils.PhotoUtil;
import nin.utils.SQLiteUtil;
import nin.utils.StringUtil;

/*
 * 欢迎界面
 */
@SuppressLint("NewApi")
public class AppStart extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		RelativeLayout startLayout = new RelativeLayout(this);
		startLayout.setBackgroundResource(R.drawable.start_background2);// 背景
		this.setContentView(startLayout);
		// The database is opened writable once and closed before SQLiteUtil.initDB, and the app's
		// versionCode is passed as the database version.
		MySQLiteHelper dbHelper = new MySQLiteHelper(this, "test.db",
				"db", "obbelix_android", MyApplication.me().getPackageInfo().versionCode);
		dbHelper.getWritableDatabase();
		dbHelper.close();
		SQLiteUtil.initDB();
		PhotoUtil.IMAGE_UPLOAD_SERVER_PATH = Config.IMAGE_UPLOAD_SERVER_PATH;
		// 欢迎动画
		AlphaAnimation alpha = new AlphaAnimation(0.3f,1.0f);
		alpha.setDuration(2000);
		alpha.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			// 动画完成
			@Override
			public void onAnimationEnd(Animation animation) {
				AppStart.this.forward();
			}
		});
		startLayout.startAnimation(alpha);
		// Only whether a cookie is present is logged, never its value.
		String cookie = MyApplication.me().getCookie(true);
		Log.e("AppStart","cookie set: " + !StringUtil.isBlank(cookie));

	}

	// 主界面跳转
	private void forward() {
		Intent intent = new Intent(this, AppMain.class);
		startActivity(intent);
		// Finishing the splash keeps Back in AppMain from returning to it.
		this.finish();
	}

}
