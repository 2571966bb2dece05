/*
 * Callbacks a hosting page receives as its web view loads, covering progress, page start, page
 * finish and the retry panel, plus loadUrl and close-button state.
 */
package com.privovel.app.interfaces;

import android.app.Activity;

import com.privovel.app.view.WebView_CustomView;

/**
 * 承载网页的页面：网页加载进度与状态回调
 */
public interface IWebView {
	Activity getActivity();

	WebView_CustomView getCurrentWebView();

	boolean isFinishing();

	void setDashCloseState(boolean enableClose);

	void updateProgress(int newProgress);

	void webPagestart();

	void webPageFinished();

	void webPageShowRetryPanel();

	void loadUrl(String url);
}
