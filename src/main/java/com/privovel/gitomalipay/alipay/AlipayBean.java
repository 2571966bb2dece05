/*
 * Holds the values of one Alipay order as plain strings, with getters and setters and no checks;
 * most of them mirror the arguments of PrivovelAlipay.aliPay.
 */
package com.privovel.gitomalipay.alipay;

public class AlipayBean {
	private String outTradeNo;
	private String subject;
	private String body;
	/**
	 * The amount stays a string, so a caller reads back exactly the text that was set; nothing
	 * here parses or rounds it.
	 */
	private String total_fee;
	private String notifyUrl;
	private String beforeNotifyUrl;
	/**
	 * fromPlatform and username match two of PayBeforeAPI.getInfo's parameters, where a null or
	 * empty platform is sent as default.
	 */
	private String fromPlatform;
	private String username;

	public String getOutTradeNo() {
		return outTradeNo;
	}

	public void setOutTradeNo(String outTradeNo) {
		this.outTradeNo = outTradeNo;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public String getTotal_fee() {
		return total_fee;
	}

	public void setTotal_fee(String total_fee) {
		this.total_fee = total_fee;
	}

	public String getNotifyUrl() {
		return notifyUrl;
	}

	public void setNotifyUrl(String notifyUrl) {
		this.notifyUrl = notifyUrl;
	}

	public String getBeforeNotifyUrl() {
		return beforeNotifyUrl;
	}

	public void setBeforeNotifyUrl(String beforeNotifyUrl) {
		this.beforeNotifyUrl = beforeNotifyUrl;
	}

	public String getFromPlatform() {
		return fromPlatform;
	}

	public void setFromPlatform(String fromPlatform) {
		this.fromPlatform = fromPlatform;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

}
