/*
 * Plain data holder for one message item: a user number, message identifiers, title, link, post
 * date, body text and a read flag. Each field has a getter and setter that store or return the
 * value with no checks.
 */
package com.privovel.app.model.api;

public class GetMsgItemModel {

	String user_number;
	String msg_uuid;
	String msg_msgID;
	String msg_title;
	String msg_url;
	/**
	 * The post date is kept twice, as text here and as a long below, and the setters do not keep
	 * the two in step, so each must be set on its own.
	 */
	String msg_postDate;
	long msg_postTime;
	String msg_context;
	/**
	 * Starts false as a boolean default until setMsg_readed is called.
	 */
	boolean msg_readed;
	public String getMsg_context() {
		return msg_context;
	}
	public void setMsg_context(String msg_context) {
		this.msg_context = msg_context;
	}
	public String getMsg_msgID() {
		return msg_msgID;
	}
	public void setMsg_msgID(String msg_msgID) {
		this.msg_msgID = msg_msgID;
	}
	public String getMsg_postDate() {
		return msg_postDate;
	}
	public void setMsg_postDate(String msg_postDate) {
		this.msg_postDate = msg_postDate;
	}
	public long getMsg_postTime() {
		return msg_postTime;
	}
	public void setMsg_postTime(long msg_postTime) {
		this.msg_postTime = msg_postTime;
	}
	public String getMsg_title() {
		return msg_title;
	}
	public void setMsg_title(String msg_title) {
		this.msg_title = msg_title;
	}
	public String getMsg_url() {
		return msg_url;
	}
	public void setMsg_url(String msg_url) {
		this.msg_url = msg_url;
	}
	public String getMsg_uuid() {
		return msg_uuid;
	}
	public void setMsg_uuid(String msg_uuid) {
		this.msg_uuid = msg_uuid;
	}
	public String getUser_number() {
		return user_number;
	}
	public void setUser_number(String user_number) {
		this.user_number = user_number;
	}
	public boolean isMsg_readed() {
		return msg_readed;
	}
	public void setMsg_readed(boolean msg_readed) {
		this.msg_readed = msg_readed;
	}

}
