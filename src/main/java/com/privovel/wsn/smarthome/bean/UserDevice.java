/*
 * Holds one user's access record in a home: enable and date flags, role and org unit ids, end and
 * creation dates, several access lists kept as single strings, and a linked WsnUser profile. It is
 * Serializable, and WsnUser is too, which Java serialization needs for the nested field.
 */
package com.privovel.wsn.smarthome.bean;

import java.io.Serializable;
import java.util.Date;

public class UserDevice implements Serializable {

	private static final long serialVersionUID = 1L;

	private String username;

	private String remark;

	private boolean enable;

	private int roleId;

	/**
	 * Reads 0 until set, like roleId, since int fields cannot be null.
	 */
	private int orgunitId;

	/**
	 * Paired with dateEnable; this class neither compares it with the current time nor checks the
	 * flag before returning it.
	 */
	private Date endDate;

	private boolean dateEnable;

	private boolean cameraSwitch;

	/**
	 * Stored as a single String, like scenes, blueDevices and deviceOpTimes; this class does not
	 * parse or split any of them.
	 */
	private String devices;

	private String scenes;

	private String blueDevices;

	private String deviceOpTimes;

	/**
	 * Set only through setCreateDate; nothing here stamps it automatically.
	 */
	private Date createDate;

	/**
	 * Held by reference; the getter returns the same WsnUser object, so changes made through it
	 * show up in this bean.
	 */
	private WsnUser wsnUser;

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public boolean getEnable() {
		return enable;
	}

	public void setEnable(boolean enable) {
		this.enable = enable;
	}

	public int getRoleId() {
		return roleId;
	}

	public void setRoleId(int roleId) {
		this.roleId = roleId;
	}

	public int getOrgunitId() {
		return orgunitId;
	}

	public void setOrgunitId(int orgunitId) {
		this.orgunitId = orgunitId;
	}

	public Date getEndDate() {
		return endDate;
	}

	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}

	public boolean isDateEnable() {
		return dateEnable;
	}

	public void setDateEnable(boolean dateEnable) {
		this.dateEnable = dateEnable;
	}

	public boolean isCameraSwitch() {
		return cameraSwitch;
	}

	public void setCameraSwitch(boolean cameraSwitch) {
		this.cameraSwitch = cameraSwitch;
	}

	public String getDevices() {
		return devices;
	}

	public void setDevices(String devices) {
		this.devices = devices;
	}

	public String getScenes() {
		return scenes;
	}

	public void setScenes(String scenes) {
		this.scenes = scenes;
	}

	public String getBlueDevices() {
		return blueDevices;
	}

	public void setBlueDevices(String blueDevices) {
		this.blueDevices = blueDevices;
	}

	public String getDeviceOpTimes() {
		return deviceOpTimes;
	}

	public void setDeviceOpTimes(String deviceOpTimes) {
		this.deviceOpTimes = deviceOpTimes;
	}

	public Date getCreateDate() {
		return createDate;
	}

	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
	}

	public WsnUser getWsnUser() {
		return wsnUser;
	}

	public void setWsnUser(WsnUser wsnUser) {
		this.wsnUser = wsnUser;
	}

}
