/*
 * Tests the file operations the page reaches through MyWebViewTaskJS: app and external-storage
 * files, unzipping, downloads and uploads. Downloads and uploads go over a real localhost socket
 * to StubServer, which serves and stores files in the cache folder "server". serve() starts it on
 * demand, and stop() shuts it after each test so the port is released.
 */
package cn.obbelix.myexample;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.os.Environment;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import nin.common.MyApplication;
import nin.common.MyWebViewTaskJS;
import nin.utils.PhotoUtil;

import org.junit.After;
import org.junit.Test;

/**
 * 文件读写、解压、下载与上传
 */
public class FilesTest extends AppTestCase {
	/**
	 * Files put here are served at the server root, and POSTed bodies and parts are written here.
	 */
	private final File dir = new File(MyApplication.me().getCacheDir(), "server");
	private HttpServer server;

	private String serve() throws Exception {
		dir.mkdirs();
		server = serve(dir);
		return "http://localhost:" + server.getAddress().getPort();
	}

	@After
	public void stop() {
		// Only tests that called serve() have a server; stop(0) closes it without waiting for open
		// exchanges.
		if (server != null) {
			server.stop(0);
		}
	}

	@Test
	public void appAndSDCardFiles() throws Exception {
		MyWebViewTaskJS js = page(launch());
		// The second call, with false, adds to the file instead of replacing it, giving 中文.
		assertEquals("true", js.saveDataToSDCard("a b.txt", "中", true));
		js.saveDataToSDCard("a b.txt", "文", false);
		// Names are URL-decoded, so %20 and + both reach "a b.txt"; 5Lit5paH is the Base64 of the
		// UTF-8 bytes of 中文.
		assertEquals("中文", js.readAppFile("a%20b.txt", "UTF-8"));
		assertEquals("5Lit5paH", js.readAppFileBase64("a+b.txt", "UTF-8"));
		js.renameAppFile("a b.txt", "c.txt");
		assertTrue(js.existsAppFile("c.txt"));
		// A missing file gives a string starting with "error" rather than an exception.
		assertTrue(js.readAppFile("a.txt", "UTF-8").startsWith("error"));
		File sd = Environment.getExternalStorageDirectory();
		// The external storage folder may not exist yet, so it is created before "s" is written.
		sd.mkdirs();
		Files.write(new File(sd, "s").toPath(), "sd".getBytes());
		js.renameSDCardFile("s", "t");
		assertTrue(js.existsSDCardFile("t"));
		assertEquals("sd", js.readSDCardFile("t", "UTF-8"));
		assertEquals("c2Q=", js.readSDCardFileBase64("t", "UTF-8"));
		// Reads the SQL file bundled in the assets.
		assertTrue(js.readAssetsFile("db/obbelix_android.sql", "UTF-8").contains("e_remote"));
	}

	@Test
	public void unZip() throws Exception {
		MyWebViewTaskJS js = page(launch());
		// The archive sits beside the served folder and holds one entry, d/x, so unzipping must
		// also create the subfolder d.
		File zip = new File(dir + ".zip");
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			out.putNextEntry(new ZipEntry("d/x"));
			out.write("zz".getBytes());
		}
		String dest = js.getAppSubfolderPath("un");
		assertEquals("true", js.unZip(zip.getPath(), dest));
		assertEquals("zz", js.readFile(dest + "/d/x", "UTF-8"));
		// A file that is not a zip archive gives "false".
		assertEquals("false", js.unZip(dest + "/d/x", dest));
	}

	@Test
	public void downloads() throws Exception {
		MyWebViewTaskJS js = page(launch());
		// The port is known only after serve(), so the URL comes first; the file is written before
		// anything is fetched.
		String url = serve() + "/p.png";
		Files.write(new File(dir, "p.png").toPath(), "png".getBytes());
		// The image keeps its remote name p.png in the app image folder.
		assertEquals("true", js.downLoadRemoteImageToApp(url));
		assertEquals("png", js.readFile(js.getAppImagePath() + "/p.png", "UTF-8"));
		// Stored as q in the external-storage subfolder sd.
		assertEquals("true", js.downloadRemoteFileToSDCard(url, "sd", "q", true));
		assertEquals("png", js.readSDCardFile("sd/q", "UTF-8"));
		String path = js.getAppSubfolderPath("f") + "/r";
		assertEquals("true", js.downloadRemoteFileToFile(url, path));
		assertEquals("png", js.readFile(path, "UTF-8"));
		// 已存在的文件: isDetele为false时保留, true时重新下载
		assertEquals("true", js.downloadRemoteFileToApp(url, "doc", "q", true));
		Files.write(new File(dir, "p.png").toPath(), "new".getBytes());
		js.downloadRemoteFileToApp(url, "doc", "q", false);
		assertEquals("png", js.readAppFile("doc/q", "UTF-8"));
		js.downloadRemoteFileToApp(url, "doc", "q", true);
		assertEquals("new", js.readAppFile("doc/q", "UTF-8"));
		// The second URL gets a 404 from the stub, so the whole batch reports "false".
		assertEquals("false", js.downLoadRemoteImagesToApp(new String[] { url, url + "x" }));
	}

	@Test
	public void uploads() throws Exception {
		MyWebViewTaskJS js = page(launch());
		String url = serve() + "/up";
		// Two images, 7 and 8, saved as upload candidates; getUploadPath gives the last one saved,
		// 8.
		Bitmap bm = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
		PhotoUtil.bitmapToFile(bm, "7");
		PhotoUtil.bitmapToFile(bm, "8");
		File kept = new File(js.getUploadPath()), got = new File(dir, "8.jpg");
		PhotoUtil.IMAGE_UPLOAD_SERVER_PATH = url;
		// The stub stores the multipart file part as 8.jpg, byte for byte equal to the kept file;
		// a field stored as mark reads "true".
		assertEquals("success", js.uploadImage(true));
		assertArrayEquals(Files.readAllBytes(kept.toPath()), Files.readAllBytes(got.toPath()));
		assertEquals("true", js.readFile(dir + "/mark", "UTF-8"));
		got.delete();
		js.uploadSelectedImages(url, true);
		assertTrue(new File(dir, "7.jpg").exists() && got.exists());
		// After this call the folder of selected images no longer exists.
		assertFalse(kept.getParentFile().exists());
		assertEquals("success", js.uploadJsonToRemote("{\"a\":\"中\"}", url));
		// The JSON goes as a plain body, which the stub saves under the last path segment, up.
		assertEquals("{\"a\":\"中\"}", js.readFile(dir + "/up", "UTF-8"));
		server.stop(0);
		// With the server stopped, both uploads report "fail" instead of throwing.
		assertEquals("fail", js.uploadImage(false));
		assertEquals("fail", js.uploadJsonToRemote("{}", url));
	}
}
