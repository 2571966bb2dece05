package com.velribex.helper;

import com.velribex.activity.IReload;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the screens that show the camera list and asks them to reload it.
 */
public class IPCamHelper {
	private static List<IReload> reloadListeners = new ArrayList<IReload>();

	public static void addReloadListener(IReload listener) {
		if (!reloadListeners.contains(listener)) {
			reloadListeners.add(listener);
		}
	}

	public static void removeReloadListener(IReload listener) {
		reloadListeners.remove(listener);
	}

	public static void reload() {
		for (IReload listener : new ArrayList<IReload>(reloadListeners)) {
			listener.onReload();
		}
	}
}
