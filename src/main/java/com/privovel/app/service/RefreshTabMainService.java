/*
 * Relays a server push to the main page: each start broadcasts
 * TableMainActivity.ACTION_RELOAD_USER_STATUS so the page reloads the user status, then the
 * service stops.
 */
package com.privovel.app.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.privovel.app.activity.TableMainActivity;

/**
 * 服务器推送 refreshMainPage：让主页重新载入用户状态（功能菜单）
 */
public class RefreshTabMainService extends Service {

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		sendBroadcast(new Intent(TableMainActivity.ACTION_RELOAD_USER_STATUS));
		// stopSelf(startId) stops the service only if no newer start request has arrived in the
		// meantime.
		stopSelf(startId);
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
