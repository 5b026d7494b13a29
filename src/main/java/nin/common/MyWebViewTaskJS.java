/*
 * Bridge object whose public methods page script calls once the object is registered on a WebView,
 * for example through MyWebViewManager.addJavascriptInterface. Each method forwards to a helper
 * such as FileUtil, SQLiteUtil, PhotoUtil, ExamUtil or MyApplication. Outcomes come back as simple
 * values, mostly the strings "true" and "false", a row id or count, or a JSON string, and caught
 * exceptions are turned into those values instead of reaching the page. On API 17 and later, only
 * methods annotated with @JavascriptInterface are visible to script; the unannotated ones can be
 * called from Java only.
 */
package nin.common;

import android.content.Context;
import android.database.Cursor;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.webkit.JavascriptInterface;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipException;

import nin.utils.ExamUtil;
import nin.utils.FileUtil;
import nin.utils.PhotoUtil;
import nin.utils.PushMessageReceiverUtil;
import nin.utils.SQLiteUtil;
import nin.utils.StringUtil;
import nin.utils.UIUtil;
import nin.utils.ZipUtil;
import nin.utils.security.NewMD5Security;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.codec.digest.DigestUtils;

/**
 * JS与JAVA的交互<br/>
 * <strong>提供方法到web页面调用</strong><br/>
 * 
 */
public class MyWebViewTaskJS {

	@JavascriptInterface
	public String MD5(String s) {
		// Digests the UTF-8 bytes of s and passes the raw 16 bytes to
		// StringUtil.byteArrayToString; MD5Hex below returns 32 lowercase hex characters instead.
		return StringUtil.byteArrayToString(DigestUtils.md5(s));
	}

	@JavascriptInterface
	public String MD5Hex(String s) {
		return DigestUtils.md5Hex(s);
	}

	@JavascriptInterface
	public void createBySQL(String sql) {
		// The SQL text is passed on unchanged, so whatever the page sends is executed as written.
		SQLiteUtil.createTableBySQL(sql);
	}

	@JavascriptInterface
	public void delTags(String tags) {
		PushMessageReceiverUtil.delTags(tags);
	}

	@JavascriptInterface
	public void deleteBySQL(String sql) {
		SQLiteUtil.deleteBySQL(sql);
	}

	@JavascriptInterface
	public void deleteBySQLite(String table, String whereClause, String[] whereArgs) {
		SQLiteUtil.delete(table, whereClause, whereArgs);
	}

	/**
	 * 从远程下载图片到应用文件夹下
	 * 
	 * @param url
	 * @return "true":代表成功,"false":失败
	 */
	public String downLoadRemoteImageToApp(String url) {
		// Any exception from the download becomes "false", so the page cannot see why it failed.
		String result = "";
		try {
			FileUtil.downLoadRemoteImageToApp(url);
			result = "true";
		} catch (Exception e) {
			e.printStackTrace();
			result = "false";
		}
		return result;
	}

	/**
	 * 从远程下载图片到应用文件夹下
	 * 
	 * @param urlArray
	 * @return "true":代表成功,"false":失败
	 */
	public String downLoadRemoteImagesToApp(String[] urlArray) {
		// Only a result of exactly 0 from FileUtil counts as success; any other value gives
		// "false".
		int result = FileUtil.downLoadRemoteImagesToApp(urlArray);
		if (result == 0) {
			return "true";
		} else {
			return "false";
		}

	}

	/**
	 * 从远程下载文件到应用文件下
	 * 
	 * @param url
	 * @return "true":代表成功,"false":失败
	 */
	public String downloadRemoteFileToApp(String url, String subFloderName, String fileName, Boolean isDetele) {
		String result = "";
		try {
			FileUtil.downloadRemoteFileToApp(url, subFloderName, fileName, isDetele);
			result = "true";
		} catch (Exception e) {
			e.printStackTrace();
			result = "false";
		}
		return result;
	}

