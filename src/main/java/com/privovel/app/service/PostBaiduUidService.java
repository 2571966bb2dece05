/*
 * Sends the user id, the push user and channel ids and the device's Android id to the server as a
 * URL-encoded, signed query. The request allows up to 3 retries. The service stops on success, on
 * failure, or if building the request throws.
 */
package com.privovel.app.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.baidu.push.MyPushMessageReceiver;
import com.privovel.app.Constant;
import com.privovel.app.PrivovelApp;
import com.privovel.app.util.AccountUtil;
import com.privovel.app.util.SignKeyHelp;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

/**
 * 向服务器传递百度推送号码（绑定成功后由 MyPushMessageReceiver 启动）
 */
public class PostBaiduUidService extends Service {

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		try {
			List<String> params = new ArrayList<String>();
			// URLEncoder.encode throws on a null value, which the catch below turns into a stop.
			params.add("userId=" + URLEncoder.encode(AccountUtil.getUser().getUserId(), "UTF-8"));
			params.add("baiduUserId=" + URLEncoder.encode(MyPushMessageReceiver.userID, "UTF-8"));
			params.add("channelId=" + URLEncoder.encode(MyPushMessageReceiver.ChannelId, "UTF-8"));
			params.add("sysID=" + URLEncoder.encode(PrivovelApp.getAndroid_id(), "UTF-8"));
			String url = Constant.server_gd + "api/1/bindBaiduPush.json?"
					+ SignKeyHelp.createSign(params, AccountUtil.getUser().getSignKeyGD());
			FinalHttp fh = new FinalHttp();
			// Sets how many times a failed request is retried.
			fh.configRequestExecutionRetryCount(3);
			fh.get(url, new AjaxCallBack<String>() {
				@Override
				public void onSuccess(String t) {
					// stopSelf without an id stops the service even if a newer start is still in
					// progress.
					stopSelf();
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					stopSelf();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			stopSelf();
		}
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
