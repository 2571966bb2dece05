package com.sina.weibo.sdk.auth;

import android.content.Context;

/**
 * Stand-in for the Weibo SDK (a sign-in service): the app's key, redirect address and scope for a sign-in.
 */
public class WeiboAuth {

	final String appKey;
	final String redirectUrl;
	final String scope;

	public WeiboAuth(Context context, String appKey, String redirectUrl, String scope) {
		this.appKey = appKey;
		this.redirectUrl = redirectUrl;
		this.scope = scope;
	}
}
