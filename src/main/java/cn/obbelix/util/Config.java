package cn.obbelix.util;

/**
 * 应用的服务器地址及更新设置
 */
public final class Config {

	// 图片上传地址(本机的服务器)
	public static String IMAGE_UPLOAD_SERVER_PATH = "http://localhost:8080/upload";

	// 第三方服务器地址, 启动时从e_remote表读取
	public static String DB_DOWN_THIRD_SERVER = "http://localhost:8080";

	// 新版本安装包的下载地址
	public static String DOWN_SERVER_PATH = null;

	// 服务器上的版本名
	public static String SERVER_VERSION_NAME = "";

	// 安装包下载到的SD卡目录
	public static final String DOWN_LOAD_DIR = "myexample/download";
}
