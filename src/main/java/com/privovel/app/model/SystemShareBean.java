/*
 * Stores content shared into the app from another app as a system_share row, tied to a user_id and
 * described by a type string, a title, subject, text, stream and first image, all kept as strings.
 */
package com.privovel.app.model;

import net.tsz.afinal.annotation.sqlite.Table;

/**
 * 从其他应用分享进来的内容
 */
@Table(name = "system_share")
public class SystemShareBean {
	/**
	 * The only non-String field; the other seven stay null until set.
	 */
	private int id;
	private String user_id;
	private String type;
	private String extra_title;
	private String extra_subject;
	private String extra_text;
	/**
	 * Held as a String like the other extras, not as a stream object.
	 */
	private String extra_stream;
	private String img_first;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getExtra_title() {
		return extra_title;
	}

	public void setExtra_title(String extra_title) {
		this.extra_title = extra_title;
	}

	public String getExtra_subject() {
		return extra_subject;
	}

	public void setExtra_subject(String extra_subject) {
		this.extra_subject = extra_subject;
	}

	public String getExtra_text() {
		return extra_text;
	}

	public void setExtra_text(String extra_text) {
		this.extra_text = extra_text;
	}

	public String getExtra_stream() {
		return extra_stream;
	}

	public void setExtra_stream(String extra_stream) {
		this.extra_stream = extra_stream;
	}

	public String getImg_first() {
		return img_first;
	}

	public void setImg_first(String img_first) {
		this.img_first = img_first;
	}
}
