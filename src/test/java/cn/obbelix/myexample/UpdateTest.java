/*
 * Tests the version check and the update download against StubServer, which serves copies of the
 * stubs/www files from the cache folder. check() replays a launch with e_remote pointed at the
 * stub, waits for the background check and returns the dialog it raised. UpdateService downloads
 * the package to external storage and opens the installer. start() gives each test fresh copies
 * and a server, and stop() shuts the server.
 */
package cn.obbelix.myexample;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;

import cn.obbelix.server.UpdateService;
import cn.obbelix.util.Config;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import nin.common.MyApplication;
import nin.utils.SQLiteUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class UpdateTest extends AppTestCase {
	/**
	 * The path the service writes the package to; the file name ends in the version 1.1.
	 */
	private final File www = new File("stubs/www"), dir = MyApplication.me().getCacheDir(),
			apk = new File(Environment.getExternalStorageDirectory(), "myexample/download/我的示例1.1.apk");
	private HttpServer server;
	private String base;

	@Before
	public void start() throws Exception {
		for (String f : www.list()) {
			// Files.copy without options throws if the target exists, so each test needs an empty
			// cache folder.
			Files.copy(new File(www, f).toPath(), new File(dir, f).toPath());
		}
		server = serve(dir);
		base = "http://localhost:" + server.getAddress().getPort();
	}

	@After
	public void stop() {
		server.stop(0);
	}

	// 等串行的后台任务做完
	private static void await() throws Exception {
		CountDownLatch done = new CountDownLatch(1);
		// A task queued now runs after every earlier serial task, so the latch opens once they
		// finish; idle(100) then runs the results they posted to the main thread.
		AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
		assertTrue(done.await(10, TimeUnit.SECONDS));
		idle(100);
	}

	// e_remote指向替身, 返回AppMain版本检测后的对话框
	private AlertDialog check() throws Exception {
		ShadowAlertDialog.reset();
		Robolectric.buildActivity(AppStart.class).setup();
		// Changed after AppStart's setup and before AppMain is built, so AppMain's check goes to
		// base.
		SQLiteUtil.update("e_remote", Collections.singletonMap("third_server", base), null, null);
		idle(3000);
		Robolectric.buildActivity(AppMain.class, shadowOf(MyApplication.me()).getNextStartedActivity()).setup();
		await();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void newerVersionOffersUpdate() throws Exception {
		AlertDialog dialog = check();
		assertEquals("软件更新", shadowOf(dialog).getTitle());
		// Without a full https address, the download path is resolved against the server base.
		assertEquals(base + "/myexample.apk", Config.DOWN_SERVER_PATH);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle(100);
		// The positive button starts UpdateService.
		assertEquals(UpdateService.class.getName(), shadowOf(MyApplication.me()).getNextStartedService().getComponent().getClassName());
		// 完整的https地址原样使用
		Files.write(new File(dir, "update.json").toPath(), "{\"versionCode\":2,\"downloadUrl\":\"https://localhost/a.apk\"}".getBytes());
		check();
		assertEquals("https://localhost/a.apk", Config.DOWN_SERVER_PATH);
		// 同一版本、服务器不在: 不提示
		Files.write(new File(dir, "update.json").toPath(), "{\"versionCode\":1}".getBytes());
		// The same version gives no dialog, and so does an unreachable server.
		assertNull(check());
		server.stop(0);
		assertNull(check());
	}

	@Test
	public void serviceDownloadsAndOpensInstaller() throws Exception {
		// The service reads the download URL and version name from these static Config fields.
		Config.DOWN_SERVER_PATH = base + "/myexample.apk";
		Config.SERVER_VERSION_NAME = "1.1";
		// Started directly with start id 1; titleId gives the title resource.
		UpdateService service = Robolectric.buildService(UpdateService.class, new Intent().putExtra("titleId", R.string.app_name)).create().startCommand(0, 1).get();
		await();
		assertArrayEquals(Files.readAllBytes(new File(www, "myexample.apk").toPath()), Files.readAllBytes(apk.toPath()));
		Intent i = shadowOf(MyApplication.me()).getNextStartedActivity();
		// The installer intent opens the file with the package-archive MIME type, and the service
		// then stops itself.
		assertEquals(Uri.fromFile(apk), i.getData());
		assertEquals("application/vnd.android.package-archive", i.getType());
		assertTrue(shadowOf(service).isStoppedBySelf());
		// 下载失败: 不留文件, 不安装
		Config.DOWN_SERVER_PATH = base + "/none";
		// Second start, id 2, on a path the stub answers with 404.
		service.onStartCommand(new Intent(), 0, 2);
		await();
		assertFalse(apk.exists());
		assertNull(shadowOf(MyApplication.me()).getNextStartedActivity());
	}

	@Test
	public void downloadedPackageOffersInstall() throws Exception {
		apk.getParentFile().mkdirs();
		apk.createNewFile();
		// An already downloaded package makes the dialog offer to install it, titled with the file
		// name without .apk.
		assertEquals("我的示例1.1", shadowOf(check()).getTitle());
	}
}
