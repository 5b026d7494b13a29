/*
 * Returns the lowercase hex MD5 of the string's UTF-8 bytes through Commons Codec.
 */
package nin.utils.security;

import org.apache.commons.codec.digest.DigestUtils;

/**
 * 接口签名: UTF-8编码的MD5摘要, 小写十六进制
 */
public class NewMD5Security {

	public String sign(String s) {
		return DigestUtils.md5Hex(s);
	}
}
