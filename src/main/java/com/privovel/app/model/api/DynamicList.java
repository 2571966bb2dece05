/*
 * Parses a company news reply: a success flag, a message string and a list of DynamicListItem.
 */
package com.privovel.app.model.api;

import java.util.List;

/**
 * 公司动态列表
 */
public class DynamicList {
	private boolean success;
	private String msg;
	/**
	 * Null when the reply has no list, whatever success says.
	 */
	private List<DynamicListItem> list;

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

	public List<DynamicListItem> getList() {
		return list;
	}

	public void setList(List<DynamicListItem> list) {
		this.list = list;
	}
}
