/*
 * Turns coordinate pairs into distances and readable distance labels, and picks a map zoom level
 * from a distance. Most methods measure through the Baidu map SDK's distance utility and convert
 * its metres to kilometres. getDistance2 instead computes a great-circle distance itself with the
 * haversine formula.
 */
package com.privovel.app.util;

import com.baidu.mapapi.model.LatLng;

import java.text.DecimalFormat;

public class DistanceUtil {

	/**
	 * The argument order is latitude, latitude, longitude, longitude, not latitude/longitude
	 * pairs.
	 */
	public static String getDistance(double itemLat, double currentLat,
			double itemLon, double currentLon) {
		LatLng itemLatLng = new LatLng(itemLat, itemLon);
		LatLng currentLatLng = new LatLng(currentLat, currentLon);
		String distanceStr = getDistance(itemLatLng, currentLatLng);
		return distanceStr;
	}
	
	public static String getDistance(LatLng l1,LatLng l2) {
		String distanceStr = "未知";
		try {
			double disTance = getDistance(l1,l2, true);
			// 1.234 km gives "1.2公里". 0.4567 km becomes 456.7 m and is truncated to "456米".
			// Exactly 1 km stays in metres as "1000米".
			if (disTance > 1) {
				DecimalFormat df = new DecimalFormat("0.0");
				distanceStr = df.format(disTance) + "公里";
			} else {
				disTance = disTance * 1000;
				distanceStr = Math.abs((int) disTance) + "米";
			}
		} catch (Exception e) {
		}
		return distanceStr;
	}
	
	public static double getDistance(LatLng l1,LatLng l2,boolean getDouble) {
		return com.baidu.mapapi.utils.DistanceUtil.getDistance(l1, l2) / 1000.0;
	}

	public static String getDistance2(double lat1, double lat2, double lon1,
			double lon2) {
		// Earth radius in kilometres; the arguments run lat1, lat2, lon1, lon2.
		double R = 6371; // km
		double dLat = (lat2 - lat1) * Math.PI / 180;
		double dLon = (lon2 - lon1) * Math.PI / 180;
		double a = (Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.PI
				* lat1 / 180)
				* Math.cos(Math.PI * lat2 / 180)
				* Math.sin(dLon / 2) * Math.sin(dLon / 2));
		double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
		double d = R * c;

		// Below 1 km the metres are floored, so 0.8 km gives "800米". Otherwise two decimals are
		// kept, so 12.3 km gives "12.30公里".
		if (d < 1) {
			return (int) Math.floor(d * 1000) + "米";
		} else {
			DecimalFormat df = new DecimalFormat("0.00");
			return df.format(d) + "公里";
		}
	}
	
	public static double getDistanceDouble(LatLng l1,LatLng l2) {
		return com.baidu.mapapi.utils.DistanceUtil.getDistance(l1, l2)/1000.0;
	}
	
	public static float getMapZoom(LatLng l1,LatLng l2){
		double distance = getDistanceDouble(l1, l2);
		// Closer points get a higher, more zoomed-in level; 30 km falls in the over-10 band and
		// gives 17.
		if(distance>100)return 15f;
		else if(distance>50)return 16f;
		else if(distance>10)return 17f;
		else if(distance>1)return 18f;
		else return 19f;
	}
}
