/*
 * Hosts a WebView that loads a bundled start page, picked by whether the stored cookie contains
 * "user_code", and exposes two JavaScript bridges to it. After setup, onCreate builds an
 * update-info URL from manifest meta-data and asks MyUpdateManager for remote version info. A
 * relative URL gets a prefix read from the e_remote table. The answer comes back as message 0 on
 * _myHandler, which either offers to install an already downloaded APK or offers to start
 * UpdateService, unless that service is already running. onActivityResult handles the photo-pick
 * request made through the ChoosePic bridge: it downsamples and Base64-encodes each picked image
 * and hands the list to a page callback as JSON.
 */
package cn.obbelix.myexample;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.webkit.WebView;

import cn.obbelix.myexample.optImg.ImageData;
import cn.obbelix.myexample.optImg.ImagePath;
import cn.obbelix.myexample.optImg.JsCallFunction;
import cn.obbelix.server.UpdateService;
import cn.obbelix.util.Config;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import nin.common.MyApplication;
import nin.common.MyUpdateManager;
import nin.common.MyWebViewJS;
import nin.common.MyWebViewManager;
import nin.utils.LogUtil;
import nin.utils.PhotoUtil;
import nin.utils.SQLiteUtil;
import nin.utils.StringUtil;

@SuppressLint("HandlerLeak")
public class AppMain extends Activity {
	/**
	 * Used only when the string resource lookup for the chosen page gives null.
	 */
	private static final String _DEFAULT_START_PAGE = "/index.html";
	private MyWebViewManager _wvManager = null;//webView资源管理器
	private Handler _myHandler = null;//处理器
	private MyWebViewJS _myWebviewJS = null;//与js交互处理类
    /**
     * Request code shared with JsCallFunction and matched again in onActivityResult, so both sides
     * must see the same value.
     */
    int PICK_PHOTO = 100;
    /**
     * Kept as a field because onActivityResult later pushes results into this same view with
     * loadUrl.
     */
    WebView wview = null;

