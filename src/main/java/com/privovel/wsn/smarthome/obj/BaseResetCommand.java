/*
 * Pairs a reset code string with a device id; it does not extend BaseUserInfo, so it carries no
 * home or user fields.
 */
package com.privovel.wsn.smarthome.obj;

public class BaseResetCommand {

	private String resetCode;

	private int deviceId;

	public String getResetCode() {
		return resetCode;
	}

	public void setResetCode(String resetCode) {
		this.resetCode = resetCode;
	}

	public int getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(int deviceId) {
		this.deviceId = deviceId;
	}

}
