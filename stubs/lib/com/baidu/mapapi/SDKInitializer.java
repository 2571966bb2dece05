package com.baidu.mapapi;

import android.content.Context;

/**
 * Stand-in for the Baidu map SDK (a renderer): keeps the application context it is started with.
 */
public class SDKInitializer {

	private static Context context;

	public static void initialize(Context ctx) {
		context = ctx.getApplicationContext();
	}
}
