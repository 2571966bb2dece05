/*
 * Links a username to its list of DeviceOpTimeBean entries; the list is kept by reference and is
 * null until setDeviceOpTimeBeans is called.
 */
package com.privovel.wsn.smarthome.bean;

import java.util.List;

public class UserDeviceOpTimeBean {

	private String username;

	private List<DeviceOpTimeBean> deviceOpTimeBeans;

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public List<DeviceOpTimeBean> getDeviceOpTimeBeans() {
		return deviceOpTimeBeans;
	}

	public void setDeviceOpTimeBeans(List<DeviceOpTimeBean> deviceOpTimeBeans) {
		this.deviceOpTimeBeans = deviceOpTimeBeans;
	}

}
