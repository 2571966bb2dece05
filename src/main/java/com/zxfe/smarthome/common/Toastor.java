/*
 * All Toastor instances share one static Toast for their singleton calls. Each call cancels
 * whichever singleton toast is showing and then shows a new one.
 */
package com.zxfe.smarthome.common;

import android.content.Context;
import android.widget.Toast;

/**
 * 提示工具：Singleton系列复用同一个Toast，新提示替换旧提示，不排队
 */
public class Toastor {

	private static Toast mToast;

	private Context context;

	public Toastor(Context context) {
		// Using the application context keeps no activity alive through this instance.
		this.context = context.getApplicationContext();
	}

	public void showSingletonToast(String text) {
		showSingleton(text, Toast.LENGTH_SHORT);
	}

	public void showSingletonLongToast(String text) {
		showSingleton(text, Toast.LENGTH_LONG);
	}

	public void showSingletonLongToast(int resId) {
		showSingleton(context.getString(resId), Toast.LENGTH_LONG);
	}

	/**
	 * This toast is not stored in mToast, so later singleton calls never cancel it.
	 */
	public void showLongToast(String text) {
		Toast.makeText(context, text, Toast.LENGTH_LONG).show();
	}

	private void showSingleton(String text, int duration) {
		if (mToast != null) {
			mToast.cancel();
		}
		mToast = Toast.makeText(context, text, duration);
		mToast.show();
	}
}
