/*
 * Carries the details of one payment between screens: order number, subject and body texts,
 * amount, notify URL, card type, a filter list, the showCOD flag, a platform, and buyer and seller
 * numbers. It is Serializable so it can travel in an Intent or Bundle, and
 * PayResultOperation.CODPay receives it.
 */
package com.privovel.gitompay.bean;

import java.util.List;

import java.io.Serializable;

public class PayParameterBean implements Serializable {
	/**
	 * Kept fixed so serialized copies from an older build still read back while the fields stay
	 * compatible; change it when they do not.
	 */
	private static final long serialVersionUID = 1L;
	private String outTradeNo;
	private String subject;
	private String body;
	private String totalFee;
	private String notifyUrl;
	private String cardType;
	/**
	 * The list assigned here must itself be serializable at runtime, such as an ArrayList, or
	 * writing the bean fails with NotSerializableException.
	 */
	private List<String> payFilter;
	private boolean showCOD;
	private String fromPlatform;
	private String buyUsernumber;
	private String saleUsernumber;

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

	public String getTotalFee() {
		return totalFee;
	}

	public void setTotalFee(String totalFee) {
		this.totalFee = totalFee;
	}

	public String getNotifyUrl() {
		return notifyUrl;
	}

	public void setNotifyUrl(String notifyUrl) {
		this.notifyUrl = notifyUrl;
	}

	public String getCardType() {
		return cardType;
	}

	public void setCardType(String cardType) {
		this.cardType = cardType;
	}

	public List<String> getPayFilter() {
		return payFilter;
	}

	public void setPayFilter(List<String> payFilter) {
		this.payFilter = payFilter;
	}

	public boolean isShowCOD() {
		return showCOD;
	}

	public void setShowCOD(boolean showCOD) {
		this.showCOD = showCOD;
	}

	public String getFromPlatform() {
		return fromPlatform;
	}

	public void setFromPlatform(String fromPlatform) {
		this.fromPlatform = fromPlatform;
	}

	public String getBuyUsernumber() {
		return buyUsernumber;
	}

	public void setBuyUsernumber(String buyUsernumber) {
		this.buyUsernumber = buyUsernumber;
	}

	public String getSaleUsernumber() {
		return saleUsernumber;
	}

	public void setSaleUsernumber(String saleUsernumber) {
		this.saleUsernumber = saleUsernumber;
	}

}
