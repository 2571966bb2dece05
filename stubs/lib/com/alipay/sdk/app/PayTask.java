package com.alipay.sdk.app;

import android.app.Activity;

/**
 * Stand-in for the Alipay payment SDK (a billing service): takes the order string and answers
 * every payment as not paid (resultStatus 4000); it reaches no payment service.
 */
public class PayTask {

	public PayTask(Activity activity) {
	}

	public String pay(String orderInfo, boolean isShowPayLoading) {
		return "resultStatus={4000};memo={支付未完成};result={" + orderInfo + "}";
	}
}
