/*
 * Reads device facts: IMEI, a cached model-plus-IMEI string, BLE support, whether Bluetooth is on,
 * the tablet screen class, the package name and the current process name. Each method catches its
 * own failures and falls back to null, false or "" instead of throwing. Bluetooth action strings
 * are held here as mutable statics.
 */
package com.privovel.wsn.smarthome.util;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.telephony.TelephonyManager;

public class MobileUtil {

	public static String BLUE_ACTION = "BLUE_ACTION";// 蓝牙操作的广播
	
	public static String ACTION_BLUE_OPEN  = "ACTION_BLUE_OPEN";
	public static String ACTION_BLUE_CLOSE  = "ACTION_BLUE_CLOSE";//蓝牙操作的广播里面的内容
	/** 获取手机的IMEI号 **/
	public static String getMobileIMEI(Context context) {
		String imei = null;
		try {
			TelephonyManager TelephonyMgr = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			// Any exception, such as a denied phone permission, is caught, and the method returns
			// null.
			imei = TelephonyMgr.getDeviceId();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return imei;
	}
	
	/** 获取系统操作系统信息 */
	public static String sysDeviceInfo = null;

	public static String getSysDeviceInfo(Context context) {
		try {
			// Cached after the first non-empty build, so later calls ignore their context; a null
			// IMEI yields "Android-<model>-null".
			if (StringUtils.isEmpty(sysDeviceInfo)) {
				sysDeviceInfo = "Android-" + Build.MODEL + "-"
						+ getMobileIMEI(context);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sysDeviceInfo;
	}
	/**
	 * 判断是否支持低功耗蓝牙
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
	public static boolean isSupportBLE(Context context) {
		boolean isSupport = false;
		try {
			// BLE counts as supported only when the feature is declared and a BluetoothManager
			// with a non-null adapter exists.
			isSupport = context.getPackageManager().hasSystemFeature("android.hardware.bluetooth_le");
			if (isSupport) {
				// 初始化BLE
				final BluetoothManager bluetoothManager = 
						(BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
				if (bluetoothManager == null || bluetoothManager.getAdapter() == null) {
					return false;				
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isSupport;
	}
		
	/** 判断蓝牙是否已打开 */
	public static boolean isOpenBlue() {
		boolean isOpenBlue = false;
		try {
			BluetoothAdapter mBluetoothAdapter = BluetoothAdapter
					.getDefaultAdapter();
			if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
				isOpenBlue = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isOpenBlue;
	}
	
	/** 判断是否是平板 */
	public static boolean isTablet(Context context) {
		boolean isTablet = false;
		try {
			// LARGE and XLARGE size classes both pass, since the masked size value is compared
			// with >=.
			if ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE) {
				isTablet = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isTablet;
	}
	
	/** 获取应用包名 */
	public static String getPackageName(Context context) {
		String packageName = "";
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			// Returns "" when the package lookup fails.
			packageName = info.packageName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return packageName;
	}
	
	/** 获取当前进程名 */
	public static String getCurProcessName(Context context) {
		String processName = null;
		try {
			int pid = android.os.Process.myPid();
			ActivityManager mActivityManager = (ActivityManager) context
					.getSystemService(Context.ACTIVITY_SERVICE);
			// A null process list throws inside the try and is caught, so the method returns null,
			// as it does when no entry matches this pid.
			for (ActivityManager.RunningAppProcessInfo appProcess : mActivityManager
					.getRunningAppProcesses()) {
				if (appProcess.pid == pid) {
					processName = appProcess.processName;
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return processName;
	}

}
