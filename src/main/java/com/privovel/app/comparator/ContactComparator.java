/*
 * Orders contacts by their pinyin string, putting entries whose first pinyin character passes
 * PingYinUtil.isABC before all others and comparing plain strings within each group.
 */
package com.privovel.app.comparator;

import com.privovel.app.model.ContactBaseBean;
import com.privovel.app.util.pinyin.PingYinUtil;

import java.util.Comparator;

/**
 * @描述 按照拼音排序，字母开头的排在前面
 */
public class ContactComparator implements Comparator<ContactBaseBean> {

	@Override
	public int compare(ContactBaseBean source, ContactBaseBean target) {
		String sourcePinyin = source.getPinyin();
		String targetPinyin = target.getPinyin();
		boolean isABCSource = PingYinUtil.isABC(sourcePinyin.charAt(0));
		boolean isABCTarget = PingYinUtil.isABC(targetPinyin.charAt(0));
		// Both in the group or both outside it fall back to String.compareTo; a mixed pair puts
		// the passing entry first.
		return isABCSource && isABCTarget ? sourcePinyin
				.compareTo(targetPinyin) : isABCSource && !isABCTarget ? -1
				: !isABCSource && isABCTarget ? 1 : sourcePinyin
						.compareTo(targetPinyin);
	}

}
