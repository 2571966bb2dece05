/*
 * Records one camera action: the inherited home and user fields plus camera id and name, an int
 * operation, a mobile id, a result flag and a count. Every field is independent storage with no
 * checks, so operation and count accept any int, including negatives.
 */
package com.privovel.wsn.smarthome.obj;

public class BaseLogCameraCommand extends BaseUserInfo {

	private String logCameraDevice;

	private String cameraId;

	private String cameraName;

	private int operation;

	private String mobileId;

	private boolean result;

	private int count;

	public String getLogCameraDevice() {
		return logCameraDevice;
	}

	public void setLogCameraDevice(String logCameraDevice) {
		this.logCameraDevice = logCameraDevice;
	}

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

	public int getOperation() {
		return operation;
	}

	public void setOperation(int operation) {
		this.operation = operation;
	}

	public String getMobileId() {
		return mobileId;
	}

	public void setMobileId(String mobileId) {
		this.mobileId = mobileId;
	}

	/**
	 * Reads false until setResult(true) is called, since a boolean field starts false.
	 */
	public boolean isResult() {
		return result;
	}

	public void setResult(boolean result) {
		this.result = result;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

}
