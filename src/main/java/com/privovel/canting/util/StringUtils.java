/*
 * Null-safe emptiness check; a string of only whitespace counts as not empty.
 */
package com.privovel.canting.util;

/**
 * 字符串判断
 */
public class StringUtils {

	/** null 或长度为 0 */
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}
}
