/*
 * Identifies one device of a user by gateway IEEE address and device id, with only getters and
 * setters.
 */
package com.privovel.wsn.smarthome.obj;

public class UserDeviceObj {
	
	public String getGatewayIEEE() {
		return gatewayIEEE;
	}
	public void setGatewayIEEE(String gatewayIEEE) {
		this.gatewayIEEE = gatewayIEEE;
	}
	public int getDeviceId() {
		return deviceId;
	}
	public void setDeviceId(int deviceId) {
		this.deviceId = deviceId;
	}
	private String gatewayIEEE;//网关IEEE
	private int    deviceId;//设备id

}
