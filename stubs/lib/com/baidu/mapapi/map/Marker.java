package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/**
 * Stand-in for the Baidu map SDK (a renderer): a marker on the map, keeping its place and image.
 */
public final class Marker extends Overlay {

	LatLng position;
	BitmapDescriptor icon;
	float rotate;
	boolean draggable;

	public LatLng getPosition() {
		return position;
	}

	public void setPosition(LatLng position) {
		this.position = position;
	}

	public void setIcon(BitmapDescriptor icon) {
		this.icon = icon;
	}
}
