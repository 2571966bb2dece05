/*
 * Data holder for one item with a user field, two titles, an id, an action string with an extra
 * parameter, an image, a read flag, an unread count and a topV value, each with a plain getter and
 * setter.
 */
package com.privovel.app.model.api;

public class McItem_server{
	String un;
	String title;
	String secTitle;
	/**
	 * Defaults to the object's creation time in milliseconds until setPost_time replaces it.
	 */
	long post_time= System.currentTimeMillis();;
	String id;	
	String action;
	String img;
	String param;//扩张参数
	/**
	 * Starts unread; noReadCount and topV start at 0 as int defaults.
	 */
	boolean readed=false;
	int noReadCount;
    int topV;
	
	public String getAction() {
		return action;
	}
	public void setAction(String action) {
		this.action = action;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getImg() {
		return img;
	}
	public void setImg(String img) {
		this.img = img;
	}
	public String getParam() {
		return param;
	}
	public void setParam(String param) {
		this.param = param;
	}
	public long getPost_time() {
		return post_time;
	}
	public void setPost_time(long post_time) {
		this.post_time = post_time;
	}
	public String getSecTitle() {
		return secTitle;
	}
	public void setSecTitle(String secTitle) {
		this.secTitle = secTitle;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getUn() {
		return un;
	}
	public void setUn(String un) {
		this.un = un;
	}
	public boolean isReaded() {
		return readed;
	}
	public void setReaded(boolean readed) {
		this.readed = readed;
	}
	public int getNoReadCount() {
		return noReadCount;
	}
	public void setNoReadCount(int noReadCount) {
		this.noReadCount = noReadCount;
	}
	public int getTopV() {
		return topV;
	}
	public void setTopV(int topV) {
		this.topV = topV;
	}
}
