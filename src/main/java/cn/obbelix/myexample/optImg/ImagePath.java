/*
 * Record of one image returned to the page. Gson uses the field names id, uriPath, path and
 * encodedImage as JSON keys, so renaming a field changes what the page receives.
 */
package cn.obbelix.myexample.optImg;

/**
 * 返回页面的图片记录(Gson转成JSON)
 */
public class ImagePath {
	long id;
	String uriPath;
	String path;
	String encodedImage;// Base64

	public ImagePath(long id, String uriPath, String path, String encodedImage) {
		this.id = id;
		this.uriPath = uriPath;
		this.path = path;
		this.encodedImage = encodedImage;
	}
}
