/*
 * Stores one notification switch as a push_notice row: a name, a custom_id and the check flag.
 */
package com.privovel.app.model;

import net.tsz.afinal.annotation.sqlite.Table;

/**
 * 消息通知开关
 */
@Table(name = "push_notice")
public class PushNoticeModle {
	private int id;
	private String name;
	private String custom_id;
	/**
	 * Primitive, so a new switch is false until setCheck is called.
	 */
	private boolean check;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCustom_id() {
		return custom_id;
	}

	public void setCustom_id(String custom_id) {
		this.custom_id = custom_id;
	}

	public boolean isCheck() {
		return check;
	}

	public void setCheck(boolean check) {
		this.check = check;
	}
}
