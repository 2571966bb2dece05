/*
 * Holds one MinaHelper created when the class loads, and every call to getIntanceHelper returns
 * that same instance.
 */
package com.privovel.wsn.smarthome.app;

import com.privovel.wsn.smarthome.helper.MinaHelper;

/**
 * 智能家居的全局入口：界面进程中唯一的MinaHelper（登录信息、设备、场景等缓存）
 */
public class SmartHomeApp {

	private static final MinaHelper helper = new MinaHelper();

	public static MinaHelper getIntanceHelper() {
		return helper;
	}
}
