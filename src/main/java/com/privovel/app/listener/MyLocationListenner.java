/*
 * All callers share one instance through getInstant. onReceiveLocation writes into the
 * BaiduMapLocationUtil singleton before broadcasting, so receivers of the success action can read
 * the new values.
 */
package com.privovel.app.listener;

import android.content.Context;
import android.content.Intent;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.privovel.app.receiver.LocationReceiver;
import com.privovel.app.util.BaiduMapLocationUtil;

/**
 * 自动定位的结果：定位成功时记下位置（"经度,纬度"、地址、城市）并广播 ACTION_GETLOCATION_SUCCESS，失败时广播
 * ACTION_GETLOCATION_FALIE
 */
public class MyLocationListenner implements BDLocationListener {
	private static MyLocationListenner instant;
	private final Context context;

	private MyLocationListenner(Context context) {
		// The singleton outlives any Activity, so it keeps the application context.
		this.context = context.getApplicationContext();
	}

	/**
	 * Only the first caller's context is used, and later arguments are ignored.
	 */
	public static synchronized MyLocationListenner getInstant(Context context) {
		if (instant == null) {
			instant = new MyLocationListenner(context);
		}
		return instant;
	}

	@Override
	public void onReceiveLocation(BDLocation location) {
		// Four location types count as a fix; any other type, or a null location, is a failure.
		boolean ok = location != null && (location.getLocType() == BDLocation.TypeGpsLocation
				|| location.getLocType() == BDLocation.TypeNetWorkLocation
				|| location.getLocType() == BDLocation.TypeOffLineLocation
				|| location.getLocType() == BDLocation.TypeCacheLocation);
		Intent intent;
		if (ok) {
			BaiduMapLocationUtil util = BaiduMapLocationUtil.getInstant();
			util.setCurrentLocation(location);
			util.setAutoLocation(location.getLongitude() + "," + location.getLatitude());
			// A null address or city leaves the previously stored value in place.
			if (location.getAddrStr() != null) {
				util.setAutoLocationAddress(location.getAddrStr());
			}
			if (location.getCity() != null) {
				util.setAutoLocationCity(location.getCity());
			}
			intent = new Intent(LocationReceiver.ACTION_GETLOCATION_SUCCESS);
		} else {
			intent = new Intent(LocationReceiver.ACTION_GETLOCATION_FALIE);
		}
		// Limits delivery to receivers in this app's package.
		intent.setPackage(context.getPackageName());
		context.sendBroadcast(intent);
	}
}