	public String downloadRemoteFileToFile(String url, String filePath) {
		String result = "";
		try {
			FileUtil.downloadRemoteFileToFile(url, filePath);
			result = "true";
		} catch (Exception e) {
			e.printStackTrace();
			result = "false";
		}
		return result;
	}

	/**
	 * 从远程下载文件到SD卡
	 * 
	 * @param url
	 * @param subFloderName
	 * @param fileName
	 * @param isDetele
	 * @return "true":代表成功,"false":失败
	 */
	public String downloadRemoteFileToSDCard(String url, String subFloderName, String fileName, Boolean isDetele) {
		String result = "";
		try {
			FileUtil.downloadRemoteFileToSDCard(url, subFloderName, fileName, isDetele);
			result = "true";
		} catch (Exception e) {
			e.printStackTrace();
			result = "false";
		}
		return result;
	}

	/**
	 * 对字符串按照GBK进行编码
	 * 
	 * @param str
	 * @return
	 */
	@JavascriptInterface
	public String encodeUrl4GBK(String str) {
		String result = null;

		if (str != null) {
			try {
				result = URLEncoder.encode(str, "GBK");
				// The second pass runs only on API 19 (the test is equality, not "at least").
				// Example: "a b" becomes "a+b" on the first pass and "a%2Bb" on the second. Null
				// input returns null; if the first pass throws, null is returned.
				if (Build.VERSION_CODES.KITKAT == Build.VERSION.SDK_INT) {
					// API 19 下进行二次GBK编码
					result = URLEncoder.encode(result, "GBK");
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}

		return result;
	}

	/**
	 * 判断文件是否存在
	 * 
	 * @param path
	 *            文件路径
	 * @return true | false
	 */
	@JavascriptInterface
	public Boolean existsAppFile(String path) {
		return FileUtil.existsAppFile(path);
	}

	/**
	 * 判断文件是否存在
	 * 
	 * @param path
	 *            文件路径
	 * @return true | false
	 */
	@JavascriptInterface
	public Boolean existsSDCardFile(String path) {
		return FileUtil.existsSDCardFile(path);
	}

	@JavascriptInterface
	public String findAllByIdForJson(String table, String whereClause, String whereArgs) {
		return SQLiteUtil.findAllByIdForJson(table, whereClause, whereArgs);
	}

	@JavascriptInterface
	public String findAllBySQLiteForJson(String table) {
		Cursor cursor = SQLiteUtil.findAll(table);
		// The table name goes to CursorToJson along with the cursor that findAll returns.
		return SQLiteUtil.CursorToJson(cursor, table);
	}

	@JavascriptInterface
	public String findByIdForJson(String table, String[] columns, String whereClause, String whereArgs) {
		return SQLiteUtil.findByIdForJson(table, columns, whereClause, whereArgs);
	}

	@JavascriptInterface
	public String findBySQLForJson(String sql) {
		return SQLiteUtil.findBySQLForJson(sql);
	}

	/**
	 * 将所有参数转换为Json格式字符串<br/>
	 * 
	 * @param table
	 * @param columns
	 * @param selection
	 * @param selectionArgs
	 * @param groupBy
	 * @param having
	 * @param orderBy
	 * @param limit
	 * @return Json格式字符串
	 */
	@JavascriptInterface
	public String findBySQLiteForJson(String table, String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy,
			String limit) {
		Cursor cursor = SQLiteUtil.find(table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
		return SQLiteUtil.CursorToJson(cursor, columns, table);
	}

	/**
	 * 获取应用image路径
	 * 
	 * @return
	 */
	@JavascriptInterface
	public String getAppImagePath() {
		// Same as getAppSubfolderPath("image").
		return FileUtil.getAppSubfolderPath("image");
	}

	/**
	 * 通过子文件夹名称获取应用子路径
	 * 
	 * @param subfolderName
	 * @return
	 */
	@JavascriptInterface
	public String getAppSubfolderPath(String subfolderName) {
		return FileUtil.getAppSubfolderPath(subfolderName);
	}

	/**
	 * 获取Cookie
	 * 
	 * @return
	 */
	public String getCookie() {

		return MyApplication.me().getCookie();
	}

	/**
	 * 通过MD5算法计算字符串(str)按GBK编码后的摘要, 各字节以十进制数值依次拼接
	 * 
	 * @param str
	 * @return 摘要字符串
	 */
	@JavascriptInterface
	public String getMD5ByGBK(String str) {
		// s stays null until the first byte is appended, so a failed digest returns null, not "".
		// Java bytes are signed, so each one is appended as a decimal from -128 to 127 with no
		// separator: bytes 0x0A and 0xF0 give "10-16". A null str throws a NullPointerException,
		// which is not caught here.
		String s = null;

		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			byte[] byteData = digest.digest(str.getBytes("GBK"));
			for (byte b : byteData) {
				if (s == null) {
					s = "";
				}

				s += b;
			}
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return s;
	}

	/**
	 * 获取网络类型
	 * 
	 * @return 网络类型
	 */
	@JavascriptInterface
	public int getNetworkType() {

		return MyApplication.getNetworkType();
	}

	/**
	 * 获取系统当前时间毫秒数
	 * 
	 * @return
	 */
	@JavascriptInterface
	public String getSystemCurrentTimeMillis() {

		return String.valueOf(System.currentTimeMillis());
	}

	/**
	 * 获取设备ID
	 * 
	 * @return
	 */
	@JavascriptInterface
	public String getUUID() {
		TelephonyManager tm = (TelephonyManager) MyApplication.me().getSystemService(Context.TELEPHONY_SERVICE);
		// TelephonyManager.getDeviceId requires the READ_PHONE_STATE permission.
		return tm.getDeviceId();
	}

	/**
	 * 获取照片的小图上传地址
	 * 
	 * @return
	 */
	@JavascriptInterface
	public String getUploadPath() {

		// A constant from PhotoUtil, returned as is.
		return PhotoUtil.UPLOAD_LOCAL_SMALL_ADDRESS;
	}

	/**
	 * 当前网络是否可用
	 * 
	 * @return
	 */
	@JavascriptInterface
	public Boolean isNetworkConnected() {
		return MyApplication.isNetworkConnected();
	}

	/**
	 * 读App下的文件
	 * 
	 * @param path
	 *            应用文件的路径
	 * @param encoding
	 *            路径解码的类型
	 * @return 文件内容或错误消息
	 */
	@JavascriptInterface
	public String readAppFile(String path, String encoding) {

		return FileUtil.readAppFile(path, encoding);
	}

	/**
	 * 读App下的文件(Base64格式)
	 * 
	 * @param path
	 *            应用文件的路径
	 * @param encoding
	 *            路径解码的类型
	 * @return 文件内容或错误消息
	 */
	@JavascriptInterface
	public String readAppFileBase64(String path, String encoding) {

		return FileUtil.readAppFileBase64(path, encoding);
	}

	/**
	 * 读assets下的文件
	 * 
	 * @param path
	 *            应用文件的路径
	 * @param encoding
	 *            路径解码的类型
	 * @return 文件内容或错误消息
	 */
	@JavascriptInterface
	public String readAssetsFile(String path, String encoding) {

		return FileUtil.readAssetsFile(path, encoding);
	}

	public String readFile(String path, String encoding) {
		return FileUtil.readFile(path, encoding);
	}

	/**
	 * 读SDCard下的文件
	 * 
	 * @param path
	 *            文件的路径
	 * @param encoding
	 *            路径解码的类型
	 * @return 文件内容或错误消息
	 */
	@JavascriptInterface
	public String readSDCardFile(String path, String encoding) {

		return FileUtil.readSDCardFile(path, encoding);
	}

	/**
	 * 读SDCard下的文件(Base64格式)
	 * 
	 * @param path
	 *            SDCard文件的路径
	 * @param encoding
	 *            路径解码的类型
	 * @return 文件base64格式内容或错误消息
	 */
	public String readSDCardFileBase64(String path, String encoding) {

		return FileUtil.readSDCardFileBase64(path, encoding);
	}

	/**
	 * 删除Cookie
	 */
	public void removeCookie() {
		MyApplication.me().removeCookie();
	}

	/**
	 * 重命名App下的文件
	 * 
	 * @param oldPath
	 *            旧文件路径
	 * @param newPath
	 *            新文件路径
	 */
	@JavascriptInterface
	public void renameAppFile(String oldPath, String newPath) {
		FileUtil.renameAppFile(oldPath, newPath);
	}

	/**
	 * 重命名SDCard下的文件
	 * 
	 * @param oldPath
	 *            旧文件路径
	 * @param newPath
	 *            新文件路径
	 */
	@JavascriptInterface
	public void renameSDCardFile(String oldPath, String newPath) {
		FileUtil.renameSDCardFile(oldPath, newPath);
	}

	@JavascriptInterface
	public void saveBySQL(String sql) {
		SQLiteUtil.saveBySQL(sql);
	}

	/**
	 * 保存数据记录<br/>
	 * saveBySQLite('table', ['sn:sample', 'age:26']);
	 * 
	 * @param table
	 * @param colums
	 *            格式:字段:值
	 * @return 新记录ID, 无字段时为-1
	 */
	@JavascriptInterface
	public long saveBySQLite(String table, String[] colums) {
		// colums must be non-null; an empty array skips the insert and returns -1, which no
		// successful save returns.
		long returnID = -1;

		if (colums.length > 0) {
			Map<String, String> args = SQLiteUtil.ArrayToMap(colums);
			returnID = SQLiteUtil.save(table, args);
		}

		return returnID;
	}

	/**
	 * 将数据保存到应用目录
	 * 
	 * @param fileName
	 *            文件名
	 * @param str
	 *            待保存字符串
	 * @param overwrite
	 *            是否覆盖旧文件
	 * @return 保存结果
	 */
	public String saveDataToSDCard(String fileName, String str, Boolean overwrite) {
		// Despite the method name, this writes through FileUtil.saveToApp, the same target the
		// comment describes.
		return FileUtil.saveToApp(fileName, str, overwrite);
	}

	/**
	 * 保存或者更新，存在时更新，不存在则保存<br/>
	 * 
	 * @param table
	 * @param colums
	 *            格式:字段:值
	 * @param whereClause
	 * @param whereArgs
	 */
	@JavascriptInterface
	public void saveOrUpdateByIdBySQLite(String table, String[] colums, String whereClause, String whereArgs) {

		// ID是否存在
		Cursor cursor = SQLiteUtil.findById(table, new String[] { whereClause }, whereClause, whereArgs);
		// The lookup above queries with whereClause as its only column; a non-empty cursor means a
		// row exists and is updated, otherwise args is inserted as a new row.
		Map<String, String> args = SQLiteUtil.ArrayToMap(colums);

		if (cursor != null && cursor.getCount() > 0) {
			SQLiteUtil.updateById(table, args, whereClause, whereArgs);
		} else {
			SQLiteUtil.save(table, args);
		}

		// The cursor is closed whichever branch ran; a null cursor counted as "not found" and led
		// to an insert.
		if (cursor != null) {
			cursor.close();
		}
	}

	/**
	 * 保存或者更新，存在时更新，不存在则保存<br/>
	 * 
	 * @param table
	 * @param colums
	 * @param whereClause
	 * @param whereArgs
	 */
	public void saveOrUpdateBySQLite(String table, String[] colums, String whereClause, String[] whereArgs) {
		SQLiteUtil.saveOrUpdateBySQLite(table, colums, whereClause, whereArgs);
	}

	/**
	 * 保存或者更新，存在时更新，不存在则保存<br/>
	 * 
	 * @param table
	 * @param contentArray
	 *            格式: id:001@!#title:标题@!#desc:描述@!#date:2014-05-01
	 */
	public String saveOrUpdateBySQLites(String table, String[] contentArray) {

		// A null or empty array returns "false" without touching the database.
		if (contentArray == null || contentArray.length <= 0) {
			return "false";
		}

		for (int i = 0; i < contentArray.length; i++) {

			// Each entry is a list of "key:value" pairs joined by the "@!#" separator. The value
			// is taken after the first colon only, so values may contain colons. Example:
			// "id:001@!#whereClause:id=001" gives args {id=001} and whereClause "id=001". A pair
			// with no colon makes substring(0, -1) throw.
			String[] array = contentArray[i].split("@!#");

			Map<String, String> args = new HashMap<String, String>();
			// Stays empty when the entry has no whereClause pair, and is passed on empty in that
			// case.
			String whereClause = "";

			for (int j = 0; j < array.length; j++) {

				String key = array[j].substring(0, array[j].indexOf(":"));
				String value = array[j].substring(array[j].indexOf(":") + 1, array[j].length());
				if ("whereClause".equals(key)) {
					whereClause = value;
				} else {
					args.put(key, value);
				}

			}

			SQLiteUtil.saveOrUpdateBySQLite(table, args, whereClause);
		}

		// "true" means every entry was processed; this method does not check each save's result.
		return "true";

	}

	@JavascriptInterface
	public void saveUpdateBySQL(String[] sql) {
		// Statements run one at a time, in array order, through saveBySQL.
		if (sql == null || sql.length <= 0) {
			return;
		}
		for (int i = 0; i < sql.length; i++) {
			SQLiteUtil.saveBySQL(sql[i]);

		}

	}

	public void setCookie(String cookie) {
		MyApplication.me().setCookie(cookie);
	}

	@JavascriptInterface
	public void setTags(String tags) {
		PushMessageReceiverUtil.setTags(tags);
	}

	/**
	 * 用于接口签名
	 * 
	 * @param appSecret
	 *            密钥
	 * @param parameters
	 *            参数字符串(须包含ts=)
	 * @param format
	 *            编码(UTF-8或GBK, 其它按utf-8处理)
	 * @return
	 */
	@JavascriptInterface
	public String signParamsToContent(String appSecret, String parameters, String format) {
		String result = null;

		try {
			// The checks run in order and return an "error: ..." string instead of a signature, so
			// callers must test for that prefix.
			if (appSecret == null || appSecret.length() == 0) {
				return "error: appSecret not empty";
			}

			if (parameters == null || parameters.length() == 0) {
				return "error: parameters not empty";
			}

			if (parameters.indexOf("ts=") == -1) {
				return "error: parameters has not ts";
			}

			// The equals call is written on the literal, so a null format does not throw here;
			// null and empty both become utf-8.
			if ("".equals(format) || format == null) {
				format = "utf-8";
			}

			// The comparison ignores case; anything else, such as "latin1", falls back to utf-8.
			if (!"UTF-8".equals(format.toUpperCase()) && !"GBK".equals(format.toUpperCase())) {
				format = "utf-8";
			}

			// Base64 output is ASCII, so decoding it with either allowed charset yields the same
			// text.
			byte[] parameters_to_byte = Base64.encodeBase64(parameters.getBytes(format)); // Base64编码
			String app_parameters = new String(parameters_to_byte, format);

			StringBuffer sb = new StringBuffer("");
			// The signed input is the Base64 parameters followed directly by the secret.
			sb.append(app_parameters);
			sb.append(appSecret);

			NewMD5Security md5 = new NewMD5Security();
			String app_sign = md5.sign(sb.toString());

			// Both values are URL-encoded because Base64 can contain '+', '/' and '='. Example:
			// "ts=1" becomes "dHM9MQ==" and then "dHM9MQ%3D%3D".
			app_sign = URLEncoder.encode(app_sign, format);
			app_parameters = URLEncoder.encode(app_parameters, format);

			result = "app_sign=" + app_sign + "&" + "app_parameters=" + app_parameters;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			result = "error: UnsupportedEncodingException ";
		}

		return result;
	}

	public void toast(String s) {
		UIUtil.createToast(MyApplication.me().currentActivity(), s);
	}

	/**
	 * 解压
	 * 
	 * @param source
	 * @param destDir
	 * @return 成功为true,反之为false
	 */
	public String unZip(String source, String destDir) {

		// ZipException is a subclass of IOException, so both catches give "false"; any other
		// runtime exception propagates.
		String result = "";
		try {
			ZipUtil.unZip(source, destDir);
			result = "true";
		} catch (ZipException e) {
			e.printStackTrace();
			result = "false";
		} catch (IOException e) {
			e.printStackTrace();
			result = "false";
		}
		return result;
	}

	@JavascriptInterface
	public void updateBySQL(String sql) {
		SQLiteUtil.updateBySQL(sql);
	}

	/**
	 * 更新数据<br/>
	 * 
	 * @param table
	 * @param colums
	 *            格式:字段:值
	 * @param whereClause
	 * @param whereArgs
	 * @return 更新条数, 无字段时为-1
	 */
	@JavascriptInterface
	public int updateBySQLite(String table, String[] colums, String whereClause, String[] whereArgs) {
		// -1 when colums is null or empty, which tells "nothing to update" apart from 0 rows
		// matched.
		int num = -1;

		if (colums != null && colums.length > 0) {
			Map<String, String> args = SQLiteUtil.ArrayToMap(colums);
			num = SQLiteUtil.update(table, args, whereClause, whereArgs);
		}

		return num;
	}

	/**
	 * 上传图片
	 * 
	 * @return 上传结果, 异常时为"fail"
	 */
	@JavascriptInterface
	public String uploadImage(Boolean mark) {
		// Sets PhotoUtil's shared static flag before uploading, and it stays true afterwards. The
		// source path is the static imageUploadPath held by PhotoUtil.
		PhotoUtil.isImageUpload = true;
		String result = "";
		try {

			result = PhotoUtil.uploadPhoto(PhotoUtil.imageUploadPath, PhotoUtil.IMAGE_UPLOAD_SERVER_PATH, mark);

		} catch (Exception e) {
			e.printStackTrace();
			// Any exception during upload returns "fail" in place of the server result.
			result = "fail";
		}

		return result;
	}

	/***
	 * 考试结果上传
	 * 
	 * @param json
	 * @param url
	 */
	public String uploadJsonToRemote(String json, String url) {
		return ExamUtil.submitExamExt(json, url);
	}

	/**
	 * 选中的图片上传
	 * 
	 * @param url
	 * @param isDelete
	 */
	public void uploadSelectedImages(String url, Boolean isDelete) {
		Map<String, File> files = new HashMap<String, File>();
	    // The constant is appended directly to the files directory path.
	    File cacheDir = new File(MyApplication.me().getFilesDir()+PhotoUtil.SELECT_IMAGE_CACHE_FILE_NAME);
	    try {
	        File[] fileSet = cacheDir.listFiles();
	        for (int i = 0; i < fileSet.length; i++) {
	            File file = fileSet[i];
	            // Each cached file is sent under its own name with ".jpg" added, so "abc" is sent
	            // as "abc.jpg"; no extra form fields are sent.
	            files.put(file.getName()+".jpg", file);
	        }
	        Map<String, String> imageData = new HashMap<String, String>();
	        String result  = FileUtil.upload(url, imageData, files);

	        // Only the exact result "success" deletes the files. They are deleted first because
	        // File.delete cannot remove a directory that still has entries.
	        if ("success".equals(result)) {
	            for (File file : fileSet) {
	                file.delete();
	            }
	            cacheDir.delete();
	        }
	    } catch (IOException e) {
	    	// On an IOException the directory delete is still attempted, but it succeeds only if
	    	// the directory is already empty.
	    	cacheDir.delete();
	        e.printStackTrace();
	    }
	}
}
