/*
 * Reacts to boot and screen on/off broadcasts by switching the app between foreground and
 * background work. On boot or screen-on, for a non-guest account, it sets CheckNoticService.IN_APP
 * and starts that service. On screen-off it clears the flag, hides the app, starts the
 * update-check service, re-arms the repeating alarm and puts the socket layer into background
 * mode. Screen actions reach only the single shared instance that registerScreenActionReceiver
 * registers at runtime.
 */
package com.privovel.app.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.SystemClock;

import com.privovel.app.PrivovelApp;
import com.privovel.app.SocketConstant;
import com.privovel.app.service.CheckNoticService;
import com.privovel.app.service.CheckUpdateInfoService;
import com.privovel.app.util.AccountUtil;
import com.privovel.app.util.SystemUtil;

/**
 * 开机广播和锁屏幕广播
 */
public class InitReceiver extends BroadcastReceiver {

	private static String TAG = "InitReceiver";

	/**
	 * Lazily created singleton, so register and unregister pass the same object;
	 * unregisterReceiver fails for an instance that was never registered.
	 */
	private static InitReceiver instant = null;

	private static InitReceiver getInstant() {
		if (instant == null) {
			instant = new InitReceiver();
		}
		return instant;
	}

	/**
	 * Keeps a second register call from adding the receiver twice, and keeps unregister from
	 * running when nothing is registered.
	 */
	private static boolean isRegisterReceiver = false;

	public static void registerScreenActionReceiver(Context mContext) {
		if (!isRegisterReceiver) {
			isRegisterReceiver = true;
			IntentFilter filter = new IntentFilter();
			filter.addAction(Intent.ACTION_SCREEN_OFF);
			filter.addAction(Intent.ACTION_SCREEN_ON);
			mContext.registerReceiver(getInstant(), filter);
		}
	}

	public static void unRegisterScreenActionReceiver(Context mContext) {
		if (isRegisterReceiver) {
			isRegisterReceiver = false;
			mContext.unregisterReceiver(getInstant());
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		boolean guest = AccountUtil.isGuest();
		// A guest's screen-on matches neither branch and is ignored, but a guest's screen-off
		// still takes the background path below.
		if (!guest
				&& (intent.getAction().equals(
						"android.intent.action.BOOT_COMPLETED") || action
						.equals("android.intent.action.SCREEN_ON"))) {
			CheckNoticService.IN_APP = true;
			Intent checkNotic = new Intent(context, CheckNoticService.class);
			context.startService(checkNotic);
		} else if (action.equals("android.intent.action.SCREEN_OFF")) {
			CheckNoticService.IN_APP = false;
			SystemUtil.hiddenApp(context);
			Intent checkUpdateIntent = new Intent(context,
					CheckUpdateInfoService.class);
			context.startService(checkUpdateIntent);
			startAm(context);
			SocketConstant.setBackground(true);
		}
	}

	private void startAm(Context context) {
		// 每5分钟重复触发 Alarmreceiver，游客则停止通知
		AlarmManager am = (AlarmManager) context
				.getSystemService(context.ALARM_SERVICE);
		Intent intent = new Intent(context, Alarmreceiver.class);
		intent.setAction(PrivovelApp.getPackName() + ".receiver.Alarmreceiver");
		PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent, 0);
		// Cancels any earlier alarm with the same component, action and request code 0 before
		// re-arming, so repeated screen-offs do not stack alarms and guests end up with none.
		am.cancel(sender);
		if (!AccountUtil.isGuest()) {
			long firstime = SystemClock.elapsedRealtime();
			// 1000 * 60 * 5 = 300000 ms, so the first alarm fires at once and then every five
			// minutes of elapsed time, waking the device.
			int intervalMillis = 1000 * 60 * 5;
			am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, firstime,
					intervalMillis, sender);
		} else {
			PrivovelApp.getInstance().stopNoticty();
		}
	}

}
