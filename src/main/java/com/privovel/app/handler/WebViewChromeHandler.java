/*
 * Relays web page load progress to the screen: a PROGRESS_UPDATE message carries the percent in
 * arg1 and is dropped once the screen is gone or finishing.
 */
package com.privovel.app.handler;

import android.app.Activity;
import android.os.Message;

import com.privovel.app.interfaces.IWebView;

public class WebViewChromeHandler extends BaseHandler {

	public WebViewChromeHandler(Activity a) {
		super(a);
	}

	public static final int PROGRESS_UPDATE = 1001;

	@Override
	public void handleMessage(Message msg) {
		IWebView ui = (IWebView) _activity.get();
		if (ui == null || ui.isFinishing()) {
			return;
		}
		switch (msg.what) {
		case PROGRESS_UPDATE:
			ui.updateProgress(msg.arg1);
			break;
		default:
			break;
		}
		return;
	}
}
