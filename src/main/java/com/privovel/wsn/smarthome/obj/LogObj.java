/*
 * Holds one log entry: content text, a creation Date and a system device string. The Date is
 * stored by reference, so changing it later alters this entry.
 */
package com.privovel.wsn.smarthome.obj;

import java.util.Date;

public class LogObj {

	private String content;

	private Date createDate;

	private String sysDevice;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public Date getCreateDate() {
		return createDate;
	}

	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
	}

	public String getSysDevice() {
		return sysDevice;
	}

	public void setSysDevice(String sysDevice) {
		this.sysDevice = sysDevice;
	}

}
