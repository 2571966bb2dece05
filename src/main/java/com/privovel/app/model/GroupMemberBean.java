/*
 * Links a group_id to a user_id as one row of the group_member table, one row per membership.
 */
package com.privovel.app.model;

import net.tsz.afinal.annotation.sqlite.Table;

/**
 * 群组成员
 */
@Table(name = "group_member")
public class GroupMemberBean {
	private int id;
	private String group_id;
	private String user_id;

	/**
	 * Kept so the ORM can build instances by reflection when it reads rows.
	 */
	public GroupMemberBean() {
	}

	/**
	 * Sets only the two string keys and leaves id at 0.
	 */
	public GroupMemberBean(String group_id, String user_id) {
		this.group_id = group_id;
		this.user_id = user_id;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getGroup_id() {
		return group_id;
	}

	public void setGroup_id(String group_id) {
		this.group_id = group_id;
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}
}