	@SuppressLint("HandlerLeak")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_main);
		MyApplication.me().addActivity(this);

		// 处理器
		_myHandler = new Handler() {

			// 处理
			public void handleMessage(Message msg) {
				// Message 0 carries an UpdateInfo in msg.obj, posted back through the handler
				// given to getRemoteUpdateInfo; message 3 only logs; any other code is ignored.
				switch (msg.what) {
				case 0:// 检测版本返回
					LogUtil.debug("AppMain",
							"------------------remote begin-------------------");
					MyUpdateManager.UpdateInfo newInfo = (MyUpdateManager.UpdateInfo) msg.obj;
					if(MyUpdateManager.me().needUpdate(newInfo)) {
						newInfo.printUpdateInfo();
						String downLoadUrl = newInfo.getDownloadUrl();
						// A download path that starts with neither "http:" nor "https:" is treated
						// as relative, e.g. "apk/a.apk" becomes DB_DOWN_THIRD_SERVER +
						// "apk/a.apk", using the server value onCreate read from e_remote.
						if(downLoadUrl.indexOf("http:")!=0 && downLoadUrl.indexOf("https:")!=0) {
							downLoadUrl = Config.DB_DOWN_THIRD_SERVER + downLoadUrl;
						}
						// Stored in Config statics; the version name is read again for the APK
						// file name below and the install dialog title.
						Config.DOWN_SERVER_PATH = downLoadUrl;
						Config.SERVER_VERSION_NAME = newInfo.getVersionName();//服务器版本
						ActivityManager activityManager = (ActivityManager)AppMain.this.getSystemService(Context.ACTIVITY_SERVICE);
						// Scans at most 30 running services; finding UpdateService among them
						// clears isStart so a second download is not offered while one runs.
						List<ActivityManager.RunningServiceInfo> list = activityManager.getRunningServices(30);
						boolean isStart = true;
						if(list != null && list.size()>0) {
							for(int i=0;i<list.size();i++) {
							   if("cn.obbelix.server.UpdateService".equals(list.get(i).service.getClassName())) {
								   isStart = false;
								   break;							   
							   }
							}
						}
						// Expected APK location is external storage / DOWN_LOAD_DIR / app_name +
						// version + ".apk", e.g. app_name "Demo" and version "1.2" give
						// "Demo1.2.apk".
						File fTemp = new File(Environment.getExternalStorageDirectory(), Config.DOWN_LOAD_DIR);
						File file = new File(fTemp.getPath(), AppMain.this.getResources().getString(R.string.app_name) + Config.SERVER_VERSION_NAME + ".apk");
						if(file.exists()) {
							AppMain.this.intallApp(file);
							// Leaves the switch at once, so an existing file skips both doUpdate
							// and the closing log line.
							break;
						}
						if(isStart) AppMain.this.doUpdate();
					}
					LogUtil.debug("AppMain",
					"------------------remote end-------------------");
					break;
				case 3:// 更新下载被取消
					Log.d("AppMain", "\u7a0b\u5e8f\u66f4\u65b0\u4e0b\u8f7d\u88ab\u53d6\u6d88");
					break;
				}
			}
		};
		
		// 根据Cookie选择启动页
		String cookie = MyApplication.me().getCookie();
		String start_html;
		// A blank cookie, or one without "user_code", is treated as not logged in and opens the
		// login page.
		if(StringUtil.isBlank(cookie) || cookie.indexOf("user_code")==-1) start_html = getResources().getString(R.string.login_page);
		else start_html = getResources().getString(R.string.main_page);//主页
		
		// 启动首页路径
		if (start_html == null) {
			start_html = _DEFAULT_START_PAGE;
		}
		Log.d("AppMain", "start page: " + start_html+ ", cookie set:" + !StringUtil.isBlank(cookie));
		wview = findViewById(R.id.main_webView);
		// WebView scrolling, JS, database and cache settings are applied before the first page
		// load so the start page runs with them.
		_wvManager = new MyWebViewManager(wview);
		_wvManager.setScrollBar(false);
		_wvManager.setJSSupport(true, true);
		_wvManager.setDBSupport(true, true);
		_wvManager.setCacheSupport(true);

		_myWebviewJS = new MyWebViewJS(_myHandler,wview);
		// Page scripts reach these objects as window.myAndroid and window.ChoosePic; MyWebViewJS
		// shares _myHandler with the update check.
		wview.addJavascriptInterface(_myWebviewJS, "myAndroid");
		wview.addJavascriptInterface(new JsCallFunction(this,PICK_PHOTO) , "ChoosePic");

		// 加载启动页
		_wvManager.loadAsset(start_html);
		
		// Stays null when there is no meta-data, which skips the whole update check below.
		String updateInfoUrl = null;
		try {
			ApplicationInfo appInfo = MyApplication.me().getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
		    Bundle metaData = null;
		    if(appInfo!=null) metaData = appInfo.metaData;
			if(metaData!=null) {
				updateInfoUrl = metaData.getString("updateInfo");
				// For a relative update URL, the loop keeps the third_server of the last e_remote
				// row as prefix and Config server; with no rows the prefix stays "" and the URL
				// stays relative. The query needs the database set up by AppStart.
				if(updateInfoUrl.indexOf("http:")!=0 && updateInfoUrl.indexOf("https:")!=0) {
					String httpUrl = "";
					Cursor cursor = SQLiteUtil.findBySQL("select * from e_remote", new String[0]);
					
					while (cursor.moveToNext()) {
						httpUrl = cursor.getString(cursor.getColumnIndex("third_server"));
						Config.DB_DOWN_THIRD_SERVER = httpUrl;
					}
					cursor.close();
					updateInfoUrl = httpUrl + updateInfoUrl;
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// CHECK_URL must be assigned before getRemoteUpdateInfo is called; its result returns as
		// message 0 to the handler above.
		if(updateInfoUrl!=null) {
			MyUpdateManager.CHECK_URL = updateInfoUrl;
			MyUpdateManager.me().getCurrentUpdateInfo().printUpdateInfo();
			MyUpdateManager.me().getRemoteUpdateInfo(_myHandler);
		}
	}
	
	/**
	 * Non-cancelable confirm dialog; the positive button opens the APK with an ACTION_VIEW
	 * package-archive intent in a new task and then finishes this activity, while the negative one
	 * only closes the dialog.
	 */
	public void intallApp(final File file) {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle(this.getResources().getString(R.string.app_name) + Config.SERVER_VERSION_NAME);
		alert.setMessage(this.getResources().getString(R.string.install_alert_msg));
		alert.setPositiveButton(this.getResources().getString(R.string.install_alert_positive), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Uri uri = Uri.fromFile(file);
				Intent okIntent = new Intent(Intent.ACTION_VIEW);
				okIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				okIntent.setDataAndType(uri, "application/vnd.android.package-archive");
				AppMain.this.startActivity(okIntent);
				AppMain.this.finish();
			}
		});
		alert.setNegativeButton(this.getResources().getString(R.string.alert_negative), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		alert.setCancelable(false);
		alert.create().show();
	}

	/**
	 * Non-cancelable confirm dialog; the positive button starts UpdateService with the app name
	 * resource id in the "titleId" extra.
	 */
	private void doUpdate() {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle(this.getResources().getString(R.string.update_alert_title));
		alert.setMessage(this.getResources().getString(R.string.update_alert_msg));
		alert.setPositiveButton(this.getResources().getString(R.string.update_alert_positive), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Intent updateIntent = new Intent(AppMain.this, UpdateService.class);
				updateIntent.putExtra("titleId", R.string.app_name);
				AppMain.this.startService(updateIntent);
			}
		});
		alert.setNegativeButton(this.getResources().getString(R.string.alert_negative), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		alert.setCancelable(false);
		alert.create().show();
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Starts true so that keys are consumed by default; Back opens an exit confirmation
		// instead of the default finish.
		boolean result = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			AlertDialog.Builder alert = new AlertDialog.Builder(this);
			alert.setIcon(android.R.drawable.ic_dialog_info);
			alert.setTitle(this.getResources().getString(
					R.string.exit_alert_title));
			alert.setPositiveButton(this.getResources().getString(
					R.string.alert_positive),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							// 退出应用程序
							MyApplication.me().AppExit(AppMain.this);
						}
					});
			alert.setNegativeButton(this.getResources().getString(
					R.string.alert_negative),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			alert.create().show();
		} else if (keyCode != KeyEvent.KEYCODE_MENU && keyCode != KeyEvent.KEYCODE_SEARCH) {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Dropped so the handler is not used after destruction; the activity is then removed from
		// MyApplication's tracking.
		_myHandler = null;
		MyApplication.me().finishActivity(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Only a successful PICK_PHOTO result is handled here; everything else goes to the
        // superclass.
        if (requestCode == PICK_PHOTO && resultCode == Activity.RESULT_OK)
        {
            // 一定要拿到List数组
            ArrayList<ImageData> objs = data.getParcelableArrayListExtra(Intent.EXTRA_TEXT);

            ArrayList<ImagePath> lstPath = new ArrayList<ImagePath>();
            for (ImageData obj : objs)
            {

                // Builds a media content URI from the image id, e.g. id 42 gives
                // ".../images/media/42".
                String uriPath = "content://media/external/images/media/" + Long.toString(obj.getId());

                // 缩小采样，压缩图片
                BitmapFactory.Options op = new BitmapFactory.Options();
                // Sample size 4 decodes at a quarter of width and height, e.g. a 4000x3000 photo
                // becomes 1000x750, keeping memory and Base64 size down.
                op.inSampleSize = 4;
                Bitmap bm = BitmapFactory
                        .decodeFile(obj.getPath(), op);
                if (bm == null) {
                    continue;// 无法解码的图片不回传
                }

                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // Re-encodes the downsampled bitmap as JPEG at quality 100 before Base64;
                // Base64.DEFAULT inserts line breaks into the encoded text.
                bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                byte[] byteArray = baos.toByteArray();
                String encodedImage = Base64.encodeToString(byteArray, Base64.DEFAULT);

                ImagePath oPath = new ImagePath(obj.getId(), uriPath, obj.getPath(), encodedImage);

                // Also writes the bitmap to a file named after the image id.
                PhotoUtil.bitmapToFile(bm, obj.getId()+"");
                // 加入生成图片
                lstPath.add(oPath);
            }


            // TypeToken keeps the generic ArrayList<ImagePath> type so Gson serializes the
            // elements as ImagePath.
            Type typeImagePath = new TypeToken<ArrayList<ImagePath>>() {
            }.getType();

            String sJSON = new Gson().toJson(lstPath, typeImagePath);

            // The JSON array is passed as the callback's argument literal; if every image failed
            // to decode the page receives [].
            wview.loadUrl("javascript:" + JsCallFunction.EXTRA_CALL_BACK_FUN_NAME + "(" + sJSON + ")");
        }
        else
        {

            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
