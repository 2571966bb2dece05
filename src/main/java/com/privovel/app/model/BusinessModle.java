/*
 * Data holder for a shop list entry: name, address, logo, coordinates, two description strings,
 * wholeFB and a list of Promotion, each with a plain getter and setter.
 */
package com.privovel.app.model;

import com.privovel.app.model.api.Promotion;
import java.util.List;

/**
 * 附近商家（列表项）
 */
public class BusinessModle {
	private String shopname;
	private String shopaddr;
	private String logopic;
	/**
	 * Latitude and longitude are kept as strings here, unlike the doubles in BusinessModel_near,
	 * so they must be parsed before any numeric use.
	 */
	private String lat;
	private String lng;
	private String desc1;
	private String desc2;
	private String wholeFB;
	/**
	 * Null until set; the getter returns the stored list itself, not a copy.
	 */
	private List<Promotion> site_promotion;

	public String getShopname() {
		return shopname;
	}

	public void setShopname(String shopname) {
		this.shopname = shopname;
	}

	public String getShopaddr() {
		return shopaddr;
	}

	public void setShopaddr(String shopaddr) {
		this.shopaddr = shopaddr;
	}

	public String getLogopic() {
		return logopic;
	}

	public void setLogopic(String logopic) {
		this.logopic = logopic;
	}

	public String getLat() {
		return lat;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}

	public String getLng() {
		return lng;
	}

	public void setLng(String lng) {
		this.lng = lng;
	}

	public String getDesc1() {
		return desc1;
	}

	public void setDesc1(String desc1) {
		this.desc1 = desc1;
	}

	public String getDesc2() {
		return desc2;
	}

	public void setDesc2(String desc2) {
		this.desc2 = desc2;
	}

	public String getWholeFB() {
		return wholeFB;
	}

	public void setWholeFB(String wholeFB) {
		this.wholeFB = wholeFB;
	}

	public List<Promotion> getSite_promotion() {
		return site_promotion;
	}

	public void setSite_promotion(List<Promotion> site_promotion) {
		this.site_promotion = site_promotion;
	}
}
