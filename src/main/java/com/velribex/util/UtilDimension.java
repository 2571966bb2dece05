/*
 * Converts dp to pixels, rounded to the nearest pixel: 1dp at density 2.75 gives 3.
 */
package com.velribex.util;

import android.content.Context;

public class UtilDimension {

	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}
}
