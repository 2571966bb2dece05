/*
 * Carries a code string, one device id, a list of RCKeyGroupItem entries and a CameraDeviceBean on
 * top of the inherited home and user fields. All fields are plain storage: the int defaults to 0
 * and the references to null until their setters run.
 */
package com.privovel.wsn.smarthome.obj;

import com.privovel.wsn.smarthome.bean.CameraDeviceBean;

import java.util.List;

public class BaseListRCKey extends BaseUserInfo {

	private String listRCKey;

	private int deviceId;

	private List<RCKeyGroupItem> rcKeyGroupItems;

	private CameraDeviceBean cameraDeviceBean;

	public String getListRCKey() {
		return listRCKey;
	}

	public void setListRCKey(String listRCKey) {
		this.listRCKey = listRCKey;
	}

	public int getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(int deviceId) {
		this.deviceId = deviceId;
	}

	public List<RCKeyGroupItem> getRcKeyGroupItems() {
		return rcKeyGroupItems;
	}

	public void setRcKeyGroupItems(List<RCKeyGroupItem> rcKeyGroupItems) {
		this.rcKeyGroupItems = rcKeyGroupItems;
	}

	public CameraDeviceBean getCameraDeviceBean() {
		return cameraDeviceBean;
	}

	public void setCameraDeviceBean(CameraDeviceBean cameraDeviceBean) {
		this.cameraDeviceBean = cameraDeviceBean;
	}

}
