/*
 * Plain holder for one group of devices: an id, an index, a display name, the owning home id and
 * user name, and the devices in the group. Unlike the scene classes, it is not Serializable.
 */
package com.privovel.wsn.smarthome.obj;

import java.util.List;

public class SpaceGroupItem {

	private int deptId;

	private int deptIndex;

	private String deptName;

	private int homeId;

	private String username;

	/**
	 * Held by reference: the getter returns the same list, so sorting it from outside reorders
	 * this group.
	 */
	private List<DeviceObj> deviceSortObjs;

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

	public String getDeptName() {
		return deptName;
	}

	public void setDeptName(String deptName) {
		this.deptName = deptName;
	}

	public int getHomeId() {
		return homeId;
	}

	public void setHomeId(int homeId) {
		this.homeId = homeId;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public List<DeviceObj> getDeviceSortObjs() {
		return deviceSortObjs;
	}

	public void setDeviceSortObjs(List<DeviceObj> deviceSortObjs) {
		this.deviceSortObjs = deviceSortObjs;
	}

}
