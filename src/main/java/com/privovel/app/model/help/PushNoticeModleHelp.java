/*
 * Reads and clears the notice on/off settings the user changed, stored per account number in
 * custom_id. A setting with no stored row counts as on.
 */
package com.privovel.app.model.help;

import android.database.DatabaseUtils;

import com.privovel.app.PrivovelApp;
import com.privovel.app.model.PushNoticeModle;
import com.privovel.app.util.AccountUtil;

import java.util.List;

/**
 * 功能：用户修改的消息设置<br>
 */

public class PushNoticeModleHelp {
	private static PushNoticeModleHelp db;
	public static synchronized PushNoticeModleHelp getInstance() {
		if (null == db) {
			db = new PushNoticeModleHelp();
		}
		return db;
	}

	private static String sqlValue(Object value) {
		return DatabaseUtils.sqlEscapeString(String.valueOf(value));
	}
	
	/**
	 *清空消息设置表里所有数据
	 */
	public void deletePushNoticeType() {
		// Deletes the rows of every account, not only those of the current one.
		PrivovelApp.getInstance().getDb().deleteAll(PushNoticeModle.class);
	}
	/**
	 *获取当前用户的所有消息设置
	 */
	public List<PushNoticeModle> getAllPushNoticeModle() {
		return PrivovelApp.getInstance().getDb()
				.findAllByWhere(PushNoticeModle.class, "custom_id = "+ sqlValue(AccountUtil.getUser().getNumber()));
	}

	/**
	 *按名称获取开关状态，没有设置时默认打开
	 */
	public boolean getOnOffByName(String str) {
		List<PushNoticeModle> findAll = PrivovelApp
				.getInstance()
				.getDb()
				.findAllByWhere(
						PushNoticeModle.class,
						"name = "
								+ sqlValue(str)
								+" and custom_id = "+sqlValue(AccountUtil.getUser().getNumber()));
		// With no stored setting the notice counts as on; with several matches, the first row
		// decides.
		if (findAll.size() == 0) {
			return true;
		}
		return findAll.get(0).isCheck();
	}
}
