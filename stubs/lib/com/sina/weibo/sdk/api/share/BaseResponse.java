package com.sina.weibo.sdk.api.share;

/**
 * Stand-in for the Weibo SDK (a share service): the outcome of a share (0 done, 1 cancelled, 2 failed).
 */
public class BaseResponse {

	public int errCode;
}
