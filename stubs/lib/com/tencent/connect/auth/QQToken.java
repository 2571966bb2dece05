package com.tencent.connect.auth;

/**
 * Stand-in for the QQ SDK (a sign-in and share service): the app's QQ credentials (its app id; never signed in).
 */
public class QQToken {

	final String appId;

	QQToken(String appId) {
		this.appId = appId;
	}
}
