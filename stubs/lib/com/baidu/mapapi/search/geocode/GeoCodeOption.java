package com.baidu.mapapi.search.geocode;

/**
 * Stand-in for the Baidu search SDK: an address to look up, in a city ("" for any).
 */
public class GeoCodeOption {

	String city = "";
	String address;

	public GeoCodeOption city(String city) {
		this.city = city;
		return this;
	}

	public GeoCodeOption address(String address) {
		this.address = address;
		return this;
	}
}
