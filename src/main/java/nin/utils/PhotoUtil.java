/*
 * Saves a bitmap as a JPEG in the selectImageCache folder under the app's files directory and
 * records its path in two static fields that other code reads afterwards. Uploads an image file,
 * with a mark form field, through FileUtil.upload.
 */
package nin.utils;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;

import nin.common.MyApplication;

/**
 * 选中图片的缓存与上传
 */
public final class PhotoUtil {

	public static String IMAGE_UPLOAD_SERVER_PATH;// 图片上传地址, 启动时设置
	public static String imageUploadPath;// 最近保存的图片
	public static boolean isImageUpload;
	public static String UPLOAD_LOCAL_SMALL_ADDRESS;// 小图的本地地址
	public static final String SELECT_IMAGE_CACHE_FILE_NAME = "/selectImageCache";// 应用目录下的缓存文件夹

	/** 图片以JPEG存入缓存文件夹, 记下路径 */
	public static void bitmapToFile(Bitmap bm, String name) {
		// SELECT_IMAGE_CACHE_FILE_NAME starts with '/', so plain string concatenation forms a
		// valid path.
		File dir = new File(MyApplication.me().getFilesDir() + SELECT_IMAGE_CACHE_FILE_NAME);
		dir.mkdirs();
		File f = new File(dir, name);
		try (FileOutputStream out = new FileOutputStream(f)) {
			// 100 is the highest JPEG quality. The path fields change only when no IOException
			// occurred.
			bm.compress(Bitmap.CompressFormat.JPEG, 100, out);
			imageUploadPath = UPLOAD_LOCAL_SMALL_ADDRESS = f.getPath();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 上传图片, mark作为表单字段一起发送
	 * @return 服务器的回答
	 */
	public static String uploadPhoto(String path, String serverUrl, Boolean mark) throws IOException {
		File f = new File(path);
		// ".jpg" is appended to the part name, so a file named a.jpg is sent as "a.jpg.jpg".
		return FileUtil.upload(serverUrl, Collections.singletonMap("mark", String.valueOf(mark)), Collections.singletonMap(f.getName() + ".jpg", f));
	}
}
