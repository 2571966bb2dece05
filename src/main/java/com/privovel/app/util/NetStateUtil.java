/*
 * Reports whether the active network is a connected Wi-Fi link; a missing manager or no active
 * network counts as not Wi-Fi.
 */
package com.privovel.app.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态
 */
public class NetStateUtil {

	/** 当前是否连着 Wi-Fi */
	public static boolean isWifiConnection(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}
}
