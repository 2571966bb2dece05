/*
 * Process-wide application object. onCreate publishes the instance for the static helpers, derives
 * the account cipher key, opens the FinalDb database, installs the crash handler and initializes
 * the map and WeChat SDKs. The other methods are services that pages call: reading and writing the
 * setting preferences, an activity list that finish() closes together, binding the camera
 * BridgeService, the refresh receiver, home and car push connections, a lazily built Bluetooth
 * printer helper, and version lookups.
 */
package com.privovel.app;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.os.Build;
import android.os.IBinder;
import android.os.Process;
import android.provider.Settings;
import android.util.Base64;

import com.baidu.android.pushservice.PushConstants;
import com.baidu.android.pushservice.PushManager;
import com.baidu.mapapi.SDKInitializer;
import com.galvanix.cim.client.android.CIMPushManager;
import com.privovel.app.handler.MyCrashHandler;
import com.privovel.app.service.CheckNoticService;
import com.privovel.app.util.AccountUtil;
import com.privovel.car.im.CarPushManager;
import com.privovel.print.io.printer.BluetoothPrinterHelper;
import com.privovel.wsn.smarthome.net.http.SmartHomeConstant;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.velribex.helper.IPCamHelper;
import com.velribex.service.BridgeService;

import net.tsz.afinal.FinalDb;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 应用：数据库、设置、活动栈、通知、摄像头服务、推送、智能家居与车辆连接、蓝牙打印机。
 */
public class PrivovelApp extends Application {
	private static final String DB_NAME = "privovel.db";
	private static final String SETTING = "setting";
	private static final String PUSH_API_KEY = "privovel_push_api_key";

	/**
	 * Set first in onCreate. getAndroid_id and getPackName dereference it, so they only work after
	 * that.
	 */
	private static PrivovelApp instance;

	public UserEncrypt userEncrypt;
	private FinalDb db;
	private IWXAPI wxApi;
	private Dialog progressDialog;
	private BluetoothPrinterHelper printerHelper;
	private final List<Activity> activities = new ArrayList<Activity>();
	/**
	 * Tracks the camera service binding. stopForegroundService checks it because unbinding a
	 * connection that is not bound throws IllegalArgumentException.
	 */
	private boolean bind;

