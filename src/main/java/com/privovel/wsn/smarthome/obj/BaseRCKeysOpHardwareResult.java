/*
 * Holds a key operation's outcome: a code string, an int result and a code value string; the int
 * reads 0 until set, which cannot be told apart from an explicit 0.
 */
package com.privovel.wsn.smarthome.obj;

public class BaseRCKeysOpHardwareResult {

	private String rcKeysOp;

	private int operationResult;

	private String codeValue;

	public String getRcKeysOp() {
		return rcKeysOp;
	}

	public void setRcKeysOp(String rcKeysOp) {
		this.rcKeysOp = rcKeysOp;
	}

	public int getOperationResult() {
		return operationResult;
	}

	public void setOperationResult(int operationResult) {
		this.operationResult = operationResult;
	}

	public String getCodeValue() {
		return codeValue;
	}

	public void setCodeValue(String codeValue) {
		this.codeValue = codeValue;
	}

}
