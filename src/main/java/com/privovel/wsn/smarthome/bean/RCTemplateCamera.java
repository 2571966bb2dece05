/*
 * Wraps the reply to a camera request: a result flag, note and cause strings, and a
 * CameraDeviceBean payload.
 */
package com.privovel.wsn.smarthome.bean;

public class RCTemplateCamera {

	private boolean result;

	private String note;

	private String cause;

	/**
	 * Null until setCameraDeviceBean is called; no setter in this class fills it implicitly.
	 */
	private CameraDeviceBean cameraDeviceBean;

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

	public CameraDeviceBean getCameraDeviceBean() {
		return cameraDeviceBean;
	}

	public void setCameraDeviceBean(CameraDeviceBean cameraDeviceBean) {
		this.cameraDeviceBean = cameraDeviceBean;
	}

}
