/*
 * Describes a gateway edit on one home: the editGateway string, the target home id, the gateway's
 * IEEE string, its current and new names, and the outcome in result and message; it extends
 * BaseUserInfo.
 */
package com.privovel.wsn.smarthome.obj;

public class BaseGatewayEdit extends BaseUserInfo {

	private String editGateway;

	/**
	 * An int that reads 0 until set, so a 0 cannot be told apart from a missing home id.
	 */
	private int operationHomeId;

	/**
	 * Stored as given; no format or length check happens here.
	 */
	private String gatewayIEEE;

	private String gatewayName;

	private String gatewayNewName;

	private boolean result;

	private String message;

	public String getEditGateway() {
		return editGateway;
	}

	public void setEditGateway(String editGateway) {
		this.editGateway = editGateway;
	}

	public int getOperationHomeId() {
		return operationHomeId;
	}

	public void setOperationHomeId(int operationHomeId) {
		this.operationHomeId = operationHomeId;
	}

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

	public String getGatewayNewName() {
		return gatewayNewName;
	}

	public void setGatewayNewName(String gatewayNewName) {
		this.gatewayNewName = gatewayNewName;
	}

	public boolean isResult() {
		return result;
	}

	public void setResult(boolean result) {
		this.result = result;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

}
