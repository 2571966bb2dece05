/*
 * Reply holder with a result flag, a cause text and errorRes, a map from string to string. Each
 * field is false or null until its setter runs.
 */
package com.privovel.wsn.smarthome.bean;

import java.util.Map;

public class AcctBindRetBean {

	private boolean result;

	private String cause;

	private Map<String, String> errorRes;

	public boolean getResult() {
		return result;
	}

	public void setResult(boolean result) {
		this.result = result;
	}

	public String getCause() {
		return cause;
	}

	public void setCause(String cause) {
		this.cause = cause;
	}

	public Map<String, String> getErrorRes() {
		return errorRes;
	}

	public void setErrorRes(Map<String, String> errorRes) {
		this.errorRes = errorRes;
	}

}
