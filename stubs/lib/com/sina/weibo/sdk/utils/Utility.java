package com.sina.weibo.sdk.utils;

import java.util.UUID;

/**
 * Replacement for the Weibo SDK's helper: a fresh unique id.
 */
public class Utility {

	public static String generateGUID() {
		return UUID.randomUUID().toString().replace("-", "");
	}
}
