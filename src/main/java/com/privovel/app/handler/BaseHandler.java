/*
 * Holds its owner only through a WeakReference, so pending messages don't keep it alive;
 * _activity.get() can return null.
 */
package com.privovel.app.handler;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

public abstract class BaseHandler extends Handler {
	public final WeakReference<Object> _activity;

	public BaseHandler(Object activity) {
		this._activity = new WeakReference<Object>(activity);
	}

	@Override
	public abstract void handleMessage(Message msg);

}
