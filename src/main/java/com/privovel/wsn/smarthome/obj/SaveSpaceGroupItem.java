/*
 * Describes one space group to save: its deptId, its deptIndex position and the device sort
 * entries inside it.
 */
package com.privovel.wsn.smarthome.obj;

import java.util.ArrayList;
import java.util.List;

public class SaveSpaceGroupItem {

	private int deptId;
	
	/**
	 * Stays 0 unless set.
	 */
	private int deptIndex = 0;
	
	private List<DeviceSortObj> deviceSortObjs;
	
	public SaveSpaceGroupItem() {
		
		// Starts empty so entries can be appended straight through the list the getter returns.
		this.deviceSortObjs = new ArrayList<DeviceSortObj>();
	}

	public int getDeptId() {
		return deptId;
	}

	public void setDeptId(int deptId) {
		this.deptId = deptId;
	}

	public int getDeptIndex() {
		return deptIndex;
	}

	public void setDeptIndex(int deptIndex) {
		this.deptIndex = deptIndex;
	}

	public List<DeviceSortObj> getDeviceSortObjs() {
		return deviceSortObjs;
	}

	public void setDeviceSortObjs(List<DeviceSortObj> deviceSortObjs) {
		this.deviceSortObjs = deviceSortObjs;
	}
	
	
}
