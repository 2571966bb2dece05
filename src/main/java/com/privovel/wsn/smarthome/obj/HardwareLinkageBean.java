/*
 * Describes a linkage: a type and value, the linked device id, a list of SceneDevice actions and a
 * scene index. Unlike DeviceHardwareLinkageBean, it refers to the linked device by id and holds
 * SceneDevice rather than DeviceObj entries, and it has no result or note fields.
 */
package com.privovel.wsn.smarthome.obj;

import java.util.List;

public class HardwareLinkageBean {

	private int linkageType;

	private String linkageValue;

	private int devicelinkageId;

	private List<SceneDevice> sceneObjs;

	private int sceneIndex;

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

	public int getDevicelinkageId() {
		return devicelinkageId;
	}

	public void setDevicelinkageId(int devicelinkageId) {
		this.devicelinkageId = devicelinkageId;
	}

	public List<SceneDevice> getSceneObjs() {
		return sceneObjs;
	}

	public void setSceneObjs(List<SceneDevice> sceneObjs) {
		this.sceneObjs = sceneObjs;
	}

	public int getSceneIndex() {
		return sceneIndex;
	}

	public void setSceneIndex(int sceneIndex) {
		this.sceneIndex = sceneIndex;
	}

}
