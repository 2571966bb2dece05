package com.privovel.gitomalipay.payutils;

/**
 * 支付常量
 */
public class PrivovelPayCostant {
	/** 钱包支付签名用的合作方密钥 */
	public static final String WALLET_PAY_PARTNER = "YOUR_WALLET_PARTNER_KEY";
}
