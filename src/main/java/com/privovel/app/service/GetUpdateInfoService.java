/*
 * Each start fetches version info through a CheckUpdateHandler built with false; the base success
 * handling runs and the service then stops.
 */
package com.privovel.app.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.privovel.app.handler.CheckUpdateHandler;
import com.privovel.app.util.AppUpdateUtil;

/**
 * 进入主页后获取版本信息，有新版本时提示更新
 */
public class GetUpdateInfoService extends Service {

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Built with the application context rather than the service itself.
		AppUpdateUtil.getUpdateInfo(new CheckUpdateHandler(getApplicationContext(), false) {
			@Override
			public void successDownLoad() {
				// Runs the base handler's success step before stopping.
				super.successDownLoad();
				stopSelf();
			}

			@Override
			public void faileDownload(String errinfo) {
				stopSelf();
			}
		});
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
