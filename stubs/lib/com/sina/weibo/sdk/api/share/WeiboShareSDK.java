package com.sina.weibo.sdk.api.share;

import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the Weibo SDK (a share service): the Weibo app is never installed here, so registering and
 * sending fail, no response ever comes back, and the offer to download the app is declined at once (the
 * download listener's onCancel runs when it is registered).
 */
public final class WeiboShareSDK {

	public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
		return new IWeiboShareAPI() {
			@Override
			public boolean registerApp() {
				return false;
			}

			@Override
			public boolean isWeiboAppInstalled() {
				return false;
			}

			@Override
			public boolean sendRequest(BaseRequest request) {
				return false;
			}

			@Override
			public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler) {
				return false;
			}

			@Override
			public void registerWeiboDownloadListener(IWeiboDownloadListener listener) {
				listener.onCancel();
			}
		};
	}
}
