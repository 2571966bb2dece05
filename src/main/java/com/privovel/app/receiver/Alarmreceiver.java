/*
 * On each broadcast it starts CheckNoticService, unless the current account is a guest.
 */
package com.privovel.app.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.privovel.app.service.CheckNoticService;
import com.privovel.app.util.AccountUtil;

/**
 * 锁屏后每5分钟触发一次：检查新消息（游客不检查）
 */
public class Alarmreceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// The service repeats this guest check itself.
		if (!AccountUtil.isGuest()) {
			context.startService(new Intent(context, CheckNoticService.class));
		}
	}
}
