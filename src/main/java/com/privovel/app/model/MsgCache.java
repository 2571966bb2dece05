/*
 * Records one received message id in the msg_cache table together with the un string and the long
 * t, so a message seen before can be matched by its msgid.
 */
package com.privovel.app.model;

import net.tsz.afinal.annotation.sqlite.Table;

/**
 * 已收到的消息 id（去重用）
 */
@Table(name = "msg_cache")
public class MsgCache {
	private int id;
	private String msgid;
	private String un;
	private long t;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getMsgid() {
		return msgid;
	}

	public void setMsgid(String msgid) {
		this.msgid = msgid;
	}

	public String getUn() {
		return un;
	}

	public void setUn(String un) {
		this.un = un;
	}

	public long getT() {
		return t;
	}

	public void setT(long t) {
		this.t = t;
	}
}
