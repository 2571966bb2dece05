/*
 * On each broadcast it receives, starts CarPushService with the keep-alive action as its
 * SERVICE_ACTION extra, then logs the milliseconds since the previous receipt.
 */
package com.privovel.car.im;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class CarKeepAliveReceiver extends BroadcastReceiver {
	/**
	 * Static, so the gap is measured across receiver instances; the first gap counts from class
	 * load.
	 */
	public static long lasttime = System.currentTimeMillis();

	@Override
	public void onReceive(Context context, Intent intent) {

		Log.d(CarKeepAliveReceiver.class.getSimpleName(), "onReceive()");

		Intent mIntent = new Intent(context, CarPushService.class);
		mIntent.putExtra(CarPushManager.SERVICE_ACTION,
				CarPushManager.ACTION_CONNECTION_KEEPALIVE);
		context.startService(mIntent);
		
		
		System.out.println("时间差:" + (System.currentTimeMillis() - lasttime));
		
		lasttime = System.currentTimeMillis();

	}

}
