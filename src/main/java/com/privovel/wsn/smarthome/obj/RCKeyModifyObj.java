/*
 * Pairs an rcId string with a key name; RCKeyObj carries fields of the same names.
 */
package com.privovel.wsn.smarthome.obj;

public class RCKeyModifyObj {

	private String rcId;

	private String keyName;

	public String getRcId() {
		return rcId;
	}

	public void setRcId(String rcId) {
		this.rcId = rcId;
	}

	public String getKeyName() {
		return keyName;
	}

	public void setKeyName(String keyName) {
		this.keyName = keyName;
	}

}
