/*
 * Runs the IM connection in the background. Each start intent names an action in the
 * SERVICE_ACTION extra, and every action except destroy first makes sure the shared
 * CIMConnectorManager and a 30-second keep-alive alarm exist. The alarm re-enters onStartCommand
 * with the keep-alive action, which reconnects from the saved host and port, or resends the login
 * while the login flag is false. That flag is set over the bound Connected interface. Destroy
 * cancels the alarm, drops the manager and stops the service.
 */
package com.galvanix.cim.client.android;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.privovel.wsn.smarthome.aidl.Connected;
import com.privovel.wsn.smarthome.util.StringUtils;

/**
 * 中控im服务,后台服务
 *
 */
public class CIMPushService extends Service {

	/**
	 * Static, so the manager and alarm outlive a single service instance. init builds them only
	 * while manager is null, which means at first start or after destroy.
	 */
	static CIMConnectorManager manager;
	private IBinder binder = new ConnectedBinder();
	static AlarmManager alarmManager;
	static PendingIntent keepAliveIntent;
	private boolean login = false;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			String action = intent.getStringExtra(CIMPushManager.SERVICE_ACTION);

			if (!StringUtils.isEmpty(action)) {
				// 非销毁操作均需要进行初始化
				if (!CIMPushManager.ACTION_DESTORY.equals(action)) {
					init();
				}
				/*** 连接服务端 ****/
				if (CIMPushManager.ACTION_CONNECTION.equals(action)) {
					String host = intent.getStringExtra(CIMDataConfig.KEY_HOME_IM_SERVIER_HOST);
					int port = intent.getIntExtra(CIMDataConfig.KEY_HOME_IM_SERVIER_PORT, 0);
					String user = intent.getStringExtra(CIMDataConfig.KEY_HOME_ACCOUNT);
					int homeId = intent.getIntExtra(CIMDataConfig.KEY_HOME_ID, 0);
					// Cleared on every new connect, so once connected the next keep-alive tick
					// sends a login until a client reports one through setConnectedLogin.
					login = false;
					manager.connect(host, port, user, homeId);
				}

				/*** 发送请求 ****/
				if (CIMPushManager.ACTION_SENDREQUEST.equals(action)) {
					manager.send(intent.getStringExtra(CIMPushManager.KEY_SEND_BODY));
				}

				/*** 断开连接 ****/
				if (CIMPushManager.ACTION_DISCONNECTION.equals(action)) {
					manager.closeSession();
				}

				/*** 销毁，关闭服务端连接 ****/
				if (CIMPushManager.ACTION_DESTORY.equals(action)) {
					if (manager != null) {
						// 取消定时器
						alarmManager.cancel(keepAliveIntent);
						manager.destroy();
						manager = null;
					}
					login = false;
					stopSelf();
				}

				/*** 查询连接状态 ****/
				if (CIMPushManager.ACTION_CONNECTION_STATUS.equals(action)) {
					manager.deliverIsConnected();
				}

				/*** 保持与服务端的连接 ****/
				if (CIMPushManager.ACTION_CONNECTION_KEEPALIVE.equals(action)) {
					// 非人为手动停止操作 和销毁操作
					if (!CIMPushManager.isDestoryed(this)) {
						if (!manager.isConnected()) {
							Log.d(CIMPushService.class.getSimpleName(), "isConnected() = false");
							manager.connect(CIMDataConfig.getString(this, CIMDataConfig.KEY_HOME_IM_SERVIER_HOST),
									CIMDataConfig.getInt(this, CIMDataConfig.KEY_HOME_IM_SERVIER_PORT));
						} else if (!login) {
							Log.d(CIMPushService.class.getSimpleName(), "isLogin() = false");
							manager.sendLogin();
						}
					}
				}
			}
		}
		// Asks the system to restart the service and redeliver the last intent if the process is
		// killed, so the action it carried runs again.
		return START_REDELIVER_INTENT;
	}

	private void init() {
		if (manager == null) {
			manager = CIMConnectorManager.getManager(getApplicationContext());
			// 定时发送keepAlive请求
			Intent keepAlive = new Intent(this, CIMPushService.class);
			keepAlive.putExtra(CIMPushManager.SERVICE_ACTION, CIMPushManager.ACTION_CONNECTION_KEEPALIVE);
			// FLAG_CANCEL_CURRENT cancels any pending intent left from an earlier init, so an
			// alarm still holding the older one no longer fires.
			keepAliveIntent = PendingIntent.getService(this, 0, keepAlive,
					PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
			alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
			// 每30秒触发一次
			alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 30000L, 30000L, keepAliveIntent);
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	public class ConnectedBinder extends Connected.Stub {

		@Override
		public boolean isConnected() throws RemoteException {
			// Reports false rather than failing once destroy has cleared the manager.
			return manager != null ? manager.isConnected() : false;
		}

		@Override
		public boolean netWorkAvailable() throws RemoteException {
			return CIMConnectorManager.netWorkAvailable(getApplicationContext());
		}

		/**
		 * 设置登录标识
		 * @param isLogin true 登陆 false 未登陆
		 */
		@Override
		public void setConnectedLogin(boolean isLogin) throws RemoteException {
			login = isLogin;
		}
	}
}
