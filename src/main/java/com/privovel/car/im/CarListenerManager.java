/*
 * Keeps one static, process-wide list of message listeners that callers add to, remove from and
 * read back.
 */
package com.privovel.car.im;

import android.content.Context;

import com.galvanix.cim.client.android.OnCIMMessageListener;

import java.util.ArrayList;

/**
 * 电动车消息监听器管理：CarMessageReceiver 把收到的每个事件分发给这里登记的监听器
 */
public class CarListenerManager {

	private static ArrayList<OnCIMMessageListener> cimListeners = new ArrayList<OnCIMMessageListener>();

	/**
	 * A listener is kept once, however often it registers.
	 */
	public static void registerMessageListener(OnCIMMessageListener listener, Context mcontext) {
		if (!cimListeners.contains(listener)) {
			cimListeners.add(listener);
		}
	}

	public static void removeMessageListener(OnCIMMessageListener listener) {
		// Removing a listener that was never added leaves the list unchanged.
		cimListeners.remove(listener);
	}

	/**
	 * Returns the live list, not a copy, so it reflects later register and remove calls.
	 */
	public static ArrayList<OnCIMMessageListener> getCIMListeners() {
		return cimListeners;
	}
}
