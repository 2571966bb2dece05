/*
 * Carries one home management request or reply: the inherited home and user fields, a code string,
 * the id of the home acted on, current and new home names, and current and new camera ids. It also
 * holds a result flag, a message and a list of homes.
 */
package com.privovel.wsn.smarthome.obj;

import java.util.List;

public class HomeManage extends BaseUserInfo {

	private String editHomeCode;

	/**
	 * Kept separate from the inherited homeId, so a request can name one home as context and act
	 * on another.
	 */
	private int operationHomeId;

	private String homename;

	private String newHomename;

	private String cameraId;

	private String newCameraId;

	private boolean result;

	private String message;

	/**
	 * Held by reference; getHomes returns the list last passed to setHomes.
	 */
	private List<HomeObj> homes;

	public String getEditHomeCode() {
		return editHomeCode;
	}

	public void setEditHomeCode(String editHomeCode) {
		this.editHomeCode = editHomeCode;
	}

	public int getOperationHomeId() {
		return operationHomeId;
	}

	public void setOperationHomeId(int operationHomeId) {
		this.operationHomeId = operationHomeId;
	}

	public String getHomename() {
		return homename;
	}

	public void setHomename(String homename) {
		this.homename = homename;
	}

	public String getNewHomename() {
		return newHomename;
	}

	public void setNewHomename(String newHomename) {
		this.newHomename = newHomename;
	}

	public String getCameraId() {
		return cameraId;
	}

	public void setCameraId(String cameraId) {
		this.cameraId = cameraId;
	}

	public String getNewCameraId() {
		return newCameraId;
	}

	public void setNewCameraId(String newCameraId) {
		this.newCameraId = newCameraId;
	}

	public boolean isResult() {
		return result;
	}

	public void setResult(boolean result) {
		this.result = result;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public List<HomeObj> getHomes() {
		return homes;
	}

	public void setHomes(List<HomeObj> homes) {
		this.homes = homes;
	}

}
