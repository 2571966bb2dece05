/*
 * Prepares payment parameters for signing: it drops empty and signature entries, joins the rest in
 * key order, and hashes text with MD5.
 */
package com.privovel.gitompay.util;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 支付参数签名工具
 */
public class PayParameterCore {

	/** 除去空值和签名参数（sign、sign_type） */
	public static Map<String, String> paraFilter(Map<String, String> sArray) {
		// Returns a new map and leaves the input untouched. The sign match ignores case, so a SIGN
		// key is dropped too.
		Map<String, String> result = new HashMap<String, String>();
		for (String key : sArray.keySet()) {
			String value = sArray.get(key);
			if (value == null || value.equals("") || key.equalsIgnoreCase("sign")
					|| key.equalsIgnoreCase("sign_type")) {
				continue;
			}
			result.put(key, value);
		}
		return result;
	}

	/** 按参数名排序，拼成 key=value&key=value */
	public static String createLinkString(Map<String, String> params) {
		List<String> keys = new ArrayList<String>(params.keySet());
		// Natural String order is case-sensitive, so uppercase sorts first: {b=2, A=3, a=1} gives
		// A=3&a=1&b=2. Values are joined unencoded.
		Collections.sort(keys);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < keys.size(); i++) {
			if (i > 0) {
				sb.append('&');
			}
			sb.append(keys.get(i)).append('=').append(params.get(keys.get(i)));
		}
		return sb.toString();
	}

	/** UTF-8 的 MD5，小写十六进制 */
	public static String md5(String text) throws Exception {
		byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
		StringBuilder sb = new StringBuilder();
		for (byte b : digest) {
			// Masking to 0..255 gives two hex digits per byte (-1 becomes ff), so the result is
			// always 32 characters.
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}
}
