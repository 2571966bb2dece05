/*
 * Groups SystemMenu buttons under one tab id and title; getBtns and setBtns hand the list over by
 * reference without copying it.
 */
package com.privovel.app.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 工具菜单的标签
 */
public class SystemTabMenu {
	private int tabID;
	private String title;
	/**
	 * Starts as an empty list, so getBtns returns null only after setBtns(null).
	 */
	private List<SystemMenu> btns = new ArrayList<SystemMenu>();

	public int getTabID() {
		return tabID;
	}

	public void setTabID(int tabID) {
		this.tabID = tabID;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public List<SystemMenu> getBtns() {
		return btns;
	}

	public void setBtns(List<SystemMenu> btns) {
		this.btns = btns;
	}
}
