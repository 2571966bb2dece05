/*
 * Keeps one process-wide list of message listeners. register skips a listener already present by
 * equals, and remove drops it. getCIMListeners hands out the list itself, so callers see and can
 * change the live registry.
 */
package com.galvanix.cim.client.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * cim 消息监听器管理
 */
public class CIMListenerManager {

	private static List<OnCIMMessageListener> cimListeners = new ArrayList<OnCIMMessageListener>();

	public static void registerMessageListener(OnCIMMessageListener listener, Context mcontext) {
		if (!cimListeners.contains(listener)) {
			cimListeners.add(listener);
		}
	}

	public static void removeMessageListener(OnCIMMessageListener listener) {
		cimListeners.remove(listener);
	}

	public static List<OnCIMMessageListener> getCIMListeners() {
		return cimListeners;
	}
}
