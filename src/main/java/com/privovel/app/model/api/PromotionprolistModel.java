/*
 * Holds only the title of one promotion product.
 */
package com.privovel.app.model.api;

/**
 * 优惠商品
 */
public class PromotionprolistModel {
	private String title;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
