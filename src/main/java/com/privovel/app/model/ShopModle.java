/*
 * Stores a shop's id, name and logo as a row of shop_info.
 */
package com.privovel.app.model;

import net.tsz.afinal.annotation.sqlite.Table;

/**
 * 店铺名称和 logo
 */
@Table(name = "shop_info")
public class ShopModle {
	private int id;
	private String shop_id;
	private String shop_name;
	private String logo;

	/**
	 * Needed so the ORM can create instances when it reads rows.
	 */
	public ShopModle() {
	}

	/**
	 * Sets the three shop fields and leaves the row id at 0.
	 */
	public ShopModle(String shop_id, String shop_name, String logo) {
		this.shop_id = shop_id;
		this.shop_name = shop_name;
		this.logo = logo;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getShop_id() {
		return shop_id;
	}

	public void setShop_id(String shop_id) {
		this.shop_id = shop_id;
	}

	public String getShop_name() {
		return shop_name;
	}

	public void setShop_name(String shop_name) {
		this.shop_name = shop_name;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}
}
