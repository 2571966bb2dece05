/*
 * Names one device action within a scene: a device id, an op code and an op value string, the same
 * three fields DeviceObj carries.
 */
package com.privovel.wsn.smarthome.obj;

public class SceneDevice {

	private int deviceId;

	private int opCode;

	private String opValue;

	public int getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(int deviceId) {
		this.deviceId = deviceId;
	}

	public int getOpCode() {
		return opCode;
	}

	public void setOpCode(int opCode) {
		this.opCode = opCode;
	}

	public String getOpValue() {
		return opValue;
	}

	public void setOpValue(String opValue) {
		this.opValue = opValue;
	}

}
