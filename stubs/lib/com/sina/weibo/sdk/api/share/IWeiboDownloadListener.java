package com.sina.weibo.sdk.api.share;

/**
 * Stand-in for the Weibo SDK (a share service): told when the user declines to download the Weibo app.
 */
public interface IWeiboDownloadListener {

	void onCancel();
}
