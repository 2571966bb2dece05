/*
 * Describes one gateway by its IEEE string, name and home id; DeviceObj carries a gatewayIEEE
 * string of the same name, though nothing here links the two.
 */
package com.privovel.wsn.smarthome.obj;

public class GatewayObj {

	private String gatewayIEEE;

	private String gatewayName;

	private int homeId;

	public String getGatewayIEEE() {
		return gatewayIEEE;
	}

	public void setGatewayIEEE(String gatewayIEEE) {
		this.gatewayIEEE = gatewayIEEE;
	}

	public String getGatewayName() {
		return gatewayName;
	}

	public void setGatewayName(String gatewayName) {
		this.gatewayName = gatewayName;
	}

	public int getHomeId() {
		return homeId;
	}

	public void setHomeId(int homeId) {
		this.homeId = homeId;
	}

}
