package com.privovel.gitompay;

/**
 * 第三方支付结果回调
 */
public interface PayResultCallback {
	/** 支付成功 */
	void success(String message);

	/** 支付结果确认中 */
	void waitSurePay(String message);

	/** 支付失败 */
	void fail(String message);

	/** 用户取消 */
	void cancel(String message);
}
