/*
 * Base receiver for location result broadcasts: it routes the success and failure actions to two
 * empty hooks that a subclass overrides to act on the result.
 */
package com.privovel.app.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * 地图轨迹广播
 */
public class LocationReceiver extends BroadcastReceiver {

	public  static final String ACTION_GETLOCATION_SUCCESS="com.privovel.apptestACTION_GETLOCATION_SUCCESS";

	public  static final String ACTION_GETLOCATION_FALIE="com.privovel.apptestACTION_GETLOCATION_FALIE";
	@Override
	public void onReceive(Context context, Intent intent) {
		if(intent.getAction().equals(ACTION_GETLOCATION_SUCCESS)){
			onLocationSuccess(intent);
		}else if(intent.getAction().equals(ACTION_GETLOCATION_FALIE)){
			onLocationFail(intent);
		}
	}
	public void onLocationSuccess(Intent intent){
		
	}
	public void onLocationFail(Intent intent){
		
	}
	/**
	 * Registers on the application context rather than the caller's, so the registration is not
	 * tied to an Activity.
	 */
	public void registerReceiver(Context context){
		IntentFilter filter=new IntentFilter();
		filter.addAction(ACTION_GETLOCATION_SUCCESS);
		filter.addAction(ACTION_GETLOCATION_FALIE);

		context.getApplicationContext().registerReceiver(this, filter);
	}
	public void unregisterReceiver(Context context){
		// Unregistering a receiver that is not registered throws; the empty catch lets this run
		// twice or before registering.
		try {
			context.getApplicationContext().unregisterReceiver(this);
		} catch (Exception e) {
		}
	}
}
