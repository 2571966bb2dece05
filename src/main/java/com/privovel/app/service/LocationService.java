/*
 * Starts a location request through BaiduMapLocationUtil and then stops the service without
 * waiting for any result.
 */
package com.privovel.app.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.privovel.app.util.BaiduMapLocationUtil;

/**
 * 进入主页后在后台定位一次，结果由 MyLocationListenner 广播
 */
public class LocationService extends Service {

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		BaiduMapLocationUtil.getInstant().startLocation();
		stopSelf(startId);
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
