/*
 * Holds a username, a new remark text and an enable flag, carried together as one request.
 */
package com.privovel.wsn.smarthome.bean;

public class RenameRemarBean {

	private String username;

	private String renameRemark;

	/**
	 * Reads false until setEnable is called.
	 */
	private boolean enable;

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getRenameRemark() {
		return renameRemark;
	}

	public void setRenameRemark(String renameRemark) {
		this.renameRemark = renameRemark;
	}

	public boolean isEnable() {
		return enable;
	}

	public void setEnable(boolean enable) {
		this.enable = enable;
	}

}
