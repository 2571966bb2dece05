/*
 * Stores and reads the current account's fan groups and their members through the app-wide
 * database object, using one shared instance. Each query builds its WHERE clause by concatenating
 * text, and every value is first made a quoted, escaped SQL literal by sqlValue. Groups are found
 * by group_id. Listing returns only rows whose creater equals the current user's id. Members are
 * linked to a group only through the same group_id column, so deleting a group also deletes its
 * members.
 */
package com.privovel.app.model.help;

import android.database.DatabaseUtils;

import com.privovel.app.PrivovelApp;
import com.privovel.app.model.GroupMemberBean;
import com.privovel.app.model.GroupModle;
import com.privovel.app.util.AccountUtil;

import java.util.List;

/**
 * 粉丝群组及成员（当前账号建的群组）
 */
public class GroupDb {
	private static GroupDb instance;

	/**
	 * Synchronized so that two threads calling this for the first time cannot create two
	 * instances.
	 */
	public static synchronized GroupDb getInstance() {
		if (null == instance) {
			instance = new GroupDb();
		}
		return instance;
	}

	/**
	 * String.valueOf turns null into the text "null", which then becomes the string literal 'null'
	 * and not SQL NULL; a value such as O'Neil becomes 'O''Neil'.
	 */
	private static String sqlValue(Object value) {
		return DatabaseUtils.sqlEscapeString(String.valueOf(value));
	}

	public List<GroupModle> getAllGroup() {
		return PrivovelApp.getInstance().getDb().findAllByWhere(GroupModle.class,
				"creater = " + sqlValue(AccountUtil.getUser().getUserId()));
	}

	public GroupModle getGroupById(String group_id) {
		List<GroupModle> l = PrivovelApp.getInstance().getDb().findAllByWhere(GroupModle.class, "group_id = " + sqlValue(group_id));
		// If several rows share the group_id, only the first one returned is used; no match gives
		// null.
		return l.size() > 0 ? l.get(0) : null;
	}

	public void saveGroup(GroupModle group) {
		PrivovelApp.getInstance().getDb().save(group);
	}

	/** 按 group_id 改写 */
	public void updateGroup(GroupModle group) {
		GroupModle old = getGroupById(group.getGroup_id());
		if (old == null) {
			saveGroup(group);
		} else {
			// The stored row's id is copied onto the incoming object so that the update is aimed
			// at that existing row.
			group.setId(old.getId());
			PrivovelApp.getInstance().getDb().update(group);
		}
	}

	/** 删除群组和它的成员 */
	public void deleteGroupByGroupId(String group_id) {
		PrivovelApp.getInstance().getDb().deleteByWhere(GroupModle.class, "group_id = " + sqlValue(group_id));
		// Members are matched by group_id alone, so they are removed even when no group row was
		// found.
		deleteGroupMemberByGroupId(group_id);
	}

	public List<GroupMemberBean> getMembersByGorupid(String group_id) {
		return PrivovelApp.getInstance().getDb().findAllByWhere(GroupMemberBean.class, "group_id = " + sqlValue(group_id));
	}

	public int getMemberCountByGroupid(String group_id) {
		// Counts by loading every member row rather than with a SQL count.
		return getMembersByGorupid(group_id).size();
	}

	public void saveGroupMember(GroupMemberBean member) {
		PrivovelApp.getInstance().getDb().save(member);
	}

	public void deleteGroupMemberByGroupId(String group_id) {
		PrivovelApp.getInstance().getDb().deleteByWhere(GroupMemberBean.class, "group_id = " + sqlValue(group_id));
	}
}
