/*
 * Single shared handler that prints an exception's stack trace and posts it through LogerUtil with
 * a client-exception prefix and the exception message.
 */
package com.privovel.wsn.smarthome.app;

import com.privovel.app.util.LogerUtil;

/**
 * 客户端异常的统一处理：打印并上报错误报告
 */
public class AppException {

	private static final AppException instance = new AppException();

	public static AppException getInstance() {
		return instance;
	}

	/**
	 * @param ex 异常
	 * @param isExit 是否退出
	 */
	public void handleException(Exception ex, boolean isExit) {
		ex.printStackTrace();
		LogerUtil.post(ex, "【家居客户端异常】" + ex.getMessage());
	}
}
