/*
 * Data holder for a nearby shop with its coordinates as doubles, from which getLatLng builds a map
 * LatLng.
 */
package com.privovel.app.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.baidu.mapapi.model.LatLng;

/**
 * 附近商家
 */
public class BusinessModel_near {
	private String title;
	private String address;
	private String tags;
	private String shopPhoto;
	/**
	 * Both default to 0 until set.
	 */
	private double lat;
	private double lng;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getTags() {
		return tags;
	}

	public void setTags(String tags) {
		this.tags = tags;
	}

	public String getShopPhoto() {
		return shopPhoto;
	}

	public void setShopPhoto(String shopPhoto) {
		this.shopPhoto = shopPhoto;
	}

	public double getLat() {
		return lat;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public double getLng() {
		return lng;
	}

	public void setLng(double lng) {
		this.lng = lng;
	}

	/**
	 * Excluded from JSON output. A new LatLng is built from lat and lng on every call, so it
	 * always reflects the current fields.
	 */
	@JSONField(serialize = false)
	public LatLng getLatLng() {
		return new LatLng(lat, lng);
	}
}
