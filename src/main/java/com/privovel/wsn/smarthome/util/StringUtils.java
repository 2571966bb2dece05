/*
 * Small string helpers: a blank check, an empty check and a SHA-1 hex digest.
 */
package com.privovel.wsn.smarthome.util;

import java.security.MessageDigest;

/**
 * 字符串工具
 */
public class StringUtils {

	/**
	 * null、空串或只含空白时为true
	 */
	public static boolean isEmpty(CharSequence str) {
		// Trims first, so a whitespace-only string counts as empty, unlike isBoolean.
		return str == null || str.toString().trim().length() == 0;
	}

	/**
	 * 输入是否为空（null或长度为0）
	 */
	public static boolean isBoolean(String str) {
		return str == null || str.length() == 0;
	}

	/**
	 * 密码摘要：UTF-8字节的SHA-1，小写十六进制
	 */
	public static String hash(String str) {
		try {
			MessageDigest digest = MessageDigest.getInstance("SHA-1");
			byte[] bytes = digest.digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : bytes) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			// Checked errors are rethrown unchecked; a null input also ends here, as a
			// RuntimeException wrapping the NullPointerException.
			throw new RuntimeException(e);
		}
	}
}
