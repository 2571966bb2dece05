package com.baidu.mapapi.map;

/**
 * Stand-in for the Baidu map SDK (a renderer): makes marker images from drawables.
 */
public final class BitmapDescriptorFactory {

	public static BitmapDescriptor fromResource(int resourceId) {
		return new BitmapDescriptor(resourceId);
	}
}
