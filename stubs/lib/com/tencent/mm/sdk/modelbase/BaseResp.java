package com.tencent.mm.sdk.modelbase;

/**
 * Stand-in for the WeChat SDK (a sign-in and share service): a response to a request the WeChat app started.
 */
public abstract class BaseResp {

	public int errCode;
	public String transaction;
}
