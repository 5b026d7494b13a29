/*
 * Posts a JSON string as a UTF-8 body through FileUtil.post and returns the response text; any
 * failure returns the string "fail" rather than throwing.
 */
package nin.utils;

/**
 * 考试结果上传
 */
public final class ExamUtil {

	/**
	 * POST json到url
	 * @return 服务器的回答, 异常时为"fail"
	 */
	public static String submitExamExt(String json, String url) {
		try {
			return FileUtil.post(url, "application/json; charset=UTF-8", json.getBytes("UTF-8"));
		} catch (Exception e) {
			e.printStackTrace();
			return "fail";
		}
	}
}
