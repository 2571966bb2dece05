/*
 * Data holder for a reminder: requestID, title, msg, url, type, a long time and a string
 * repeatTime. It has plain getters and setters with no validation, and until set the strings are
 * null and the numbers 0.
 */
package com.privovel.app.model;

/**
 * 网页设置的提醒（打卡等）
 */
public class AlarmInfo {
	private int requestID;
	private String title;
	private String msg;
	private String url;
	private String type;
	private long time;
	private String repeatTime;

	public int getRequestID() {
		return requestID;
	}

	public void setRequestID(int requestID) {
		this.requestID = requestID;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public String getRepeatTime() {
		return repeatTime;
	}

	public void setRepeatTime(String repeatTime) {
		this.repeatTime = repeatTime;
	}
}
