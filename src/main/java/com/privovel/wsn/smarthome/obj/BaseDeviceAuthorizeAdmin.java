/*
 * Lists, for one device id, the users as a map from user key to Boolean, along with an authorize
 * code and a result flag on top of BaseUserInfo.
 */
package com.privovel.wsn.smarthome.obj;

import java.util.HashMap;
import java.util.Map;

/**
 * 设备授权用户列表实体
 */
public class BaseDeviceAuthorizeAdmin extends BaseUserInfo{
	
	private String deviceAuthorizeCode;
	
	private int deviceId;
	
	/**
	 * HashMap keeps no fixed order of users; it starts empty.
	 */
	private Map<String, Boolean> userAdmins = new HashMap<String, Boolean>();

	public String getDeviceAuthorizeCode() {
		return deviceAuthorizeCode;
	}

	public void setDeviceAuthorizeCode(String deviceAuthorizeCode) {
		this.deviceAuthorizeCode = deviceAuthorizeCode;
	}

	public int getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(int deviceId) {
		this.deviceId = deviceId;
	}

	public Map<String, Boolean> getUserAdmins() {
		return userAdmins;
	}

	public void setUserAdmins(Map<String, Boolean> userAdmins) {
		this.userAdmins = userAdmins;
	}

	public boolean isResult() {
		return result;
	}

	public void setResult(boolean result) {
		this.result = result;
	}

	/**
	 * Defaults to false until setResult is called.
	 */
	private boolean result;
}
