/*
 * Splits a comma-separated tag string from the page and passes the resulting list to PushClient to
 * add or remove tags. "a, b" becomes ["a", " b"], with spaces kept.
 */
package nin.utils;

import java.util.Arrays;

import nin.common.MyApplication;
import push.PushClient;

/**
 * 推送: 本设备的标签(页面给逗号分隔的字符串)
 */
public class PushMessageReceiverUtil {

	public static void setTags(String tags) {
		PushClient.setTags(MyApplication.me(), Arrays.asList(tags.split(",")));
	}

	public static void delTags(String tags) {
		PushClient.delTags(MyApplication.me(), Arrays.asList(tags.split(",")));
	}
}
