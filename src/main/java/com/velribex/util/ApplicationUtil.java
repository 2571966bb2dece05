/*
 * Finds this app's entry among the running processes by package name and reports background unless
 * that entry's importance is foreground.
 */
package com.velribex.util;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public class ApplicationUtil {

	/**
	 * Whether the app's process is not in the foreground.
	 */
	public static boolean isApplicationToBackground(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
		// A missing process list counts as background, and so does not finding the package's
		// process.
		if (processes == null) {
			return true;
		}
		for (ActivityManager.RunningAppProcessInfo info : processes) {
			if (info.processName.equals(context.getPackageName())) {
				return info.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
			}
		}
		return true;
	}
}
