/*
 * Holds one camera's ID, name, user, password and an int option, all with plain accessors and no
 * checks.
 */
package com.velribex.bean;

/**
 * A camera kept in the local preferences list.
 */
public class CameraDevice {
	/**
	 * The same camera ID string that the other beans here carry as cameraId or did.
	 */
	private String cameraId;
	private String cameraName;
	private String cameraUser;
	private String cameraPwd;
	/**
	 * Reads 0 until set and is stored as given, with no range check.
	 */
	private int cameraOption;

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

	public String getCameraUser() {
		return cameraUser;
	}

	public void setCameraUser(String cameraUser) {
		this.cameraUser = cameraUser;
	}

	public String getCameraPwd() {
		return cameraPwd;
	}

	public void setCameraPwd(String cameraPwd) {
		this.cameraPwd = cameraPwd;
	}

	public int getCameraOption() {
		return cameraOption;
	}

	public void setCameraOption(int cameraOption) {
		this.cameraOption = cameraOption;
	}


}
