/*
 * Adds a code string and a list of GatewayObj entries to the inherited home and user fields; each
 * entry names one gateway by its IEEE string and home id.
 */
package com.privovel.wsn.smarthome.obj;

import java.util.List;

public class BaseListGateway extends BaseUserInfo {

	private String listGateway;

	private List<GatewayObj> gateways;

	public String getListGateway() {
		return listGateway;
	}

	public void setListGateway(String listGateway) {
		this.listGateway = listGateway;
	}

	public List<GatewayObj> getGateways() {
		return gateways;
	}

	public void setGateways(List<GatewayObj> gateways) {
		this.gateways = gateways;
	}

}
