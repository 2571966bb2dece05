/*
 * Holds the Alipay partner id and default seller id that PrivovelAlipay copies into every order
 * string.
 */
package com.privovel.gitomalipay.alipay;

public class AlipayConfig {
	private String PARTNER;
	private String DEFAULT_SELLER;

	public String getPARTNER() {
		return PARTNER;
	}

	public void setPARTNER(String PARTNER) {
		this.PARTNER = PARTNER;
	}

	public String getDEFAULT_SELLER() {
		return DEFAULT_SELLER;
	}

	public void setDEFAULT_SELLER(String DEFAULT_SELLER) {
		this.DEFAULT_SELLER = DEFAULT_SELLER;
	}

}
