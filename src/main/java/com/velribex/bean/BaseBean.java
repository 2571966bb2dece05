/*
 * Carries a success flag and an error string; success reads false and error null until set.
 */
package com.velribex.bean;

/**
 * Plain answer of the camera server calls.
 */
public class BaseBean {
	private boolean success;
	private String error;

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public String getError() {
		return error;
	}

	public void setError(String error) {
		this.error = error;
	}


}
