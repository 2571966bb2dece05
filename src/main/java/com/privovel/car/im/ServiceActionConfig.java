package com.privovel.car.im;

/**
 * CIM服务激活广播配置类
 *
 */
public class ServiceActionConfig {
	/**
	 * 用于CIM服务激活的广播请使用本包名作为action请求
	 */
	public static String ACTION_HOME_SERVICE = "com.privovel.smarthome.client.im.push";
	/**
	 * 用于CIM服务激活的广播请使用本包名作为action请求
	 */
	public static String ACTION_CAR_SERVICE = "com.privovel.smartcar.client.im.push";
}
