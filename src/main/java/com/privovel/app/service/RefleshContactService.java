/*
 * Runs after a fresh login: asks ContactDBHelper to reload the current user's contacts from the
 * server in the background, and stops itself once the listener reports either success or failure.
 */
package com.privovel.app.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.privovel.app.interfaces.IContactDataRefreshListener;
import com.privovel.app.model.help.ContactDBHelper;
import com.privovel.app.util.AccountUtil;

/**
 * 重新登录后从服务器刷新联系人缓存
 */
public class RefleshContactService extends Service {

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// AccountUtil.getUser() is dereferenced without a check, so a logged-in user must exist
		// before this service is started.
		ContactDBHelper.getInstance().asynRefreshContacts(AccountUtil.getUser().getNumber(),
				new IContactDataRefreshListener() {

					@Override
					public void refreshSuccess() {
						stopSelf();
					}

					@Override
					public void refreshFaile(Throwable t, String strMsg) {
						stopSelf();
					}
				});
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
