/*
 * Wraps the space group items saved for a personal space, adding one list to BaseBean.
 */
package com.privovel.wsn.smarthome.obj;

import com.privovel.wsn.smarthome.bean.BaseBean;

import java.util.ArrayList;
import java.util.List;

public class SavePersonalSpaceGroupBean extends BaseBean {

	/**
	 * 个人空间分组项
	 */
	private List<SaveSpaceGroupItem> spaceGroupItems;
	
	public SavePersonalSpaceGroupBean() {
		// Starts empty so callers can add items without a null check.
		this.spaceGroupItems = new ArrayList<>();
	}

	public List<SaveSpaceGroupItem> getSpaceGroupItems() {
		return spaceGroupItems;
	}

	public void setSpaceGroupItems(List<SaveSpaceGroupItem> spaceGroupItems) {
		this.spaceGroupItems = spaceGroupItems;
	}
	
	
}
