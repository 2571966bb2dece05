/*
 * Plain holder with no logic: each getter returns the very object its setter stored, lists
 * included, so changing a returned list changes this object's list.
 */
package com.velribex.bean;

import java.util.List;

/**
 * Answer of the wsncamera list calls (getCameraList.json, getUserAuthorizeCamera.json).
 */
public class WsnCameraList {
	private boolean success;
	/**
	 * cameras and creatorCameras stay null until set; nothing here replaces a missing list with an
	 * empty one.
	 */
	private List<WsnCameraBean> cameras;
	private String error;
	/** the creator's cameras, in the answer of wsncamera/getUserAuthorizeCamera.json */
	private List<WsnCameraBean> creatorCameras;

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public List<WsnCameraBean> getCameras() {
		return cameras;
	}

	public void setCameras(List<WsnCameraBean> cameras) {
		this.cameras = cameras;
	}

	public List<WsnCameraBean> getCreatorCameras() {
		return creatorCameras;
	}

	public void setCreatorCameras(List<WsnCameraBean> creatorCameras) {
		this.creatorCameras = creatorCameras;
	}

	public String getError() {
		return error;
	}

	public void setError(String error) {
		this.error = error;
	}


}
