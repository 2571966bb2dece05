/*
 * Holds one chat message as a bean that afinal maps to the message_item table and fastjson turns
 * into JSON through its getters. The two message constructors fill in a new outgoing message: they
 * stamp t with the server-time marker, set isn to 1 and ic to 0, and take cid from the current
 * account's number, so AccountUtil must already hold a user. Getters marked serialize = false keep
 * id, ic, ip, isl, isn, iu, mid and the derived time out of the JSON, while @Transient keeps
 * img_local_path out of the table.
 */
package com.privovel.app.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.privovel.app.enums.MessageType;
import com.privovel.app.interfaces.IModel;
import com.privovel.app.util.AccountUtil;

import java.io.Serializable;

import net.tsz.afinal.annotation.sqlite.Table;
import net.tsz.afinal.annotation.sqlite.Transient;

@Table(name = "message_item")
public class TalkMessageItem implements IModel, Cloneable, Serializable {
	@JSONField(serialize = false)
	@Transient
	private static final long serialVersionUID = 1L;
	private int id;
	/**
	 * Not stored as a column, but still written to JSON because its getter has no serialize =
	 * false.
	 */
	@Transient
	private String img_local_path;
	private String iurl;
	private String mid;
	private String sc;
	private String url;
	/**
	 * ip, isl, iu and vl start at 0 on every constructor path, since no constructor sets them.
	 */
	private int ip = 0;
	private int isl = 0;
	private int iu = 0;
	private int vl = 0;
	private String m;
	private int ic;
	private String t; // time, or @PRIVOVEL_SYSTEM_TIME@ until the server sets it
	private int isn;
	private String mt;
	private String u;
	private String cid;

	public TalkMessageItem() {
	}

	/**
	 * Uses the normal-chat type from MessageType; the three-argument form below takes the type
	 * string instead and is otherwise the same.
	 */
	public TalkMessageItem(String user_id, String message) {
		m = message;
		ic = 0;
		t = "@PRIVOVEL_SYSTEM_TIME@";
		isn = 1;
		mt = MessageType.NormalChat.getType_();
		u = user_id;
		cid = AccountUtil.getUser().getNumber();
	}

	public TalkMessageItem(String user_id, String message, String msg_type) {
		m = message;
		ic = 0;
		t = "@PRIVOVEL_SYSTEM_TIME@";
		isn = 1;
		mt = msg_type;
		u = user_id;
		cid = AccountUtil.getUser().getNumber();
	}

	@Override
	public TalkMessageItem clone() {
		TalkMessageItem itemClone = null;
		try {
			itemClone = (TalkMessageItem) super.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		return itemClone;
	}

	public String getCid() {
		return cid;
	}

	public void setCid(String cid) {
		this.cid = cid;
	}

	@JSONField(serialize = false)
	public int getIc() {
		return ic;
	}

	public void setIc(int ic) {
		this.ic = ic;
	}

	@Override
	@JSONField(serialize = false)
	public int getId() {
		return id;
	}

	@Override
	public void setId(int id) {
		this.id = id;
	}

	public String getImg_local_path() {
		return img_local_path;
	}

	public void setImg_local_path(String img_local_path) {
		this.img_local_path = img_local_path;
	}

	@JSONField(serialize = false)
	public int getIp() {
		return ip;
	}

	public void setIp(int ip) {
		this.ip = ip;
	}

	@JSONField(serialize = false)
	public int getIsl() {
		return isl;
	}

	public void setIsl(int isl) {
		this.isl = isl;
	}

	@JSONField(serialize = false)
	public int getIsn() {
		return isn;
	}

	public void setIsn(int isn) {
		this.isn = isn;
	}

	@JSONField(serialize = false)
	public int getIu() {
		return iu;
	}

	public void setIu(int iu) {
		this.iu = iu;
	}

	public String getIurl() {
		return iurl;
	}

	public void setIurl(String iurl) {
		this.iurl = iurl;
	}

	public String getM() {
		return m;
	}

	public void setM(String m) {
		this.m = m;
	}

	@JSONField(serialize = false)
	public String getMid() {
		return mid;
	}

	public void setMid(String mid) {
		this.mid = mid;
	}

	public String getMt() {
		return mt;
	}

	public void setMt(String mt) {
		this.mt = mt;
	}

	public String getSc() {
		return sc;
	}

	public void setSc(String sc) {
		this.sc = sc;
	}

	public String getT() {
		return t;
	}

	public void setT(String t) {
		this.t = t;
	}

	@JSONField(serialize = false)
	public long getTime() {
		return t.equals("@PRIVOVEL_SYSTEM_TIME@") ? 0 : Long.parseLong(t);
	}

	public String getU() {
		return u;
	}

	public void setU(String u) {
		this.u = u;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getVl() {
		return vl;
	}

	public void setVl(int vl) {
		this.vl = vl;
	}
}
