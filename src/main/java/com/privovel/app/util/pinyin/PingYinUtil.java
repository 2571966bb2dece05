/*
 * Turns Chinese text into toneless lowercase pinyin through pinyin4j for contact sorting and
 * letter indexes, plus a plain ASCII letter test.
 */
package com.privovel.app.util.pinyin;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 汉字转拼音（联系人排序和字母索引用），用 pinyin4j
 */
public class PingYinUtil {

	/** 汉字换成不带声调的拼音，全部小写（字母索引按小写排序） */
	public static String getPingYin(String inputString) {
		HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		StringBuilder sb = new StringBuilder();
		for (char c : inputString.toCharArray()) {
			String[] py = null;
			try {
				py = PinyinHelper.toHanyuPinyinStringArray(c, format);
			} catch (BadHanyuPinyinOutputFormatCombination e) {
			}
			if (py != null && py.length > 0) {
				// A character with several readings uses only its first; one with no reading
				// (digits, Latin letters, symbols) is kept in lowercase, so "张A1" gives "zhanga1".
				sb.append(py[0]);
			} else {
				sb.append(Character.toLowerCase(c));
			}
		}
		return sb.toString();
	}

	/** 是否英文字母 */
	public static boolean isABC(char c) {
		// Only ASCII letters count; full-width letters return false.
		return (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z');
	}
}
