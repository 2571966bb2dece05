/*
 * Gathers the inputs of a device edit, selected by the editDevice string, with the outcome in
 * result, returnType and message; it extends BaseUserInfo.
 */
package com.privovel.wsn.smarthome.obj;

public class BaseDeviceEdit extends BaseUserInfo {

	private String editDevice;

	/**
	 * An int, so an unset id reads 0 rather than null.
	 */
	private int deviceId;

	private String newName;

	private boolean enable;

	/**
	 * A plain int with no range check in this class.
	 */
	private int direction;

	/**
	 * A String rather than a number, so leading zeros survive: 0012 stays 0012 instead of becoming
	 * 12.
	 */
	private String pin;

	private int delayTime;

	/**
	 * Both nested beans stay null unless set, so readers must check before use.
	 */
	private HardwareLinkageBean hardwareLinkageBean;

	private FingerprintOpBean fingerprintOpBean;

	private boolean result;

	/**
	 * A separate int beside result; this class sets no link between the two.
	 */
	private int returnType;

	private String message;

	public String getEditDevice() {
		return editDevice;
	}

	public void setEditDevice(String editDevice) {
		this.editDevice = editDevice;
	}

	public int getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(int deviceId) {
		this.deviceId = deviceId;
	}

	public String getNewName() {
		return newName;
	}

	public void setNewName(String newName) {
		this.newName = newName;
	}

	public boolean isEnable() {
		return enable;
	}

	public void setEnable(boolean enable) {
		this.enable = enable;
	}

	public int getDirection() {
		return direction;
	}

	public void setDirection(int direction) {
		this.direction = direction;
	}

	public String getPin() {
		return pin;
	}

	public void setPin(String pin) {
		this.pin = pin;
	}

	public int getDelayTime() {
		return delayTime;
	}

	public void setDelayTime(int delayTime) {
		this.delayTime = delayTime;
	}

	public HardwareLinkageBean getHardwareLinkageBean() {
		return hardwareLinkageBean;
	}

	public void setHardwareLinkageBean(HardwareLinkageBean hardwareLinkageBean) {
		this.hardwareLinkageBean = hardwareLinkageBean;
	}

	public FingerprintOpBean getFingerprintOpBean() {
		return fingerprintOpBean;
	}

	public void setFingerprintOpBean(FingerprintOpBean fingerprintOpBean) {
		this.fingerprintOpBean = fingerprintOpBean;
	}

	public boolean isResult() {
		return result;
	}

	public void setResult(boolean result) {
		this.result = result;
	}

	public int getReturnType() {
		return returnType;
	}

	public void setReturnType(int returnType) {
		this.returnType = returnType;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

}
