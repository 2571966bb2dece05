/*
 * One fingerprint entry: an int entryId, 0 until set, and a remark string, null until set.
 */
package com.privovel.wsn.smarthome.bean;

public class FingerprintItem {

	private int entryId;

	private String remark;

	public int getEntryId() {
		return entryId;
	}

	public void setEntryId(int entryId) {
		this.entryId = entryId;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

}
