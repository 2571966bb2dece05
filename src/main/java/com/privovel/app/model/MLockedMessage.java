/*
 * Holds a name, a nickname, a room ID and a tab ID, with the nickname URL-decoded as UTF-8 when it
 * is set.
 */
package com.privovel.app.model;

import java.net.URLDecoder;

public class MLockedMessage {
	String name;
	String nickName;
	String  roomid;
	String  tabid;
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getNickName() {
		return nickName;
	}
	// 解码失败时退回到 name
	public void setNickName(String nickName) {
			
		try {
			// The fallback reads this.name at call time, so setName must be called first or the
			// nickname becomes null. A null argument also takes the fallback.
			nickName=URLDecoder.decode(nickName,"utf-8");
		} catch (Exception e) {
			nickName=this.name;
		}
		
		this.nickName = nickName;
	}
	public String getRoomid() {
		return roomid;
	}
	public void setRoomid(String roomid) {
		this.roomid = roomid;
	}
	public String getTabid() {
		return tabid;
	}
	public void setTabid(String tabid) {
		this.tabid = tabid;
	}
	
}
