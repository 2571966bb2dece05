/*
 * Feedback summary for a site: three site-level feedback strings, a total count and a list of user
 * comments, each bound to a snake_case JSON key through fastjson's @JSONField.
 */
package com.privovel.app.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class BusinessCommenModle implements Serializable{

	@JSONField(name="site_service_fb")
	private String siteServiceFB;
	
	@JSONField(name="site_quality_fb")
	private String siteQualityFB;
	
	@JSONField(name="site_whole_fb")
	private String siteWholeFB;
	
	@JSONField(name="user_fb")
	private List<ClientCommentModle> userFB;
	/**
	 * Set independently of userFB, and nothing here checks it against the list size.
	 */
	@JSONField(name="total_count")
	private int totalCount;

	public String getSiteQualityFB() {
		return siteQualityFB;
	}

	public void setSiteQualityFB(String siteQualityFB) {
		this.siteQualityFB = siteQualityFB;
	}

	public String getSiteServiceFB() {
		return siteServiceFB;
	}

	public void setSiteServiceFB(String siteServiceFB) {
		this.siteServiceFB = siteServiceFB;
	}

	public String getSiteWholeFB() {
		return siteWholeFB;
	}

	public void setSiteWholeFB(String siteWholeFB) {
		this.siteWholeFB = siteWholeFB;
	}

	public int getTotalCount() {
		return totalCount;
	}

	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}

	public List<ClientCommentModle> getUserFB() {
		// When no list was set, each call returns a new empty list, so items added to it are not
		// kept in this object.
		return userFB!=null?userFB:new ArrayList<ClientCommentModle>();
	}

	public void setUserFB(List<ClientCommentModle> userFB) {
		this.userFB = userFB;
	}
	
}
