/*
 * Orders contacts so those with a non-null userId come before those without, treating every other
 * pair as equal.
 */
package com.privovel.app.comparator;

import com.privovel.app.model.ContactBaseBean;

import java.util.Comparator;

/**
 * @描述
 * 	手机联系人写入数据库之后的排序
 * 
 * 	规则===> 有userId的联系人排在前面
 */
public class PhoneUserComparator implements Comparator<ContactBaseBean>{

	@Override
	public int compare(ContactBaseBean source, ContactBaseBean target) {
		// Outcomes: source has an id and target not gives -1, source lacks one and target has one
		// keeps 1, and both or neither give 0.
		int result = 1;
		String sourceUserId = source.getUserId();
		String targetUserId = target.getUserId();
		String sourceTalkId = source.getUserId();
		String targetTalkId = target.getUserId();

		if (sourceUserId != null || targetUserId == null) {
			if (sourceUserId != null && targetUserId == null) {

				result = -1;

			} else if (sourceUserId != null && targetUserId != null) {

				if (sourceTalkId != null || targetTalkId == null) {
					result = sourceTalkId != null && targetTalkId == null ? -1 : 0;
				}

			} else {

				result = 0;
			}
		}
		return result;
	}

}
