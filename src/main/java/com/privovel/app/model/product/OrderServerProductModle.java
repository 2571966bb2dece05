/*
 * A booked service row in the order_server_product table, kept per user and shop with display
 * fields and a subscribe flag; it holds only getters and setters.
 */
package com.privovel.app.model.product;

import net.tsz.afinal.annotation.sqlite.Table;

/**
 * 预约的服务
 */
@Table(name = "order_server_product")
public class OrderServerProductModle {
	/**
	 * Row key field, left at the int default of 0 until set.
	 */
	private int id;
	private String userID;
	private String shopID;
	/**
	 * Service identifier, kept as text.
	 */
	private String bid;
	private String url;
	private String title;
	private String desc;
	private String imgSrc;
	/**
	 * Subscription state, false by default.
	 */
	private boolean subscribe;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getUserID() {
		return userID;
	}

	public void setUserID(String userID) {
		this.userID = userID;
	}

	public String getShopID() {
		return shopID;
	}

	public void setShopID(String shopID) {
		this.shopID = shopID;
	}

	public String getBid() {
		return bid;
	}

	public void setBid(String bid) {
		this.bid = bid;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getImgSrc() {
		return imgSrc;
	}

	public void setImgSrc(String imgSrc) {
		this.imgSrc = imgSrc;
	}

	public boolean isSubscribe() {
		return subscribe;
	}

	public void setSubscribe(boolean subscribe) {
		this.subscribe = subscribe;
	}
}
