/*
 * Single user feedback entry, the element type of the user_fb list in BusinessCommenModle. Every
 * field is a string bound by @JSONField to a snake_case JSON key, such as fb_content to fbContent.
 */
package com.privovel.app.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class ClientCommentModle implements Serializable{
	/**
	 * arrived_minute is kept as text, so callers must parse it before doing arithmetic.
	 */
	@JSONField(name="arrived_minute")
	private String arrivedMinute;
	@JSONField(name="buy_user_no")
	private String buyUserNo;
	@JSONField(name="create_date")
	private String createDate;
	@JSONField(name="fb_content")
	private String fbContent;
	@JSONField(name="user_img")
	private String userImg;
	/**
	 * whole_fb maps to wholeFB and zan_content to zanContent. The accessors use the Java names,
	 * not the JSON keys.
	 */
	@JSONField(name="whole_fb")
	private String wholeFB;
	@JSONField(name="zan_content")
	private String zanContent;
	public String getArrivedMinute() {
		return arrivedMinute;
	}
	public void setArrivedMinute(String arrivedMinute) {
		this.arrivedMinute = arrivedMinute;
	}
	public String getBuyUserNo() {
		return buyUserNo;
	}
	public void setBuyUserNo(String buyUserNo) {
		this.buyUserNo = buyUserNo;
	}
	public String getCreateDate() {
		return createDate;
	}
	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}
	public String getFbContent() {
		return fbContent;
	}
	public void setFbContent(String fbContent) {
		this.fbContent = fbContent;
	}
	public String getUserImg() {
		return userImg;
	}
	public void setUserImg(String userImg) {
		this.userImg = userImg;
	}
	public String getWholeFB() {
		return wholeFB;
	}
	public void setWholeFB(String wholeFB) {
		this.wholeFB = wholeFB;
	}
	public String getZanContent() {
		return zanContent;
	}
	public void setZanContent(String zanContent) {
		this.zanContent = zanContent;
	}
}
