package com.privovel.gitompay;

import com.privovel.gitompay.bean.PayParameterBean;

/**
 * 支付结果处理（由打开支付对话框的页面实现）
 */
public interface PayResultOperation extends PayResultCallback {
	/** 网银支付（打开网页支付） */
	void wapPay();

	/** 内部钱包支付 */
	void walletPay();

	/** 当面付款 */
	void CODPay(PayParameterBean payParameterBean);
}
