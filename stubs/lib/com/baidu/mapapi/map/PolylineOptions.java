package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.List;

import com.baidu.mapapi.model.LatLng;

/**
 * Stand-in for the Baidu map SDK (a renderer): the description of a line through points; nothing is drawn.
 */
public final class PolylineOptions extends OverlayOptions {

	private final List<LatLng> points = new ArrayList<LatLng>();

	public PolylineOptions width(int width) {
		return this;
	}

	public PolylineOptions color(int color) {
		return this;
	}

	public PolylineOptions points(List<LatLng> points) {
		this.points.clear();
		this.points.addAll(points);
		return this;
	}

	public PolylineOptions keepScale(boolean keepScale) {
		return this;
	}

	@Override
	Overlay newOverlay() {
		return new Overlay();
	}
}
