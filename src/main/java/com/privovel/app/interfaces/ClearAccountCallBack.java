/*
 * Callback with a single method, doAfterClear, that takes no arguments and returns nothing.
 */
package com.privovel.app.interfaces;

/**
 * 清除账号后的回调
 */
public interface ClearAccountCallBack {
	void doAfterClear();
}
