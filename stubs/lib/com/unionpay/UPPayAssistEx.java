package com.unionpay;

import android.app.Activity;
import android.content.Intent;

/**
 * Stand-in for the UnionPay payment plugin (billing): starts the plugin's pay screen for the order, which
 * answers unpaid.
 */
public class UPPayAssistEx {

	public static final int PLUGIN_VALID = 0;
	/** The request code the pay screen answers to, as the plugin uses it. */
	public static final int REQUEST_CODE = 10;

	public static int startPayByJAR(Activity activity, Class<?> payActivity, String spId, String sysProvider,
			String orderInfo, String mode) {
		Intent intent = new Intent(activity, payActivity);
		intent.putExtra("tn", orderInfo);
		intent.putExtra("mode", mode);
		activity.startActivityForResult(intent, REQUEST_CODE);
		return PLUGIN_VALID;
	}
}
