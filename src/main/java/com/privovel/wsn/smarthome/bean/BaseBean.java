/*
 * Common reply fields: two separate flags, result and success, both false until set, plus note and
 * cause texts. The flags are stored independently, and neither setter changes the other.
 */
package com.privovel.wsn.smarthome.bean;

public class BaseBean {

	private boolean result;

	private boolean success;

	private String note;

	private String cause;

	public boolean getResult() {
		return result;
	}

	public void setResult(boolean result) {
		this.result = result;
	}

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public String getCause() {
		return cause;
	}

	public void setCause(String cause) {
		this.cause = cause;
	}

}
