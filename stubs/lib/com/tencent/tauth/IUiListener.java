package com.tencent.tauth;

/**
 * Stand-in for the QQ SDK (a sign-in and share service): receives the outcome of a share.
 */
public interface IUiListener {

	void onComplete(Object response);

	void onError(UiError error);

	void onCancel();
}
