package com.privovel.print.util;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/**
 * 打印排版用的字符串工具。宽度按 GBK 字节计：打印机上一个汉字占两个英文字符的位置。
 */
public class StringUtils {

	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	/**
	 * Printed width of the text: its length in GBK bytes.
	 */
	private static int width(String str) {
		try {
			return str.getBytes("GBK").length;
		} catch (UnsupportedEncodingException e) {
			return str.length();
		}
	}

	private static String spaces(int count) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < count; i++) {
			sb.append(" ");
		}
		return sb.toString();
	}

	/**
	 * Left-aligns the text in a column len wide. Text wider than the column is kept whole; with
	 * overLen "1" it then breaks the line and pads the next one to len, so the following columns
	 * keep their place; with "0" (or none) the following columns are pushed right.
	 */
	public static String rightPadSpaces(String str, int len, String overLen) {
		int width = width(str);
		if (width <= len) {
			return str + spaces(len - width);
		}
		if ("1".equals(overLen)) {
			return str + "\n" + spaces(len);
		}
		return str;
	}

	/**
	 * Right-aligns the text in a column len wide; wider text is kept whole.
	 */
	public static String leftPadSpaces(String str, int len) {
		int width = width(str);
		if (width >= len) {
			return str;
		}
		return spaces(len - width) + str;
	}

	/**
	 * Centres the text in a column len wide; an odd space goes to the right. Wider text is kept
	 * whole.
	 */
	public static String center(String str, int len) {
		int width = width(str);
		if (width >= len) {
			return str;
		}
		int left = (len - width) / 2;
		return spaces(left) + str + spaces(len - width - left);
	}

	/**
	 * Splits the text into pieces of at most maxWidth GBK bytes, never inside a character.
	 */
	public static List<String> splitList(String str, int maxWidth) {
		List<String> list = new ArrayList<String>();
		StringBuilder piece = new StringBuilder();
		int pieceWidth = 0;
		for (int i = 0; i < str.length(); i++) {
			String ch = str.substring(i, i + 1);
			int chWidth = width(ch);
			if (pieceWidth + chWidth > maxWidth && piece.length() > 0) {
				list.add(piece.toString());
				piece.setLength(0);
				pieceWidth = 0;
			}
			piece.append(ch);
			pieceWidth += chWidth;
		}
		if (piece.length() > 0) {
			list.add(piece.toString());
		}
		return list;
	}
}
