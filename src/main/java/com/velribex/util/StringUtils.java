/*
 * Null, empty and whitespace-only strings such as "  " all count as empty.
 */
package com.velribex.util;

public class StringUtils {

	public static boolean isEmpty(String str) {
		return str == null || str.trim().length() == 0;
	}
}
