/*
 * Links one camera ID to one username; both are null until set.
 */
package com.velribex.bean;

/**
 * One camera granted to one user.
 */
public class CamerakeyIdObj {
	private String cameraId;
	private String username;

	public String getCameraId() {
		return cameraId;
	}

	public void setCameraId(String cameraId) {
		this.cameraId = cameraId;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}


}
