/*
 * Process-wide chat state kept in static fields. clear resets only the open chat user and
 * isInChat, leaving the client-service and background flags as they were.
 */
package com.privovel.app;

/**
 * 聊天状态：当前打开的聊天对象、是否在聊天/客服界面、程序是否在后台。用来决定收到消息时是否通知。
 */
public class SocketConstant {
	public static boolean isInChat = false;
	public static boolean inClientServiceActivity = false;
	private static String user_id;
	private static boolean background = false;

	public static String getUser_id() {
		return user_id;
	}

	public static void setUser_id(String user_id) {
		SocketConstant.user_id = user_id;
	}

	public static boolean isBackground() {
		return background;
	}

	public static void setBackground(boolean background) {
		SocketConstant.background = background;
	}

	/** 离开聊天界面 */
	public static void clear() {
		user_id = null;
		isInChat = false;
	}
}
