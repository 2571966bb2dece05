/*
 * Stores the push bind flag as a boolean under bind_flag in the private baidu_push preferences
 * file, written synchronously with commit.
 */
package com.baidu.push;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 推送绑定状态（onBind 成功时记为已绑定，解绑成功时清除）
 */
public class Utils {
	private static final String PREFERENCES_NAME = "baidu_push";
	private static final String KEY_BIND = "bind_flag";

	public static void setBind(Context context, boolean flag) {
		SharedPreferences sp = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		sp.edit().putBoolean(KEY_BIND, flag).commit();
	}
}
