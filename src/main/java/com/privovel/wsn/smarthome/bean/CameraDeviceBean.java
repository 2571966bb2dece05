/*
 * Camera record with an id, a name, an account, a password, an int type, an int count and a
 * connection flag, each behind a plain getter and setter.
 */
package com.privovel.wsn.smarthome.bean;

import java.io.Serializable;

public class CameraDeviceBean implements Serializable {

	/**
	 * Java serialization checks this id rather than the field list. While it stays 1, data written
	 * before a field change is still read, with any new fields left at their defaults.
	 */
	private static final long serialVersionUID = 1L;

	private String cameraId;

	private String cameraName;

	private String account;

	private String password;

	private int cameraType;

	private int count;

	private boolean cameraconnect;

	public String getCameraId() {
		return cameraId;
	}

	public void setCameraId(String cameraId) {
		this.cameraId = cameraId;
	}

	public String getCameraName() {
		return cameraName;
	}

	public void setCameraName(String cameraName) {
		this.cameraName = cameraName;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public int getCameraType() {
		return cameraType;
	}

	public void setCameraType(int cameraType) {
		this.cameraType = cameraType;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public boolean isCameraconnect() {
		return cameraconnect;
	}

	public void setCameraconnect(boolean cameraconnect) {
		this.cameraconnect = cameraconnect;
	}

}
