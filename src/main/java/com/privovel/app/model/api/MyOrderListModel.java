/*
 * Wraps one set of order list results: the orders, a total count, a message and two success flags,
 * each stored as given.
 */
package com.privovel.app.model.api;

import java.util.List;

public class MyOrderListModel {
	
	String message;
	List<MyOrderListItemModel> result;
	/**
	 * Stored apart from result and not derived from its size; nothing here ties the two together.
	 */
	int totalcount;
	boolean isloadsuccess;
	boolean success;
	public String getMessage() {
		return message;
	}
	public void setMessage(String message) {
		this.message = message;
	}
	public List<MyOrderListItemModel> getResult() {
		return result;
	}
	public void setResult(List<MyOrderListItemModel> result) {
		this.result = result;
	}
	public int getTotalcount() {
		return totalcount;
	}
	public void setTotalcount(int totalcount) {
		this.totalcount = totalcount;
	}
	public boolean isIsloadsuccess() {
		return isloadsuccess;
	}
	public void setIsloadsuccess(boolean isloadsuccess) {
		this.isloadsuccess = isloadsuccess;
	}
	public boolean isSuccess() {
		return success;
	}
	public void setSuccess(boolean success) {
		this.success = success;
	}
}
