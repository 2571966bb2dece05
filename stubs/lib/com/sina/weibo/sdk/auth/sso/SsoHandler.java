package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

/**
 * Stand-in for the Weibo SDK (a sign-in service): the Weibo app is not installed here, so a sign-in ends at
 * once as cancelled, and no sign-in result ever comes back to authorizeCallBack.
 */
public class SsoHandler {

	public SsoHandler(Activity activity, WeiboAuth auth) {
	}

	public void authorize(WeiboAuthListener listener) {
		listener.onCancel();
	}

	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
