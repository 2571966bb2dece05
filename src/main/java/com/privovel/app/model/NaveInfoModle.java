/*
 * Holds a navigation target's name, address and coordinates as a Serializable bean.
 */
package com.privovel.app.model;

import java.io.Serializable;

/**
 * 导航目标（名称、地址、坐标）
 */
public class NaveInfoModle implements Serializable {
	private String name;
	private String address;
	/**
	 * Latitude and longitude are kept as strings, so any numeric use needs them parsed first.
	 */
	private String lat;
	private String lng;

	public NaveInfoModle() {
	}

	/**
	 * Arguments run name, address, lat, lng; swapping the last two silently swaps the coordinates.
	 */
	public NaveInfoModle(String name, String address, String lat, String lng) {
		this.name = name;
		this.address = address;
		this.lat = lat;
		this.lng = lng;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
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
}
