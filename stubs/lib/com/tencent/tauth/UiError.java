package com.tencent.tauth;

/**
 * Stand-in for the QQ SDK (a sign-in and share service): an error reported to an IUiListener.
 */
public class UiError {

	public int errorCode;
	public String errorMessage;
	public String errorDetail;

	public UiError(int errorCode, String errorMessage, String errorDetail) {
		this.errorCode = errorCode;
		this.errorMessage = errorMessage;
		this.errorDetail = errorDetail;
	}
}
