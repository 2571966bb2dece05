/*
 * Pairs a username with a list of boxed Integer blueDeviceIds; the list reference is stored and
 * returned as is, not copied.
 */
package com.privovel.wsn.smarthome.bean;

import java.util.List;

public class UserBlueDeviceAuthorizeBean {

	private String username;

	private List<Integer> blueDeviceIds;

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public List<Integer> getBlueDeviceIds() {
		return blueDeviceIds;
	}

	public void setBlueDeviceIds(List<Integer> blueDeviceIds) {
		this.blueDeviceIds = blueDeviceIds;
	}

}
