/*
 * Strips HTML to plain text with regular expressions: first script and style blocks with their
 * content, then every remaining tag, then surrounding whitespace.
 */
package com.privovel.app.util;

/**
 * HTML 文本处理
 */
public class HtmlUtil {

	/** 去掉 script、style 块和所有标签，留下文字 */
	public static String delHTMLTag(String htmlStr) {
		if (htmlStr == null) {
			return null;
		}
		String s = htmlStr.replaceAll("(?is)<script[^>]*?>.*?</script>", "");
		s = s.replaceAll("(?is)<style[^>]*?>.*?</style>", "");
		s = s.replaceAll("(?s)<[^>]+>", "");
		return s.trim();
	}
}
