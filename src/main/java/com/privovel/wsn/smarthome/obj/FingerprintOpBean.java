/*
 * Holds a fingerprintPwd string, an int scramblerLength, an entry id and a remark, each with plain
 * accessors. scramblerLength is stored as given with no check against the length of
 * fingerprintPwd, and the ints default to 0.
 */
package com.privovel.wsn.smarthome.obj;

public class FingerprintOpBean {

	private String fingerprintPwd;

	private int scramblerLength;

	private int entryId;

	private String remark;

	public String getFingerprintPwd() {
		return fingerprintPwd;
	}

	public void setFingerprintPwd(String fingerprintPwd) {
		this.fingerprintPwd = fingerprintPwd;
	}

	public int getScramblerLength() {
		return scramblerLength;
	}

	public void setScramblerLength(int scramblerLength) {
		this.scramblerLength = scramblerLength;
	}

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
