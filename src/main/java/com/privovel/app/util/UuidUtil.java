/*
 * Random UUID with its four hyphens removed, leaving 32 hex characters.
 */
package com.privovel.app.util;

import java.util.UUID;

/**
 * 生成唯一编号（消息 id、文件名等）
 */
public class UuidUtil {

	/** 32 位，不带 "-" */
	public static String getUUID() {
		return UUID.randomUUID().toString().replace("-", "");
	}
}
