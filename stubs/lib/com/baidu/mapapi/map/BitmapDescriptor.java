package com.baidu.mapapi.map;

/**
 * Stand-in for the Baidu map SDK (a renderer): names the drawable of a marker.
 */
public final class BitmapDescriptor {

	final int resourceId;

	BitmapDescriptor(int resourceId) {
		this.resourceId = resourceId;
	}

	/** Holds no image, so there is nothing to free. */
	public void recycle() {
	}
}
