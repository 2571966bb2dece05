package com.baidu.android.pushservice;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

/**
 * Stand-in for the Baidu push service (a server that pushes to devices): binding always succeeds at once,
 * with a user id and channel id made from the api key and the device id, and its result is broadcast to the
 * app's own receiver (action ACTION_RECEIVE, limited to the app's package). Nothing is pushed afterwards; a
 * test may broadcast ACTION_MESSAGE itself.
 */
public class PushManager {

	public static void startWork(Context context, int loginType, String apiKey) {
		String device = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		long seed = ((apiKey == null ? "" : apiKey) + "/" + device + "/" + context.getPackageName()).hashCode()
				& 0xffffffffL;
		Intent intent = new Intent(PushConstants.ACTION_RECEIVE);
		intent.setPackage(context.getPackageName());
		intent.putExtra(PushConstants.EXTRA_METHOD, PushConstants.METHOD_BIND);
		intent.putExtra(PushConstants.EXTRA_ERROR_CODE, 0);
		intent.putExtra(PushConstants.EXTRA_CONTENT, new String[] { apiKey, String.valueOf(seed),
				String.valueOf(seed * 31 + 7), String.valueOf(System.currentTimeMillis()) });
		context.sendBroadcast(intent);
	}
}
