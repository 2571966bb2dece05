/*
 * Pairs a card type code with a message string, with plain getters and setters.
 */
package com.privovel.gitompay.bean;

public class PaySwitchTipBean {
	private String cardType;
	private String message;

	public String getCardType() {
		return cardType;
	}

	public void setCardType(String cardType) {
		this.cardType = cardType;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

}
