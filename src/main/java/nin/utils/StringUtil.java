/*
 * String checks that treat null and whitespace-only text alike, plus hex encoding of bytes through
 * Apache Commons Codec.
 */
package nin.utils;

import org.apache.commons.codec.binary.Hex;

/**
 * 字符串工具
 */
public final class StringUtil {

	public static boolean isBlank(String s) {
		return s == null || s.trim().length() == 0;
	}

	public static boolean isNotBlank(String s) {
		return !isBlank(s);
	}

	/**
	 * 各字节以两位十六进制依次拼接
	 */
	public static String byteArrayToString(byte[] bytes) {
		// The output is lowercase: bytes {0x0A, 0xFF} give "0aff".
		return Hex.encodeHexString(bytes);
	}
}
