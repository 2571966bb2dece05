/*
 * Holds one search response: a success flag, a message and a list of GlobalSearchSQZQModle
 * results. It is Serializable, so instances can be written with Java serialization.
 */
package com.privovel.app.model.search;

import java.io.Serializable;
import java.util.List;

public class GlobalSearchNearSQBean implements Serializable {

	private String msg;
	private boolean success;
	private List<GlobalSearchSQZQModle> list;

	public List<GlobalSearchSQZQModle> getList() {
		return list;
	}

	public void setList(List<GlobalSearchSQZQModle> list) {
		this.list = list;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

}
