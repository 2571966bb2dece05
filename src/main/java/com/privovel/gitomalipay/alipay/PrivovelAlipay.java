/*
 * Builds an Alipay order string from the config and the order values, and runs the SDK's blocking
 * PayTask.pay on a new thread. It then posts the parsed resultStatus back to the main thread as
 * exactly one PayResultCallback call.
 */
package com.privovel.gitomalipay.alipay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.alipay.sdk.app.PayTask;
import com.privovel.gitompay.PayResultCallback;

/**
 * 支付宝支付：拼订单信息交给支付宝 SDK，按返回的 resultStatus 回调
 * （9000 成功，8000 确认中，6001 取消，其余失败）
 */
public class PrivovelAlipay {
	private Activity activity;
	private PayResultCallback callback;
	private AlipayConfig config;
	private Handler handler = new Handler(Looper.getMainLooper());

	public PrivovelAlipay(Activity activity, PayResultCallback callback, AlipayConfig config) {
		this.activity = activity;
		this.callback = callback;
		this.config = config;
	}

	public void aliPay(String outTradeNo, String subject, String body, String price, String notifyUrl) {
		// Each value goes in as given between double quotes; string concatenation turns a null
		// value into the text null.
		final String orderInfo = "partner=\"" + config.getPARTNER() + "\"&seller_id=\"" + config.getDEFAULT_SELLER()
				+ "\"&out_trade_no=\"" + outTradeNo + "\"&subject=\"" + subject + "\"&body=\"" + body
				+ "\"&total_fee=\"" + price + "\"&notify_url=\"" + notifyUrl
				+ "\"&service=\"mobile.securitypay.pay\"&payment_type=\"1\"&_input_charset=\"utf-8\"";
		new Thread() {
			public void run() {
				// pay blocks until the payment flow ends, so it runs on this worker thread rather
				// than the main thread.
				final String result = new PayTask(activity).pay(orderInfo, true);
				handler.post(new Runnable() {
					public void run() {
						String status = getValue(result, "resultStatus");
						String memo = getValue(result, "memo");
						if ("9000".equals(status)) {
							callback.success(memo);
						} else if ("8000".equals(status)) {
							callback.waitSurePay(memo);
						} else if ("6001".equals(status)) {
							callback.cancel(memo);
						} else {
							callback.fail(memo);
						}
					}
				});
			}
		}.start();
	}

	/** 从 key={value};key={value} 中取值 */
	private static String getValue(String result, String key) {
		int i = result.indexOf(key + "={");
		if (i < 0) {
			return "";
		}
		// Skips the key and the two characters ={. For resultStatus={9000};memo={ok}, start is 14
		// and the value is 9000. A missing key gives an empty string, which aliPay treats as a
		// failure.
		int start = i + key.length() + 2;
		int end = result.indexOf("}", start);
		return end < 0 ? result.substring(start) : result.substring(start, end);
	}
}
