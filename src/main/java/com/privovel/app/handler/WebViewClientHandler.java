/*
 * Forwards page load events to the screen on the handler's thread: URL_LOADED marks the page
 * finished and URL_RETRY shows the retry panel.
 */
package com.privovel.app.handler;

import android.os.Message;

import com.privovel.app.interfaces.IWebView;

public class WebViewClientHandler extends BaseHandler {
	
	public WebViewClientHandler(Object a)
	{
		super(a);
	}
	
	public static final int URL_ERROR = 123;
	public static final int URL_LOADED = 124;
	public static final int URL_START = 125;
	public static final int URL_RETRY = 1452; 

	@Override
	public void handleMessage(Message msg) {
		IWebView ui = (IWebView) _activity.get();
		if (ui == null || ui.isFinishing()) {
			return;
		}
		// URL_ERROR, URL_START and any other code fall through without effect.
		switch (msg.what) {
		case URL_LOADED:
			ui.webPageFinished();
			break;
		case URL_RETRY:
			ui.webPageShowRetryPanel();
			break;
		default:
			break;
		}
		return;
	}
}
