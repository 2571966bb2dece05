/*
 * Turns connector broadcasts into listener callbacks. onReceive keeps the latest Context, compares
 * the intent action with each CIMConnectorManager action and calls the matching method with the
 * extra that action carries; unknown actions are ignored. Subclasses supply the callbacks, except
 * onConnectionFailed, which is given here and uses the stored Context to schedule a reconnect.
 */
package com.galvanix.cim.client.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

/**
 * 接收CIMConnectorManager发出的广播，转成OnCIMMessageListener的回调
 */
public abstract class CIMEnventListenerReceiver extends BroadcastReceiver implements OnCIMMessageListener {

	public Context context;

	@Override
	public void onReceive(Context ctx, Intent intent) {
		// Stored for onConnectionFailed, which runs later and needs a Context. Until the first
		// broadcast arrives it is null, and no retry is scheduled.
		context = ctx;
		String action = intent.getAction();
		if (action.equals(CIMConnectorManager.ACTION_NETWORK_CHANGED)) {
			ConnectivityManager connectMgr = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo netInfo = connectMgr.getActiveNetworkInfo();
			onNetworkChanged(netInfo);
		} else if (action.equals(CIMConnectorManager.ACTION_CONNECTION_CLOSED)) {
			onConnectionClosed();
		} else if (action.equals(CIMConnectorManager.ACTION_CONNECTION_FAILED)) {
			onConnectionFailed((Exception) intent.getSerializableExtra("exception"));
		} else if (action.equals(CIMConnectorManager.ACTION_CONNECTION_SUCCESS)) {
			onConnectionSucceed();
		} else if (action.equals(CIMConnectorManager.ACTION_MESSAGE_RECEIVED)) {
			onMessageReceived(intent.getStringExtra("message"));
		} else if (action.equals(CIMConnectorManager.ACTION_SENT_FAILED)) {
			onMessageSentFailed(intent.getStringExtra("message"));
		} else if (action.equals(CIMConnectorManager.ACTION_CONNECTION_STATUS)) {
			onConnectionStatus(intent.getBooleanExtra(CIMPushManager.KEY_CIM_CONNECTION_STATUS, false));
		}
	}

	/**
	 * 连接失败：网络可用时30秒后按保存的参数重新连接（主动停止或销毁后不连）
	 */
	@Override
	public void onConnectionFailed(Exception e) {
		final Context ctx = context;
		if (ctx == null || e instanceof NetWorkDisableException || !CIMConnectorManager.netWorkAvailable(ctx)) {
			return;
		}
		// Posted to the main looper so the delayed init runs on the UI thread, whatever thread
		// delivered the failure. A null exception extra passes the instanceof check and still
		// schedules it.
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				CIMPushManager.init(ctx);
			}
		}, 30000L);
	}
}
