package com.baidu.mapapi.search.geocode;

import java.util.List;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

/**
 * Stand-in for the Baidu search SDK: the address found for a point, with the places around it.
 */
public class ReverseGeoCodeResult extends SearchResult {

	public static class AddressComponent {
		public String city;
		public String district;
	}

	LatLng location;
	String address;
	AddressComponent addressDetail;
	List<PoiInfo> poiList;

	public LatLng getLocation() {
		return location;
	}

	public String getAddress() {
		return address;
	}

	public AddressComponent getAddressDetail() {
		return addressDetail;
	}

	public List<PoiInfo> getPoiList() {
		return poiList;
	}
}
