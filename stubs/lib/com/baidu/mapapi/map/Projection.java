package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

/**
 * Stand-in for the Baidu map SDK (a renderer): places points on the map view by the Mercator projection
 * of the current centre and zoom (256 px tiles, the tile count doubling with each zoom level).
 */
public final class Projection {

	private final MapStatus status;

	Projection(MapStatus status) {
		this.status = status;
	}

	public Point toScreenLocation(LatLng point) {
		double scale = worldSize(status.zoom);
		double x = (mercatorX(point) - mercatorX(status.target)) * scale;
		double y = (mercatorY(point) - mercatorY(status.target)) * scale;
		return new Point(status.targetScreen.x + (int) Math.round(x), status.targetScreen.y + (int) Math.round(y));
	}

	static double worldSize(float zoom) {
		return 256 * Math.pow(2, zoom);
	}

	/** 0..1 from west to east. */
	static double mercatorX(LatLng p) {
		return (p.longitude + 180) / 360;
	}

	/** 0..1 from north to south. */
	static double mercatorY(LatLng p) {
		double sin = Math.sin(Math.toRadians(Math.max(-85, Math.min(85, p.latitude))));
		return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
	}
}
