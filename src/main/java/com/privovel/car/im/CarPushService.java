/*
 * Runs in the background and carries out the commands CarPushManager sends: each start intent's
 * SERVICE_ACTION extra selects connect, send, disconnect, destroy, status query or keep-alive
 * handling on a shared CarConnectorManager. The manager, alarm and keep-alive PendingIntent are
 * static and created once by init, which also schedules a repeating 30-second wake-up broadcast to
 * CarKeepAliveReceiver. Bound clients get a Connected binder that reports connection and network
 * state and sets the login flag, which keep-alive handling reads to decide whether to send the
 * login again.
 */
package com.privovel.car.im;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.galvanix.cim.client.android.CIMDataConfig;
import com.privovel.wsn.smarthome.aidl.Connected;
import com.privovel.wsn.smarthome.util.StringUtils;

/**
 * 电动车im服务,后台服务
 *
 */
public class CarPushService extends Service {
	/**
	 * Static so every start of the service shares one manager; null means init has not run in this
	 * process, and each branch checks it before use.
	 */
	static CarConnectorManager manager;
	private IBinder binder = new ConnectedBinder();
	static AlarmManager alarmManager;
	static PendingIntent keepAliveIntent;
	/**
	 * Changed only through the binder's setConnectedLogin; starts false in each new service
	 * instance.
	 */
	private boolean login = false;
	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent is ignored; START_REDELIVER_INTENT below asks the system to restart the
		// service with the last intent if its process is killed.
		if (intent != null) {
			String action = intent.getStringExtra(CarPushManager.SERVICE_ACTION);

			if (!StringUtils.isEmpty(action)) {
				// 非销毁操作均需要进行初始化，
				if (!CarPushManager.ACTION_DESTORY.equals(action)) {
					// Because destroy skips init, a destroy in a fresh process creates no manager
					// or alarm, and the teardown branch then only stops the service.
					init();
				}
				/*** 重新连接服务端 ****/
				if (CarPushManager.ACTION_CONNECTION.equals(action)) {
					String host =  intent.getStringExtra(CIMDataConfig.KEY_CAR_IM_SERVIER_HOST);
					// The port falls back to 18881 when the extra is absent; an empty host skips
					// the connect.
					int port = intent.getIntExtra(CIMDataConfig.KEY_CAR_IM_SERVIER_PORT, 18881);
					String user = intent.getStringExtra(CIMDataConfig.KEY_CAR_ACCOUNT);
					//交互连接服务端
					if(!StringUtils.isEmpty(host) && manager != null){
						manager.connect(host, port, user);
					}
				}

				/*** 发送结构化请求 ****/
				if (CarPushManager.ACTION_SENDREQUEST.equals(action)){
					if(manager != null){
						try {
						 	// Send exceptions are printed and swallowed, and the caller gets no
						 	// result.
						 	manager.send(intent.getStringExtra(CarPushManager.KEY_SEND_BODY));
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

				}

				/*** 断开，关闭服务端连接 ****/
				if (CarPushManager.ACTION_DISCONNECTION.equals(action)) {
					if(manager != null){
						// 断开，关闭服务端连接
						manager.closeSession();
					}
				}

				/*** 销毁，关闭服务端连接 ****/
				if (CarPushManager.ACTION_DESTORY.equals(action)) {
					try{
						if(manager != null){
							// 取消定时器
							alarmManager.cancel(keepAliveIntent);
							// 推送销毁
							keepAliveIntent.cancel();
							//断开连接，关闭服务端连接
							manager.destroy();
						}
						// 停止服务
						stopSelf();
						// This ends the whole process the service runs in, not just the service.
						android.os.Process.killProcess(android.os.Process.myPid());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				/*** 查询连接状态 ****/
				if (CarPushManager.ACTION_CONNECTION_STATUS.equals(action)) {
					if(manager != null){
						manager.deliverIsConnected();
					}
				}

				/*** 保持与服务端的连接 ****/
				if (CarPushManager.ACTION_CONNECTION_KEEPALIVE.equals(action)) {
					// Both flags are re-read from storage on each tick, so a stop or destroy
					// recorded after the alarm was set suppresses reconnecting.
					boolean s = CIMDataConfig.getBoolean(this, CIMDataConfig.KEY_CAR_MANUAL_STOP);
					boolean i = CIMDataConfig.getBoolean(this, CIMDataConfig.KEY_CAR_IM_DESTORYED);
					// 非人为手动停止操作 和销毁操作
					if (!s && !i && manager != null) {
						// 是否已经连接上服务端。如果断开连接，重新连接
						if(!manager.isConnected()){
							Log.d(CarPushService.class.getSimpleName(), "isConnected() = "+ false + " " );
							// Host and port come from this intent's extras, with port defaulting
							// to 18881; unlike ACTION_CONNECTION, no account is passed and the
							// host is not checked for emptiness.
							String host =  intent.getStringExtra(CIMDataConfig.KEY_CAR_IM_SERVIER_HOST);
							int port = intent.getIntExtra(CIMDataConfig.KEY_CAR_IM_SERVIER_PORT, 18881);
							manager.connect(host, port);
						}
						else {
							Log.d(CarPushService.class.getSimpleName(), "isConnected() = "+ true + " ");

							// 是否已经发送登陆服务端
							if(!login){
								Log.d(CarPushService.class.getSimpleName(), "isLogin() = "+ false + " ");
								// Connected but not flagged as logged in, so the login is sent
								// again on each tick until a bound client calls
								// setConnectedLogin(true).
								manager.sendLogin();
							}else{
								Log.d(CarPushService.class.getSimpleName(), "isLogin() = "+ true + " ");
							}
						}
					}
				}
			}
		}
		return START_REDELIVER_INTENT;
	}

	private void init(){
		// 初始化工作
		if(manager == null){
			// Runs once per process, guarded by manager being null.
			manager= CarConnectorManager.getManager(getApplicationContext());
			//发送keepAlive请求
			keepAliveIntent = PendingIntent.getBroadcast(CarPushService.this,  0, new Intent(CarPushService.this, CarKeepAliveReceiver.class),
					PendingIntent.FLAG_CANCEL_CURRENT);
			// FLAG_CANCEL_CURRENT replaces any earlier PendingIntent for the same receiver; the
			// first alarm fires 30000 ms from now and then every 30000 ms, waking the device.
			alarmManager = (AlarmManager)this.getSystemService(ALARM_SERVICE);
			// 每30秒触发一次
			alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, (System.currentTimeMillis() + 30000L), 30000L, keepAliveIntent);
		}
	}


	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	public class ConnectedBinder extends Connected.Stub {

		@Override
		public boolean isConnected() throws RemoteException {

			// Reports false when init has not run.
			return manager != null ? manager.isConnected() : false;
		}

		@Override
		public boolean netWorkAvailable() throws RemoteException {

			// The manager check only gates the call; the answer comes from the static
			// netWorkAvailable using the application context.
			return manager != null ? CarConnectorManager.netWorkAvailable(getApplicationContext()) : false;
		}
		/**
		 * 设置登录标识
		 * @param isLogin true 登陆 false 未登陆
		 */
		@Override
		public void setConnectedLogin(boolean isLogin) throws RemoteException {
			// Sets the flag on the service instance that created this binder.
			setLogin(isLogin);
		}
	}

	public boolean isLogin() {
		return login;
	}

	public void setLogin(boolean login) {
		this.login = login;
	}
}
