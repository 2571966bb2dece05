package com.sina.weibo.sdk.api.share;

/**
 * Stand-in for the Weibo SDK (a share service): receives share outcomes.
 */
public interface IWeiboHandler {

	interface Response {
		void onResponse(BaseResponse response);
	}
}
