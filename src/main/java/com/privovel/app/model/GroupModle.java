/*
 * Describes one fan group, with its id, name, description, head image and creater, stored in the
 * group_info table and also turned into JSON.
 */
package com.privovel.app.model;

import com.alibaba.fastjson.annotation.JSONField;
import net.tsz.afinal.annotation.sqlite.Table;

/**
 * 粉丝群组
 */
@Table(name = "group_info")
public class GroupModle {
	private int id;
	private String group_id;
	private String group_name;
	private String group_des;
	private String group_head;
	private String creater;

	/**
	 * Keeps the local row id out of fastjson output, so serialized groups carry only group_id as
	 * their identifier; setId has no such mark, so parsing can still fill id.
	 */
	@JSONField(serialize = false)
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

	public String getGroup_name() {
		return group_name;
	}

	public void setGroup_name(String group_name) {
		this.group_name = group_name;
	}

	public String getGroup_des() {
		return group_des;
	}

	public void setGroup_des(String group_des) {
		this.group_des = group_des;
	}

	public String getGroup_head() {
		return group_head;
	}

	public void setGroup_head(String group_head) {
		this.group_head = group_head;
	}

	public String getCreater() {
		return creater;
	}

	public void setCreater(String creater) {
		this.creater = creater;
	}
}
