/*
 * Lists the push categories the user can receive, each with a Chinese label and a check flag that
 * starts as true for every entry.
 */
package com.privovel.app.enums;

/**
 * 推送接收类型
 * 
 */
public enum PushNoticeType{
	
	CHAT("聊天消息",true),
	CLIENT_CHAT("客服消息", true), // 接收客服消息
	COMPANY_DYNAMIC("公司动态", true),
	EXPAND("公众号消息",true),
	FRIEND_REQUEST("好友请求", true), // 接收好友请求
	SMARTHOME_NOTIC("智能家居消息", true); // 接收智能家居消息
	
	
	private PushNoticeType(String name, boolean check) {
		this.name = name;
		this.check = check;
	}
	
	/**
	 * This field holds the Chinese label and is separate from the enum's own name() method.
	 */
	public String name;
	
	public boolean check;

	public boolean getCheck() {
		return check;
	}

	public String getName() {
		return name;
	}
}
