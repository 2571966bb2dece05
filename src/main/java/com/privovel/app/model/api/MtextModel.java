/*
 * Bundles a list of SystemMenu entries, a list of SystemTabMenu entries and an integer version
 * that stays 0 when never set.
 */
package com.privovel.app.model.api;

import com.privovel.app.model.SystemMenu;
import com.privovel.app.model.SystemTabMenu;

import java.util.List;

public class MtextModel {
	
	List<SystemMenu> arr;

	int ver=0;
	
	List<SystemTabMenu> tabs;

	public List<SystemMenu> getArr() {
		return arr;
	}

	public void setArr(List<SystemMenu> arr) {
		this.arr = arr;
	}

	public int getVer() {
		return ver;
	}

	public void setVer(int ver) {
		this.ver = ver;
	}

	public List<SystemTabMenu> getTabs() {
		return tabs;
	}

	public void setTabs(List<SystemTabMenu> tabs) {
		this.tabs = tabs;
	}
}
