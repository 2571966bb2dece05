/*
 * Serializable data holder for a customer-service message or event, so it can travel in an Intent
 * or Bundle. It carries the action, message ids and text, room and shop ids, sender names and
 * photo, a long time and whether it came from the customer.
 */
package com.privovel.app.model;

import java.io.Serializable;

/**
 * 客服消息（csmsg_*），msgs 和 rooms 是 JSON 文本
 */
public class ClientServiceBean implements Serializable {
	/**
	 * A plain string; no fixed set of values is checked here.
	 */
	private String action;
	private String msg;
	private String msgid;
	/**
	 * Stored and returned unparsed, so turning it into objects is left to the reader.
	 */
	private String msgs;
	private String name;
	private String nickname;
	private String roomid;
	private String rooms;
	private String shop_uid;
	private String shopid;
	private String tabid;
	/**
	 * Defaults to 0 until set.
	 */
	private long time;
	/**
	 * Getter and setter names keep the underscore, so bean-based mapping uses the keys user_name,
	 * user_photo and shop_uid.
	 */
	private String user_name;
	private String user_photo;
	/**
	 * Read through isFromCustomer and false unless set.
	 */
	private boolean fromCustomer;

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getMsgid() {
		return msgid;
	}

	public void setMsgid(String msgid) {
		this.msgid = msgid;
	}

	public String getMsgs() {
		return msgs;
	}

	public void setMsgs(String msgs) {
		this.msgs = msgs;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getRoomid() {
		return roomid;
	}

	public void setRoomid(String roomid) {
		this.roomid = roomid;
	}

	public String getRooms() {
		return rooms;
	}

	public void setRooms(String rooms) {
		this.rooms = rooms;
	}

	public String getShop_uid() {
		return shop_uid;
	}

	public void setShop_uid(String shop_uid) {
		this.shop_uid = shop_uid;
	}

	public String getShopid() {
		return shopid;
	}

	public void setShopid(String shopid) {
		this.shopid = shopid;
	}

	public String getTabid() {
		return tabid;
	}

	public void setTabid(String tabid) {
		this.tabid = tabid;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public String getUser_name() {
		return user_name;
	}

	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}

	public String getUser_photo() {
		return user_photo;
	}

	public void setUser_photo(String user_photo) {
		this.user_photo = user_photo;
	}

	public boolean isFromCustomer() {
		return fromCustomer;
	}

	public void setFromCustomer(boolean fromCustomer) {
		this.fromCustomer = fromCustomer;
	}
}
