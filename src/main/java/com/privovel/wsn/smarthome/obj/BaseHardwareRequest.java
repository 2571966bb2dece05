/*
 * Carries a hardware code, a device id and a free-text note as a mutable bean; both ints read 0
 * and the note null until set.
 */
package com.privovel.wsn.smarthome.obj;

public class BaseHardwareRequest {

	private int hardwareCode;

	private int deviceId;

	private String note;

	public int getHardwareCode() {
		return hardwareCode;
	}

	public void setHardwareCode(int hardwareCode) {
		this.hardwareCode = hardwareCode;
	}

	public int getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(int deviceId) {
		this.deviceId = deviceId;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

}
