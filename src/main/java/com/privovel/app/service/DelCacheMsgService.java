/*
 * Removes the cached push-message ids listed in the msgidsStr extra on a background thread. It
 * first records the current time in MyPushMessageReceiver.cudeleteTime.
 */
package com.privovel.app.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.baidu.push.MyPushMessageReceiver;
import com.privovel.app.model.help.MsgCacheDBHelp;

/**
 * 删除已缓存的推送消息id（msgidsStr：逗号分隔）
 */
public class DelCacheMsgService extends Service {

	@Override
	public int onStartCommand(final Intent intent, int flags, final int startId) {
		// A null intent or a missing extra ends this start at once.
		final String msgidsStr = intent == null ? null : intent.getStringExtra("msgidsStr");
		if (msgidsStr == null) {
			stopSelf(startId);
			return START_NOT_STICKY;
		}
		MyPushMessageReceiver.cudeleteTime = System.currentTimeMillis();
		// The database work runs off the main thread, and the thread stops the service with this
		// start's id when it finishes.
		new Thread() {
			public void run() {
				MsgCacheDBHelp.getInstance().removeAllInIds(msgidsStr);
				stopSelf(startId);
			}
		}.start();
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
