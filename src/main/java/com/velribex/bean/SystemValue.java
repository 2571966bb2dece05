package com.velribex.bean;

/**
 * The camera the live screen shows, set by the screen that opens it.
 */
public class SystemValue {
	public static String deviceId = null;
	public static String deviceName = null;
	public static String devicePass = null;
	public static String account = null;
}
