/*
 * Lists the payment types, each with a code, a Chinese label and a drawable, and looks them up by
 * code.
 */
package com.privovel.gitompay.enums;

import com.privovel.app.R;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 支付方式：key 为交易卡类型代码，sortOrder 为其图标
 */
public enum TradeCardType {
	ALIPAY("1", "支付宝支付", R.drawable.i6_pay_alipay),
	WXPAY("4", "微信支付", R.drawable.i6_pay_wx),
	WAPPAY("5", "网银支付", R.drawable.i6_pay_wap),
	UPPAY("6", "银联支付", R.drawable.i6_pay_up),
	WALLETPAY("8", "钱包支付", R.drawable.i6_pay_wallet);

	private final String key;
	private final String description;
	private final int sortOrder;

	TradeCardType(String key, String description, int sortOrder) {
		this.key = key;
		this.description = description;
		this.sortOrder = sortOrder;
	}

	public String getDescription() {
		return description;
	}

	public int getSortOrder() {
		return sortOrder;
	}

	/**
	 * Scans the constants in order; an unknown or null key returns null, so callers must check the
	 * result.
	 */
	public static TradeCardType forName(String key) {
		for (TradeCardType t : values()) {
			if (t.key.equals(key)) {
				return t;
			}
		}
		return null;
	}

	public static Map<String, TradeCardType> getValues() {
		// Builds a new LinkedHashMap on each call, which keeps declaration order, so iteration
		// yields codes 1, 4, 5, 6, 8.
		Map<String, TradeCardType> map = new LinkedHashMap<String, TradeCardType>();
		for (TradeCardType t : values()) {
			map.put(t.key, t);
		}
		return map;
	}
}
