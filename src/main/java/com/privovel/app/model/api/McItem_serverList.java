/*
 * Parses a message center list reply: a success flag, a message string and a list of McItem_server
 * entries.
 */
package com.privovel.app.model.api;

import java.util.List;

/**
 * 消息中心列表
 */
public class McItem_serverList {
	/**
	 * Primitive, so a reply without success reads as false.
	 */
	private boolean success;
	private String msg;
	private List<McItem_server> list;

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public List<McItem_server> getList() {
		return list;
	}

	public void setList(List<McItem_server> list) {
		this.list = list;
	}
}
