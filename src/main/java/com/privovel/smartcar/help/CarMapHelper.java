package com.privovel.smartcar.help;

/**
 * 地图上的一个点（经度、纬度，单位度），用于计算两点间的方位角
 */
public class CarMapHelper {

	private double lng;
	private double lat;

	public CarMapHelper(double lng, double lat) {
		this.lng = lng;
		this.lat = lat;
	}

	/**
	 * Bearing from start to end in degrees clockwise from north, 0 to 360 (east is 90). East-west
	 * distances shrink with the cosine of the latitude.
	 */
	public static float angle(CarMapHelper start, CarMapHelper end) {
		double dx = (end.lng - start.lng) * Math.cos(Math.toRadians((start.lat + end.lat) / 2));
		double dy = end.lat - start.lat;
		double angle = Math.toDegrees(Math.atan2(dx, dy));
		if (angle < 0) {
			angle += 360;
		}
		return (float) angle;
	}
}
