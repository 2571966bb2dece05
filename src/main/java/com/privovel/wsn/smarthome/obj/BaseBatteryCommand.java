/*
 * Holds a device id, a batteryDue number and a content string; the two ints read 0 until set, so a
 * 0 may also mean unset.
 */
package com.privovel.wsn.smarthome.obj;

public class BaseBatteryCommand {

	private int deviceId;

	private int batteryDue;

	private String content;

	public int getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(int deviceId) {
		this.deviceId = deviceId;
	}

	public int getBatteryDue() {
		return batteryDue;
	}

	public void setBatteryDue(int batteryDue) {
		this.batteryDue = batteryDue;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

}
