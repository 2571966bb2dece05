/*
 * Lets web-command handlers reach a page's Activity, its current WebView_CustomView and the usual
 * finish and start calls without depending on a concrete Activity class; getCurrentWebView may
 * throw.
 */
package com.privovel.app.interfaces;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;

import com.privovel.app.view.WebView_CustomView;

/**
 * 能执行网页指令（JS 桥、菜单动作）的页面
 */
public interface IBaseActivity {
	Activity getActivity();

	WebView_CustomView getCurrentWebView() throws Exception;

	void reloadCurrentWebView();

	void finish();

	boolean isFinishing();

	ComponentName startService(Intent intent);

	void startActivity(Intent intent);

	void startActivityForResult(Intent intent, int requestCode);
}
