/*
 * Plain bean for one discussion entry with no @JSONField names, so any JSON binding relies on
 * property names matching the accessors. Apart from sender, which holds a fastjson JSONObject
 * rather than a typed model, every field is a string, number or flag that its setter stores as
 * given.
 */
package com.privovel.app.model;

import com.alibaba.fastjson.JSONObject;

public class BusinessDiscussBean {
	/**
	 * childList and idList are single strings, not collections, so any splitting is up to the
	 * caller.
	 */
	private String childList;
	private String content;
	/**
	 * formatDate and millsTime are kept separately, and setting one does not update the other.
	 */
	private String formatDate;
	private String id;
	private String idList;
	private long millsTime;
	private String owner;
	private boolean pass;
	private JSONObject sender;
	private int templateId;
	private int vshopId;

	public String getChildList() {
		return childList;
	}

	public void setChildList(String childList) {
		this.childList = childList;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getFormatDate() {
		return formatDate;
	}

	public void setFormatDate(String formatDate) {
		this.formatDate = formatDate;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getIdList() {
		return idList;
	}

	public void setIdList(String idList) {
		this.idList = idList;
	}

	public long getMillsTime() {
		return millsTime;
	}

	public void setMillsTime(long millsTime) {
		this.millsTime = millsTime;
	}

	public String getOwner() {
		return owner;
	}

	public void setOwner(String owner) {
		this.owner = owner;
	}

	public JSONObject getSender() {
		return sender;
	}

	public void setSender(JSONObject sender) {
		this.sender = sender;
	}

	public int getTemplateId() {
		return templateId;
	}

	public void setTemplateId(int templateId) {
		this.templateId = templateId;
	}

	public int getVshopId() {
		return vshopId;
	}

	public void setVshopId(int vshopId) {
		this.vshopId = vshopId;
	}

	public boolean isPass() {
		return pass;
	}

	public void setPass(boolean pass) {
		this.pass = pass;
	}

}
