/*
 * Data holder for one customer-service room entry: tab id, index, names, room id, shop name,
 * photo, a lock label and a new-message flag.
 */
package com.privovel.app.model;

/**
 * 客服房间（左侧列表一项）
 */
public class ClientServiceInfoBean {
	private String tabId;
	/**
	 * An int position value, 0 until set.
	 */
	private int index;
	private String name;
	private String nickname;
	private String roomid;
	private String shopName;
	private String user_photo;
	/**
	 * Starts as the fixed text "未锁定", so a new entry shows that label until setLocked replaces it.
	 */
	private String locked = "未锁定";
	/**
	 * False until set, so a new entry starts with no new-message mark.
	 */
	private boolean newMsg;

	public String getTabId() {
		return tabId;
	}

	public void setTabId(String tabId) {
		this.tabId = tabId;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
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

	public String getShopName() {
		return shopName;
	}

	public void setShopName(String shopName) {
		this.shopName = shopName;
	}

	public String getUser_photo() {
		return user_photo;
	}

	public void setUser_photo(String user_photo) {
		this.user_photo = user_photo;
	}

	public String getLocked() {
		return locked;
	}

	public void setLocked(String locked) {
		this.locked = locked;
	}

	public boolean isNewMsg() {
		return newMsg;
	}

	public void setNewMsg(boolean newMsg) {
		this.newMsg = newMsg;
	}
}
