/*
 * Pairs a device id with an int sort index; neither value is checked, and both default to 0.
 */
package com.privovel.wsn.smarthome.obj;

public class DeviceSortObj {

	private int deviceId;

	private int sortIndex;

	public int getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(int deviceId) {
		this.deviceId = deviceId;
	}

	public int getSortIndex() {
		return sortIndex;
	}

	public void setSortIndex(int sortIndex) {
		this.sortIndex = sortIndex;
	}

}
