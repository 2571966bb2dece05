/*
 * Describes one payment type by card type code, title and image resource id, the same three values
 * a TradeCardType holds.
 */
package com.privovel.gitompay.bean;

public class PayTypeBean {
	private String cardType;
	private String title;
	private int imageID;

	public String getCardType() {
		return cardType;
	}

	public void setCardType(String cardType) {
		this.cardType = cardType;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getImageID() {
		return imageID;
	}

	public void setImageID(int imageID) {
		this.imageID = imageID;
	}

}
