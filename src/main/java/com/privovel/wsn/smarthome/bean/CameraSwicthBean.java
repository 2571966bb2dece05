/*
 * Pairs a username with an enable flag, which stays false until setEnable is called.
 */
package com.privovel.wsn.smarthome.bean;

public class CameraSwicthBean {

	private String username;

	private boolean enable;

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public boolean isEnable() {
		return enable;
	}

	public void setEnable(boolean enable) {
		this.enable = enable;
	}

}
