/*
 * Holds a shared location as four strings, so the whole object can be passed as a Serializable.
 */
package com.privovel.app.model;

import java.io.Serializable;

/**
 * 分享的位置（名称、经纬度、地址、截图）
 */
public class ShareLocationModle implements Serializable {
	private String name;
	/**
	 * A single string rather than separate latitude and longitude fields.
	 */
	private String location;
	private String address;
	private String url;

	public ShareLocationModle() {
	}

	/**
	 * Argument order is name, location, address, url, unlike NaveInfoModle, which puts address
	 * before its coordinates.
	 */
	public ShareLocationModle(String name, String location, String address, String url) {
		this.name = name;
		this.location = location;
		this.address = address;
		this.url = url;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
