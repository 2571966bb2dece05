/*
 * Pairs a search code with a timeout int; the class fixes no unit for the timeout and does not
 * check its value.
 */
package com.privovel.wsn.smarthome.obj;

public class BaseDeviceSearch {

	private String searchCode;

	private int timeout;

	public String getSearchCode() {
		return searchCode;
	}

	public void setSearchCode(String searchCode) {
		this.searchCode = searchCode;
	}

	public int getTimeout() {
		return timeout;
	}

	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

}
