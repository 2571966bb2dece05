/*
 * Holds topic categories, a position array, a join flag and a showHui flag.
 */
package com.privovel.app.model.api;

import java.util.List;

public class TopicListProject {
	private List<TopicListProjectcCate> cate;
	
	private String[] position;

	private boolean isJoin;

	private boolean showHui;

	public List<TopicListProjectcCate> getCate() {
		return cate;
	}

	public void setCate(List<TopicListProjectcCate> cate) {
		this.cate = cate;
	}

	/**
	 * Reads index 1 as latitude, while getLng reads index 0, so position must hold at least two
	 * entries, longitude first; a null or shorter array throws.
	 */
	public String getLat() {
		return position[1];
	}

	public String getLng() {
		
		return position[0];
	}

	public String[] getPosition() {
		return position;
	}

	public void setPosition(String[] position) {
		this.position = position;
	}

	public boolean isIsJoin() {
		return isJoin;
	}

	public void setIsJoin(boolean isJoin) {
		this.isJoin = isJoin;
	}

	public boolean isShowHui() {
		return showHui;
	}

	public void setShowHui(boolean showHui) {
		this.showHui = showHui;
	}
	
	
	
}
