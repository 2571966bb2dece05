/*
 * Describes one device entry in a battery list: an id, a name and an int battery value, each with
 * plain accessors and no range check.
 */
package com.privovel.wsn.smarthome.obj;

public class DeviceBatteryObj {

	private int deviceId;

	private String name;

	private int batteryDue;

	public int getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(int deviceId) {
		this.deviceId = deviceId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getBatteryDue() {
		return batteryDue;
	}

	public void setBatteryDue(int batteryDue) {
		this.batteryDue = batteryDue;
	}

}
