/*
 * Bundles a linkage result: a success flag with cause and note strings, a linkage type and value,
 * the linked device, a list of scene devices with an index, and the target device id and object.
 */
package com.privovel.wsn.smarthome.obj;

import java.util.List;

public class DeviceHardwareLinkageBean {

	private boolean result;

	private String cause;

	private String note;

	private int linkageType;

	private String linkageValue;

	private DeviceObj deviceLinkageObj;

	/**
	 * A list of DeviceObj; since DeviceObj equality compares deviceId alone, contains or indexOf
	 * match any entry with the same id even if its other fields differ.
	 */
	private List<DeviceObj> sceneObjs;

	private int sceneIndex;

	/**
	 * deviceId and deviceObj are set separately, and nothing keeps them in step.
	 */
	private int deviceId;

	private DeviceObj deviceObj;

	public boolean getResult() {
		return result;
	}

	public void setResult(boolean result) {
		this.result = result;
	}

	public String getCause() {
		return cause;
	}

	public void setCause(String cause) {
		this.cause = cause;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public int getLinkageType() {
		return linkageType;
	}

	public void setLinkageType(int linkageType) {
		this.linkageType = linkageType;
	}

	public String getLinkageValue() {
		return linkageValue;
	}

	public void setLinkageValue(String linkageValue) {
		this.linkageValue = linkageValue;
	}

	public DeviceObj getDeviceLinkageObj() {
		return deviceLinkageObj;
	}

	public void setDeviceLinkageObj(DeviceObj deviceLinkageObj) {
		this.deviceLinkageObj = deviceLinkageObj;
	}

	public List<DeviceObj> getSceneObjs() {
		return sceneObjs;
	}

	public void setSceneObjs(List<DeviceObj> sceneObjs) {
		this.sceneObjs = sceneObjs;
	}

	public int getSceneIndex() {
		return sceneIndex;
	}

	public void setSceneIndex(int sceneIndex) {
		this.sceneIndex = sceneIndex;
	}

	public int getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(int deviceId) {
		this.deviceId = deviceId;
	}

	public DeviceObj getDeviceObj() {
		return deviceObj;
	}

	public void setDeviceObj(DeviceObj deviceObj) {
		this.deviceObj = deviceObj;
	}

}
