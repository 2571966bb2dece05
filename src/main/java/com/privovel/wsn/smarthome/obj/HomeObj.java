/*
 * Describes one home by id and name, together with a camera id and camera name; it is Serializable
 * with a fixed serialVersionUID, so its serialized form stays readable after compatible field
 * changes.
 */
package com.privovel.wsn.smarthome.obj;

import java.io.Serializable;

public class HomeObj implements Serializable {

	private static final long serialVersionUID = 1L;

	private int homeId;

	private String homeName;

	private String cameraId;

	private String cameraname;

	public int getHomeId() {
		return homeId;
	}

	public void setHomeId(int homeId) {
		this.homeId = homeId;
	}

	public String getHomeName() {
		return homeName;
	}

	public void setHomeName(String homeName) {
		this.homeName = homeName;
	}

	public String getCameraId() {
		return cameraId;
	}

	public void setCameraId(String cameraId) {
		this.cameraId = cameraId;
	}

	public String getCameraname() {
		return cameraname;
	}

	public void setCameraname(String cameraname) {
		this.cameraname = cameraname;
	}

}
