/*
 * One SKU entry as parsed from a cart item's skuJson: an id compared with the chosen SKU id, plus
 * price and member price held as strings.
 */
package com.privovel.app.model.product;

/**
 * 商品规格（价格、会员价）
 */
public class ProductSKUModle {
	private String id;
	private String price;
	private String vprice;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getVprice() {
		return vprice;
	}

	public void setVprice(String vprice) {
		this.vprice = vprice;
	}
}
