/*
 * Serializable value holder for one scene: an id and a name, the devices it contains, a plan type
 * code and a plan time, and a list of per-day entries. It has no logic beyond plain getters and
 * setters.
 */
package com.privovel.wsn.smarthome.obj;

import java.io.Serializable;
import java.util.List;

public class SceneItemObj implements Serializable {

	private static final long serialVersionUID = 1L;

	private int sceneId;

	private String sceneName;

	/**
	 * The list is stored and returned as the same reference, so a caller that changes it changes
	 * this scene as well.
	 */
	private List<DeviceObj> deviceObjs;

	private String planTypcode;

	private long planTime;

	private List<SceneWeekItem> sceneWeekItems;

	public int getSceneId() {
		return sceneId;
	}

	public void setSceneId(int sceneId) {
		this.sceneId = sceneId;
	}

	public String getSceneName() {
		return sceneName;
	}

	public void setSceneName(String sceneName) {
		this.sceneName = sceneName;
	}

	public List<DeviceObj> getDeviceObjs() {
		return deviceObjs;
	}

	public void setDeviceObjs(List<DeviceObj> deviceObjs) {
		this.deviceObjs = deviceObjs;
	}

	public String getPlanTypcode() {
		return planTypcode;
	}

	public void setPlanTypcode(String planTypcode) {
		this.planTypcode = planTypcode;
	}

	public long getPlanTime() {
		return planTime;
	}

	public void setPlanTime(long planTime) {
		this.planTime = planTime;
	}

	public List<SceneWeekItem> getSceneWeekItems() {
		return sceneWeekItems;
	}

	public void setSceneWeekItems(List<SceneWeekItem> sceneWeekItems) {
		this.sceneWeekItems = sceneWeekItems;
	}

}
