package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

/**
 * Stand-in for the Baidu map SDK (a renderer): a change of centre, zoom or both (to fit a box).
 */
public final class MapStatusUpdate {

	final LatLng target;
	final Float zoom;
	final LatLngBounds bounds;

	MapStatusUpdate(LatLng target, Float zoom, LatLngBounds bounds) {
		this.target = target;
		this.zoom = zoom;
		this.bounds = bounds;
	}
}
