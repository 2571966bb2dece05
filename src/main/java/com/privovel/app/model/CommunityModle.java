/*
 * Community group record stored in the afinal SQLite table communityModle and keyed by id. Besides
 * counts, title, creator and logo, it keeps the linked shop ID and version, a project ID and
 * update time, unread counters and a join flag. getLat and getLng read their values from the
 * position array rather than from separate fields.
 */
package com.privovel.app.model;

import java.io.Serializable;

import net.tsz.afinal.annotation.sqlite.Id;
import net.tsz.afinal.annotation.sqlite.Table;

@Table(name = "communityModle")
public class CommunityModle implements Serializable {

	/**
	 * 动态条数
	 */
	private int actionCount;
	private String address;
	/**
	 * 话题条数
	 */
	private int childCount;
	/**
	 * 创建者
	 */
	private String creater;
	/**
	 * 图片
	 */
	private String groupLogo;
	/**
	 * Marks id as the table's primary key for afinal. It starts at 0 until set.
	 */
	@Id
	private int id = 0;
	/**
	 * 最新一转消息标题
	 */
	private String last_title;
	//该群动态关联的商城ID
	private String linkShopID;
	//关联商城的版本号
	private int linkShopVer;

	private String projectID;
	private long projectUpdateTime;
	/**
	 * 名称
	 */
	private String title;
	private String un;
	private int userSize;

	/**
	 * Exposed as isJoin/setIsJoin, so the setter name does not follow the usual setJoin pattern.
	 */
	private boolean isJoin;
	  
	// [经度, 纬度]
	private String[] position;
	
	//未读动态条数
	private int noreadActionCount=0;
	
	//未读话题条数
	private int noreadTopicCount=0;
	
	public int getActionCount() {
		return actionCount;
	}

	public void setActionCount(int actionCount) {
		this.actionCount = actionCount;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public int getChildCount() {
		return childCount;
	}

	public void setChildCount(int childCount) {
		this.childCount = childCount;
	}

	public String getCreater() {
		return creater;
	}

	public void setCreater(String creater) {
		this.creater = creater;
	}

	public String getGroupLogo() {
		return groupLogo;
	}

	public void setGroupLogo(String groupLogo) {
		this.groupLogo = groupLogo;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getLast_title() {
		return last_title;
	}

	public void setLast_title(String last_title) {
		this.last_title = last_title;
	}

	/**
	 * Index 1 holds the latitude. A null position throws NullPointerException, and an array
	 * shorter than two throws ArrayIndexOutOfBoundsException.
	 */
	public String getLat() {
		return this.position[1];
	}
	public String getLinkShopID() {
		return linkShopID;
	}

	public void setLinkShopID(String linkShopID) {
		this.linkShopID = linkShopID;
	}

	public int getLinkShopVer() {
		return linkShopVer;
	}

	public void setLinkShopVer(int linkShopVer) {
		this.linkShopVer = linkShopVer;
	}
	/**
	 * Index 0 holds the longitude, with the same null and length requirements as getLat.
	 */
	public String getLng() {
		return this.position[0];
	}

	/**
	 * The unread counters start at 0 and change only through their setters. Nothing here ties them
	 * to actionCount or childCount.
	 */
	public int getNoreadActionCount() {
		return noreadActionCount;
	}

	public void setNoreadActionCount(int noreadActionCount) {
		this.noreadActionCount = noreadActionCount;
	}

	public int getNoreadTopicCount() {
		return noreadTopicCount;
	}

	public void setNoreadTopicCount(int noreadTopicCount) {
		this.noreadTopicCount = noreadTopicCount;
	}

	public String[] getPosition() {
		return position;
	}

	public void setPosition(String[] position) {
		this.position = position;
	}

	public String getProjectID() {
		return projectID;
	}

	public void setProjectID(String projectID) {
		this.projectID = projectID;
	}

	/**
	 * projectUpdateTime is stored as a raw long with no unit conversion.
	 */
	public long getProjectUpdateTime() {
		return projectUpdateTime;
	}

	public void setProjectUpdateTime(long projectUpdateTime) {
		this.projectUpdateTime = projectUpdateTime;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * Reads topStateTime, which is declared at the end of the class; field order has no effect in
	 * Java.
	 */
	public long getTopStateTime() {
		return topStateTime;
	}

	public void setTopStateTime(long topStateTime) {
		this.topStateTime = topStateTime;
	}

	public String getUn() {
		return un;
	}

	public void setUn(String un) {
		this.un = un;
	}

	public int getUserSize() {
		return userSize;
	}

	public void setUserSize(int userSize) {
		this.userSize = userSize;
	}

	public boolean isJoin() {
		return isJoin;
	}
	public void setIsJoin(boolean isJoin){
		this.isJoin = isJoin;
	}

	/**
	 * 置顶时间
	 */
	private long topStateTime;
}
