/*
 * Reply holder with result, note and cause, plus two separate DeviceObj lists, openDevices and
 * closeDevices.
 */
package com.privovel.wsn.smarthome.bean;

import com.privovel.wsn.smarthome.obj.DeviceObj;

import java.util.List;

public class DeviceLinkageBean {

	private boolean result;

	private String note;

	private String cause;

	/**
	 * The setters store the given lists themselves, not copies, so later changes to a caller's
	 * list show here. Each list stays null until it is set.
	 */
	private List<DeviceObj> openDevices;

	private List<DeviceObj> closeDevices;

	public boolean getResult() {
		return result;
	}

	public void setResult(boolean result) {
		this.result = result;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public String getCause() {
		return cause;
	}

	public void setCause(String cause) {
		this.cause = cause;
	}

	public List<DeviceObj> getOpenDevices() {
		return openDevices;
	}

	public void setOpenDevices(List<DeviceObj> openDevices) {
		this.openDevices = openDevices;
	}

	public List<DeviceObj> getCloseDevices() {
		return closeDevices;
	}

	public void setCloseDevices(List<DeviceObj> closeDevices) {
		this.closeDevices = closeDevices;
	}

}
