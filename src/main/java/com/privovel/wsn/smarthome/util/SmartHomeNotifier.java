/*
 * Vibrates once for 80 ms per call and drops calls arriving within 500 ms of the last vibration;
 * init must run first to set the context and Vibrator.
 */
package com.privovel.wsn.smarthome.util;

import android.content.Context;
import android.os.Vibrator;

public class SmartHomeNotifier {

	protected Context appContext;
	protected long lastNotifiyTime;
	protected Vibrator vibrator;

	public SmartHomeNotifier init(Context context) {
		appContext = context;
		vibrator = (Vibrator) appContext
				.getSystemService(Context.VIBRATOR_SERVICE);
		return this;
	}

	/**
	 * 震动提醒
	 */
	public void viberate() {
		// lastNotifiyTime starts at 0, so the first call always vibrates.
		if (System.currentTimeMillis() - lastNotifiyTime < 500) {
			// 500毫秒内重复调用则跳过震动
		} else {
			try {
				lastNotifiyTime = System.currentTimeMillis();
				// 立即开始震动，震动80毫秒
				long[] pattern = { 0, 80, 0, 0};

				// Repeat index -1 plays the pattern once; without init this call throws and only
				// its stack trace is printed.
				vibrator.vibrate(pattern, -1);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
