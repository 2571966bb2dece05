/*
 * Converts between byte arrays and hex strings and reverses byte order; string2byte decodes device
 * opValue strings.
 */
package com.privovel.wsn.smarthome.util;

/**
 * 字节与十六进制字符串的转换（opValue、短地址）
 */
public class StringUtil {

	/**
	 * 字节数组转为十六进制字符串，每字节两位大写，如 {1,0x1a} -> "011A"
	 */
	public static String byteArray2String(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			// Masking with 0xff stops sign extension, so byte -1 prints as FF.
			sb.append(String.format("%02X", b & 0xff));
		}
		return sb.toString();
	}

	/**
	 * 十六进制字符串转为字节数组，"011A" / "01 1A" -> {1,0x1a}（空格只作分隔）；奇数长度时末位单独成一字节
	 */
	public static byte[] string2byte(String hex) {
		// Null decodes to an empty array instead of throwing.
		if (hex == null) {
			return new byte[0];
		}
		hex = hex.replace(" ", "");
		// The size rounds up: "011A2" has 5 digits, so it gives 3 bytes, {0x01, 0x1A, 0x02}, and
		// the last byte comes from one digit.
		byte[] bytes = new byte[(hex.length() + 1) / 2];
		for (int i = 0; i < bytes.length; i++) {
			int end = Math.min(i * 2 + 2, hex.length());
			bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, end), 16);
		}
		return bytes;
	}

	/**
	 * 字节顺序反转（小端地址转大端）
	 */
	public static byte[] reverseByte(byte[] bytes) {
		byte[] result = new byte[bytes.length];
		for (int i = 0; i < bytes.length; i++) {
			result[i] = bytes[bytes.length - 1 - i];
		}
		return result;
	}
}
