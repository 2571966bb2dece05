/*
 * Static helpers that store and read connection settings in a single private SharedPreferences
 * file named by CIM_CONFIG_INFO, under the key names declared here. Each put commits synchronously
 * and does nothing without a context. Each get returns a fixed fallback for a null context and a
 * default when the key is missing.
 */
package com.galvanix.cim.client.android;

import android.content.Context;

/**
 * mina连接参数配置  （连接IP + 端口  账号）
 *
 */
public class CIMDataConfig {
	public static String CIM_CONFIG_INFO = "IM_CONFIG_INFO";

	public static String KEY_HOME_ACCOUNT = "KEY_HOME_ACCOUNT";
	public static String KEY_HOME_ID = "KEY_HOME_ID";
	public static String KEY_HOME_MANUAL_STOP = "KEY_HOME_MANUAL_STOP";
	public static String KEY_HOME_IM_DESTORYED = "KEY_HOME_IM_DESTORYED";
	public static String KEY_HOME_IM_SERVIER_HOST = "KEY_HOME_IM_SERVIER_HOST";
	public static String KEY_HOME_IM_SERVIER_PORT = "KEY_HOME_IM_SERVIER_PORT";

	public static String KEY_CAR_ACCOUNT = "KEY_CAR_ACCOUNT";
	public static String KEY_CAR_MANUAL_STOP = "KEY_CAR_MANUAL_STOP";
	public static String KEY_CAR_IM_DESTORYED = "KEY_CAR_IM_DESTORYED";
	public static String KEY_CAR_IM_SERVIER_HOST = "KEY_CAR_IM_SERVIER_HOST";
	public static String KEY_CAR_IM_SERVIER_PORT = "KEY_CAR_IM_SERVIER_PORT";

	public CIMDataConfig() {
	}


	public static void putString(Context context, String key, String value) {
		if(context != null) {
			// commit writes before returning, so a get right afterwards sees the value; its
			// boolean result is ignored.
			context.getSharedPreferences(CIM_CONFIG_INFO, Context.MODE_PRIVATE).edit().putString(key, value).commit();
		}
	}

	public static String getString(Context context, String key) {
		// A null context gives an empty string but a missing key gives null, so callers see either
		// value when nothing is stored.
		return context == null ? "" : context.getSharedPreferences(CIM_CONFIG_INFO, Context.MODE_PRIVATE).getString(key, null);
	}

	public static void putBoolean(Context context, String key, boolean value) {
		if(context != null) {
			context.getSharedPreferences(CIM_CONFIG_INFO, Context.MODE_PRIVATE).edit().putBoolean(key, value).commit();
		}
	}

	public static boolean getBoolean(Context context, String key) {
		// A missing key or a null context reads as false.
		return context != null ? context.getSharedPreferences(CIM_CONFIG_INFO, Context.MODE_PRIVATE).getBoolean(key, false) : false;
	}

	public static void putInt(Context context, String key, int value) {
		if(context != null) {
			context.getSharedPreferences(CIM_CONFIG_INFO, Context.MODE_PRIVATE).edit().putInt(key, value).commit();
		}
	}

	public static int getInt(Context context, String key) {
		// A missing key or a null context reads as 0, which CIMConnectorManager.sendLogin treats
		// as having no home id.
		return context != null ? context.getSharedPreferences(CIM_CONFIG_INFO, Context.MODE_PRIVATE).getInt(key, 0) : 0;
	}

}