	private final ServiceConnection cameraConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			bind = true;
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			bind = false;
		}
	};

	private final BroadcastReceiver cameraRefreshReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			IPCamHelper.reload();
		}
	};

	public static PrivovelApp getInstance() {
		return instance;
	}

	public static String getAndroid_id() {
		return Settings.Secure.getString(instance.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public static String getPackName() {
		return instance.getPackageName();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		// Must follow the instance assignment, since getAndroid_id reads instance. The key
		// therefore changes with the package name or the device id.
		userEncrypt = new UserEncrypt(getPackageName() + getAndroid_id());
		db = FinalDb.create(this, DB_NAME);
		Thread.setDefaultUncaughtExceptionHandler(MyCrashHandler.getInstance());
		SDKInitializer.initialize(this);
		// Called for its side effect: it creates and registers the WeChat API once at startup.
		getWxApi();
	}

	/** 登录用户绑定推送（启动时已保存的用户进入主页，或登录成功后）；游客不绑定。 */
	public void startPush() {
		PushManager.startWork(this, PushConstants.LOGIN_TYPE_API_KEY, PUSH_API_KEY);
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
		finish();
	}

	public FinalDb getDb() {
		return db;
	}

	/** 有则更新，无则新增（按主键）：主键大于 0 即已有其行，同 UserDBHelp.saveUser。 */
	public void saveToDB(Object o) {
		int id;
		try {
			// Reads the primary key through a public getId method; a class without one surfaces as
			// IllegalArgumentException. Example: id 0 inserts a new row, and id 7 updates row 7.
			id = ((Number) o.getClass().getMethod("getId").invoke(o)).intValue();
		} catch (ReflectiveOperationException e) {
			throw new IllegalArgumentException(e);
		}
		if (id > 0) {
			db.update(o);
		} else {
			db.save(o);
		}
	}

	public void removeFromDB(Object o) {
		db.delete(o);
	}

	/** 数据库出错时删除数据库文件，下次启动重新建表。 */
	public void resetDB() {
		deleteDatabase(DB_NAME);
	}

	private SharedPreferences setting() {
		return getSharedPreferences(SETTING, Context.MODE_PRIVATE);
	}

	public String getStringFromSetting(String key) {
		// Returns null when the key was never saved.
		return setting().getString(key, null);
	}

	public void saveStringToSetting(String key, String value) {
		// commit writes synchronously, so the value is on disk when this returns; the other
		// setters use commit as well.
		setting().edit().putString(key, value).commit();
	}

	public boolean getBooleanFromSetting(String key, boolean defValue) {
		return setting().getBoolean(key, defValue);
	}

	public void saveBooleanToSetting(String key, boolean value) {
		setting().edit().putBoolean(key, value).commit();
	}

	public void removeDatafromSetting(String key) {
		setting().edit().remove(key).commit();
	}

	public NotificationManager getNotificationManager() {
		return (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/** 停止未读消息检查。 */
	public void stopNoticty() {
		stopService(new Intent(this, CheckNoticService.class));
	}

	public boolean isMainProcess() {
		ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		List<RunningAppProcessInfo> list = am.getRunningAppProcesses();
		if (list != null) {
			for (RunningAppProcessInfo info : list) {
				// Finds this process's own entry; it is the main process when its name equals the
				// package name. A null list, or no matching pid, counts as main.
				if (info.pid == Process.myPid()) {
					return getPackageName().equals(info.processName);
				}
			}
		}
		return true;
	}

	public void addActivity(Activity activity) {
		// Walks backwards so that removing an entry does not shift the indices still to be
		// visited.
		for (int i = activities.size() - 1; i >= 0; i--) {
			if (activities.get(i).isFinishing()) {
				activities.remove(i);
			}
		}
		activities.add(activity);
	}

	/** 关闭加入过的全部活动。 */
	public void finish() {
		for (Activity activity : activities) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
		// Cleared after the loop rather than during it, since removing from the list while the
		// for-each iterates over it would throw ConcurrentModificationException.
		activities.clear();
	}

	/** 已登录（非游客）才可直接进入聊天等页面。 */
	public boolean can() {
		return !AccountUtil.isGuest();
	}

	/** 摄像头服务是否已绑定。 */
	public boolean isBind() {
		return bind;
	}

	public void startForegroundService() {
		Intent intent = new Intent(this, BridgeService.class);
		// Started as well as bound, so the service keeps running after the binding goes away.
		startService(intent);
		bindService(intent, cameraConnection, Context.BIND_AUTO_CREATE);
	}

	public void stopForegroundService() {
		if (bind) {
			unbindService(cameraConnection);
			bind = false;
		}
		stopService(new Intent(this, BridgeService.class));
	}

	/** 摄像头列表刷新广播（"refresh_receiver"）。 */
	public void registerBoradcastReceiver() {
		registerReceiver(cameraRefreshReceiver, new IntentFilter("refresh_receiver"));
	}

	public void destroyBoradcastReceiver() {
		try {
			// unregisterReceiver throws IllegalArgumentException for a receiver that is not
			// registered. Catching it lets this run before registration, or twice.
			unregisterReceiver(cameraRefreshReceiver);
		} catch (IllegalArgumentException e) {
		}
	}

	public void initHomeConnection(String username, int homeId) {
		CIMPushManager.init(this, SmartHomeConstant.getHomeIp(), SmartHomeConstant.HOME_IM_PORT, username, homeId);
	}

	public void initCarConnection(String user) {
		CarPushManager.init(this, SmartHomeConstant.getCarIp(), SmartHomeConstant.CAR_IM_PORT, user);
	}

	public BluetoothPrinterHelper getPrinterHelper(Context context) {
		// Built once with the application context and kept. disConnectPrinter only disconnects it,
		// so later calls reuse the same helper.
		if (printerHelper == null) {
			printerHelper = new BluetoothPrinterHelper();
			printerHelper.init(this);
		}
		return printerHelper;
	}

	public void disConnectPrinter() {
		if (printerHelper != null) {
			printerHelper.disConnected();
		}
	}

	public IWXAPI getWxApi() {
		if (wxApi == null) {
			wxApi = WXAPIFactory.createWXAPI(this, Constant.WX_APP_ID);
			wxApi.registerApp(Constant.WX_APP_ID);
		}
		return wxApi;
	}

	public Resources getRes() {
		return getResources();
	}

	public int getVersionCode() {
		PackageInfo info = packageInfo();
		// packageInfo yields null on any lookup error, which gives version code 0 here and an
		// empty version name below.
		return info == null ? 0 : info.versionCode;
	}

	public String getVersionName() {
		PackageInfo info = packageInfo();
		return info == null ? "" : info.versionName;
	}

	private PackageInfo packageInfo() {
		try {
			return getPackageManager().getPackageInfo(getPackageName(), 0);
		} catch (Exception e) {
			return null;
		}
	}

	public int getAndroidSDKVersion() {
		return Build.VERSION.SDK_INT;
	}

	public Dialog getProgressDialog() {
		return progressDialog;
	}

	public void setProgressDialog(Dialog progressDialog) {
		this.progressDialog = progressDialog;
	}

	/**
	 * 本机保存的账号、密码加密（AES，密钥取自包名与设备号）。
	 */
	public static class UserEncrypt {
		private final SecretKeySpec key;

		UserEncrypt(String seed) {
			try {
				// MD5 gives 16 bytes, so the cipher is AES-128 keyed by the package name plus the
				// Android id.
				byte[] k = MessageDigest.getInstance("MD5").digest(seed.getBytes("UTF-8"));
				key = new SecretKeySpec(k, "AES");
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}

		public String encryptString(String s) {
			try {
				Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
				c.init(Cipher.ENCRYPT_MODE, key);
				// The plaintext is UTF-8 encoded and padded to whole 16-byte blocks; e.g. a 5-byte
				// string becomes 16 bytes of ciphertext and 24 Base64 characters. NO_WRAP keeps
				// the result on one line.
				return Base64.encodeToString(c.doFinal(s.getBytes("UTF-8")), Base64.NO_WRAP);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}

		public String decryptString(String s) {
			try {
				Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
				c.init(Cipher.DECRYPT_MODE, key);
				return new String(c.doFinal(Base64.decode(s, Base64.NO_WRAP)), "UTF-8");
			} catch (Exception e) {
				// Any failure, such as text saved under a different key or malformed Base64,
				// yields an empty string, so callers cannot tell it apart from an encrypted empty
				// value.
				return "";
			}
		}
	}
}
