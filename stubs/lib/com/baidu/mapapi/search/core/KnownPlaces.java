package com.baidu.mapapi.search.core;

import java.util.ArrayList;
import java.util.List;

import com.baidu.mapapi.model.LatLng;

/**
 * Part of the Baidu search stand-in (not in the SDK): the places the searches know. It starts empty, so every
 * search answers RESULT_NOT_FOUND until a place is added (tests and the start command may add some).
 */
public final class KnownPlaces {

	public static final class Place {
		public final String name, address, city, district;
		public final LatLng location;

		Place(String name, String address, String city, String district, LatLng location) {
			this.name = name;
			this.address = address;
			this.city = city;
			this.district = district;
			this.location = location;
		}

		public PoiInfo toPoiInfo() {
			PoiInfo poi = new PoiInfo();
			poi.name = name;
			poi.address = address;
			poi.city = city;
			poi.location = location;
			return poi;
		}
	}

	private static final List<Place> places = new ArrayList<Place>();

	public static synchronized void add(String name, String address, String city, String district, LatLng location) {
		places.add(new Place(name, address, city, district, location));
	}

	public static synchronized void clear() {
		places.clear();
	}

	public static synchronized List<Place> all() {
		return new ArrayList<Place>(places);
	}
}
