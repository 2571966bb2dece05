/*
 * Converts dp to pixels and reports screen width, height and density taken from the activity's
 * default display.
 */
package com.privovel.app.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * dp 与像素换算、屏幕尺寸
 */
public class DensityUtil {

	public static int dip2px(Context context, float dpValue) {
		return dip2px(context.getResources(), dpValue);
	}

	public static int dip2px(Resources res, float dpValue) {
		// Adding 0.5 rounds positive values to the nearest pixel; e.g. 3 dp at density 1.5 is 4.5,
		// plus 0.5 gives 5.
		return (int) (dpValue * res.getDisplayMetrics().density + 0.5f);
	}

	/**
	 * 屏幕 {宽, 高, 密度}（像素）
	 */
	public static float[] getDeviceInfo(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return new float[] { dm.widthPixels, dm.heightPixels, dm.density };
	}

	/**
	 * 同上；real 为 true 时是整块屏幕（含状态栏、导航栏）的尺寸
	 */
	public static float[] getDeviceInfo(Activity activity, boolean real) {
		if (!real) {
			return getDeviceInfo(activity);
		}
		DisplayMetrics dm = new DisplayMetrics();
		// getRealMetrics includes the system bars, so these sizes can exceed the ones from
		// getMetrics.
		activity.getWindowManager().getDefaultDisplay().getRealMetrics(dm);
		return new float[] { dm.widthPixels, dm.heightPixels, dm.density };
	}
}
