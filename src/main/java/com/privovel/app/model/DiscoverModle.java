/*
 * Discovery feed item with an action ID, creator details, titles, images, a like count and timing
 * fields, all stored as given by their setters. Start and end times exist in both string and long
 * forms, and child entries as both a string and a count. Each pair is set separately, so nothing
 * keeps the two in step.
 */
package com.privovel.app.model;

import java.io.Serializable;

public class DiscoverModle  implements Serializable{
	

	/**
	 * actionID is the only identifier field. No equals or hashCode is defined, so two items with
	 * the same ID are still different objects.
	 */
	private String actionID;
	private String childrens;
	private int childrens_count;
	/**
	 * createTime and updateTime are longs with no conversion here, unlike startTime and endTime,
	 * which also have string forms.
	 */
	private long createTime;
	private String creater;
	private String createrNickName;
	private String createrPhoto;
	private String endTime;
	private long endTime_long;
	/**
	 * Defaults to false and is read through isHidden.
	 */
	private boolean hidden;
	/**
	 * imgs is a single string rather than a list, so any splitting is left to the caller.
	 */
	private String imgs;
	private String photo;
	/**
	 * Defaults to "root" when no project ID is set; setProjectID(null) replaces that default with
	 * null.
	 */
	private String projectID = "root";
	private String secTitle;
	private String startTime;
	private long startTime_long;
	private String title;
	private long updateTime;
	/**
	 * Starts at 0, and setZan overwrites the count rather than adding to it.
	 */
	private int zan;
	public String getActionID() {
		return actionID;
	}

	public void setActionID(String actionID) {
		this.actionID = actionID;
	}

	public String getChildrens() {
		return childrens;
	}

	public void setChildrens(String childrens) {
		this.childrens = childrens;
	}

	public int getChildrens_count() {
		return childrens_count;
	}

	public void setChildrens_count(int childrens_count) {
		this.childrens_count = childrens_count;
	}

	public String getCreater() {
		return creater;
	}

	public void setCreater(String creater) {
		this.creater = creater;
	}

	public String getCreaterNickName() {
		return createrNickName;
	}

	public void setCreaterNickName(String createrNickName) {
		this.createrNickName = createrNickName;
	}

	public String getCreaterPhoto() {
		return createrPhoto;
	}

	public void setCreaterPhoto(String createrPhoto) {
		this.createrPhoto = createrPhoto;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public long getEndTime_long() {
		return endTime_long;
	}

	public void setEndTime_long(long endTime_long) {
		this.endTime_long = endTime_long;
	}

	public String getImgs() {
		return imgs;
	}

	public void setImgs(String imgs) {
		this.imgs = imgs;
	}

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public String getProjectID() {
		return projectID;
	}

	public void setProjectID(String projectID) {
		this.projectID = projectID;
	}

	public String getSecTitle() {
		return secTitle;
	}

	public void setSecTitle(String secTitle) {
		this.secTitle = secTitle;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public long getStartTime_long() {
		return startTime_long;
	}

	public void setStartTime_long(long startTime_long) {
		this.startTime_long = startTime_long;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public long getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(long updateTime) {
		this.updateTime = updateTime;
	}

	public int getZan() {
		return zan;
	}

	public void setZan(int zan) {
		this.zan = zan;
	}

	public boolean isHidden() {
		return hidden;
	}

	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}
	
}
