/*
 * Static file helpers rooted at three places: the app's private files directory, external storage
 * and the assets. Reads URL-decode the given path before opening it, and return text, Base64, or
 * an "error: " message rather than throwing. Downloads and uploads stream through the shared bytes
 * and copy helpers. post sends a body over URLConnection and returns the response as UTF-8 text.
 */
package nin.utils;

import android.os.Environment;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Map;

import nin.common.MyApplication;

/**
 * 应用/SD卡文件的读写, 远程下载与上传
 */
public final class FileUtil {

	/**
	 * Paths are relative to the app's files directory, so app("") is that directory itself.
	 */
	private static File app(String path) {
		return new File(MyApplication.me().getFilesDir(), path);
	}

	private static File sd(String path) {
		return new File(Environment.getExternalStorageDirectory(), path);
	}

	public static Boolean existsAppFile(String path) {
		return app(path).exists();
	}

	public static Boolean existsSDCardFile(String path) {
		return sd(path).exists();
	}

	// 按encoding解码路径, 读dir(null为assets)下的文件, 返回内容(UTF-8或Base64)或错误消息
	private static String read(File dir, String path, String encoding, boolean base64) {
		try {
			// URL decoding turns both "%20" and '+' into a space, so a literal '+' in a file name
			// must be passed as "%2B".
			path = URLDecoder.decode(path, encoding);
			// A null dir selects the assets. readFile passes "/", so its path is resolved from the
			// filesystem root.
			byte[] b = bytes(dir == null ? MyApplication.me().getAssets().open(path) : new FileInputStream(new File(dir, path)));
			return base64 ? Base64.encodeToString(b, Base64.NO_WRAP) : new String(b, "UTF-8");
		} catch (Exception e) {
			// Errors come back as text, so callers must check for the "error: " prefix to tell
			// them apart from content.
			return "error: " + e;
		}
	}

	public static String readAppFile(String path, String encoding) {
		return read(app(""), path, encoding, false);
	}

	public static String readAppFileBase64(String path, String encoding) {
		return read(app(""), path, encoding, true);
	}

	public static String readAssetsFile(String path, String encoding) {
		return read(null, path, encoding, false);
	}

	public static String readFile(String path, String encoding) {
		return read(new File("/"), path, encoding, false);
	}

	public static String readSDCardFile(String path, String encoding) {
		return read(sd(""), path, encoding, false);
	}

	public static String readSDCardFileBase64(String path, String encoding) {
		return read(sd(""), path, encoding, true);
	}

	public static void renameAppFile(String oldPath, String newPath) {
		app(oldPath).renameTo(app(newPath));
	}

	public static void renameSDCardFile(String oldPath, String newPath) {
		sd(oldPath).renameTo(sd(newPath));
	}

	// 保存到应用目录, 不覆盖时追加; 返回"true"|"false"
	public static String saveToApp(String fileName, String str, Boolean overwrite) {
		// The append flag is the negation of overwrite, so false appends to an existing file. A
		// null overwrite throws on unboxing, outside the IOException catch.
		try (OutputStream out = new FileOutputStream(app(fileName), !overwrite)) {
			out.write(str.getBytes("UTF-8"));
			return "true";
		} catch (IOException e) {
			e.printStackTrace();
			return "false";
		}
	}

	/** 建立并返回应用子文件夹 */
	public static String getAppSubfolderPath(String subfolderName) {
		File dir = app(subfolderName);
		// mkdirs returns false when the folder already exists; the path is returned either way.
		dir.mkdirs();
		return dir.getAbsolutePath();
	}

	/** 下载到应用image文件夹, 文件名取URL最后一段 */
	public static void downLoadRemoteImageToApp(String url) throws Exception {
		download(url, new File(app("image"), url.substring(url.lastIndexOf('/') + 1)), true);
	}

	/** @return 失败的个数 */
	public static int downLoadRemoteImagesToApp(String[] urlArray) {
		int failed = 0;
		// Each URL is tried on its own, so one failure does not stop the rest; three URLs with one
		// unreachable return 1.
		for (String url : urlArray) {
			try {
				downLoadRemoteImageToApp(url);
			} catch (Exception e) {
				failed++;
			}
		}
		return failed;
	}

	public static void downloadRemoteFileToApp(String url, String subFloderName, String fileName, Boolean isDetele) throws Exception {
		download(url, new File(app(subFloderName), fileName), isDetele);
	}

	public static void downloadRemoteFileToSDCard(String url, String subFloderName, String fileName, Boolean isDetele) throws Exception {
		download(url, new File(sd(subFloderName), fileName), isDetele);
	}

	// 文件已存在: isDetele时先删除再下载, 否则保留
	private static void download(String url, File file, Boolean isDetele) throws Exception {
		file.getParentFile().mkdirs();
		// When isDetele is false, an existing file is kept and the call returns without contacting
		// the server.
		if (file.exists()) {
			if (!isDetele) {
				return;
			}
			file.delete();
		}
		downloadRemoteFileToFile(url, file.getPath());
	}

	public static void downloadRemoteFileToFile(String url, String filePath) throws Exception {
		// copy closes both the network stream and the file output when it finishes or fails.
		copy(new URL(url).openStream(), new FileOutputStream(filePath));
	}

	// multipart方式POST字段和文件(文件名为map的键), 返回服务器的回答
	public static String upload(String url, Map<String, String> fields, Map<String, File> files) throws IOException {
		// The boundary is built from the current time so that it is unlikely to appear inside the
		// body.
		String boundary = "----" + System.currentTimeMillis(), crlf = "\r\n";
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (Map.Entry<String, String> e : fields.entrySet()) {
			// Each text field becomes a part with a name header, a blank line, then the value.
			out.write(("--" + boundary + crlf + "Content-Disposition: form-data; name=\"" + e.getKey() + "\"" + crlf + crlf + e.getValue() + crlf).getBytes("UTF-8"));
		}
		for (Map.Entry<String, File> e : files.entrySet()) {
			// The map key serves both as the part name and as the filename the server sees.
			out.write(("--" + boundary + crlf + "Content-Disposition: form-data; name=\"" + e.getKey() + "\"; filename=\"" + e.getKey() + "\"" + crlf + crlf).getBytes("UTF-8"));
			out.write(bytes(new FileInputStream(e.getValue())));
			// The whole body, file contents included, is built in memory before anything is sent.
			out.write(crlf.getBytes());
		}
		// The closing boundary carries two trailing dashes, which ends the multipart body.
		out.write(("--" + boundary + "--" + crlf).getBytes());
		return post(url, "multipart/form-data; boundary=" + boundary, out.toByteArray());
	}

	static String post(String url, String contentType, byte[] body) throws IOException {
		URLConnection c = new URL(url).openConnection();
		// setDoOutput makes the connection send a request body, which for HTTP means a POST.
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", contentType);
		try (OutputStream out = c.getOutputStream()) {
			out.write(body);
		}
		// Reading the response completes the request. With HTTP, an error status makes
		// getInputStream throw an IOException to the caller.
		return new String(bytes(c.getInputStream()), "UTF-8");
	}

	private static byte[] bytes(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		copy(in, out);
		return out.toByteArray();
	}

	// 复制后关闭两个流
	static void copy(InputStream in, OutputStream out) throws IOException {
		// Binding the streams as resources closes both even when a read or write fails.
		try (InputStream i = in; OutputStream o = out) {
			byte[] buf = new byte[8192];
			// The loop ends when read returns -1 at end of stream.
			for (int len; (len = i.read(buf)) > 0;) {
				o.write(buf, 0, len);
			}
		}
	}
}
