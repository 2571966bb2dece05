/*
 * Supplies the home id, username, home creator and system device string shared by the beans here
 * that extend it, such as HomeManage and BaseRCEdit.
 */
package com.privovel.wsn.smarthome.obj;

public class BaseUserInfo {

	/**
	 * Starts at 0 until setHomeId runs.
	 */
	private int homeId;

	private String username;

	private String homeCreator;

	private String sysDevice;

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

	public String getHomeCreator() {
		return homeCreator;
	}

	public void setHomeCreator(String homeCreator) {
		this.homeCreator = homeCreator;
	}

	public String getSysDevice() {
		return sysDevice;
	}

	public void setSysDevice(String sysDevice) {
		this.sysDevice = sysDevice;
	}

}
