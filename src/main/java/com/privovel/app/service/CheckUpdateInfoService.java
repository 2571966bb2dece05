/*
 * Each start asks AppUpdateUtil for update info through a CheckUpdateHandler built with false, and
 * stops the service once the handler reports success or failure.
 */
package com.privovel.app.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.privovel.app.handler.CheckUpdateHandler;
import com.privovel.app.util.AppUpdateUtil;

/**
 * 锁屏时在后台更新版本信息和菜单（不提示）
 */
public class CheckUpdateInfoService extends Service {

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		AppUpdateUtil.getUpdateInfo(new CheckUpdateHandler(this, false) {
			@Override
			public void successDownLoad() {
				// super.successDownLoad is not called here, so the base handler's success handling
				// is skipped.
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
