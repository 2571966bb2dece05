/*
 * On each start, for a non-guest account, the service requests the first 20 message-center items
 * with signed parameters. If any item is unread or has an unread count, it calls
 * TabNoticeUtil.sendMcNotice. Every path ends in stopSelf with this start's id.
 */
package com.privovel.app.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.alibaba.fastjson.JSONObject;
import com.privovel.app.Constant;
import com.privovel.app.model.api.McItem_server;
import com.privovel.app.model.api.McItem_serverList;
import com.privovel.app.util.AccountUtil;
import com.privovel.app.util.SignKeyHelp;
import com.privovel.app.util.TabNoticeUtil;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

/**
 * 检查消息中心第一页：有未读时通知主页（消息标签显示未读并刷新列表）；游客不检查
 */
public class CheckNoticService extends Service {

	/** 用户是否在app内（亮屏/打开主页时为true） */
	public static boolean IN_APP = false;

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		if (AccountUtil.isGuest()) {
			// stopSelf(startId) stops the service only if no newer start has arrived, so
			// overlapping checks do not cut each other short.
			stopSelf(startId);
			return START_NOT_STICKY;
		}
		List<String> p = new ArrayList<String>();
		p.add("pageSize=20");
		p.add("page=1");
		String url = Constant.server_gd + "/api/mc/getList.json?"
				+ SignKeyHelp.createSign(p, AccountUtil.getUser().getSignKeyGD());
		new FinalHttp().get(url, new AjaxCallBack<String>() {
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				stopSelf(startId);
			}

			@Override
			public void onSuccess(String t) {
				try {
					McItem_serverList info = JSONObject.parseObject(t, McItem_serverList.class);
					if (info.isSuccess() && info.getList() != null) {
						for (McItem_server item : info.getList()) {
							// Stops at the first unread item, so at most one notice is sent per
							// check.
							if (!item.isReaded() || item.getNoReadCount() > 0) {
								TabNoticeUtil.sendMcNotice();
								break;
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Runs after a parse failure too, so the service never stays alive.
				stopSelf(startId);
			}
		});
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
