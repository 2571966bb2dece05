/*
 * Describes one scene edit: the inherited home and user fields, a code string, a scene id with old
 * and new names, and the devices in the scene. It also holds a plan type code and time string,
 * weekday items, a per-user flag map and a result flag.
 */
package com.privovel.wsn.smarthome.obj;

import java.util.List;
import java.util.Map;

public class BaseSceneEdit extends BaseUserInfo {

	private String editScene;

	private int sceneId;

	private String sceneName;

	private String newName;

	/**
	 * Each SceneDevice gives a device id with an op code and op value; the list is held by
	 * reference.
	 */
	private List<SceneDevice> scenes;

	private String planTypcode;

	private String planTime;

	private List<SceneWeekItem> sceneWeekItems;

	/**
	 * Maps a string key to a Boolean; because the value is boxed, it may be null as well as true
	 * or false.
	 */
	private Map<String, Boolean> sceneUsers;

	private boolean result;

	public String getEditScene() {
		return editScene;
	}

	public void setEditScene(String editScene) {
		this.editScene = editScene;
	}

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

	public String getNewName() {
		return newName;
	}

	public void setNewName(String newName) {
		this.newName = newName;
	}

	public List<SceneDevice> getScenes() {
		return scenes;
	}

	public void setScenes(List<SceneDevice> scenes) {
		this.scenes = scenes;
	}

	public String getPlanTypcode() {
		return planTypcode;
	}

	public void setPlanTypcode(String planTypcode) {
		this.planTypcode = planTypcode;
	}

	public String getPlanTime() {
		return planTime;
	}

	public void setPlanTime(String planTime) {
		this.planTime = planTime;
	}

	public List<SceneWeekItem> getSceneWeekItems() {
		return sceneWeekItems;
	}

	public void setSceneWeekItems(List<SceneWeekItem> sceneWeekItems) {
		this.sceneWeekItems = sceneWeekItems;
	}

	public Map<String, Boolean> getSceneUsers() {
		return sceneUsers;
	}

	public void setSceneUsers(Map<String, Boolean> sceneUsers) {
		this.sceneUsers = sceneUsers;
	}

	public boolean isResult() {
		return result;
	}

	public void setResult(boolean result) {
		this.result = result;
	}

}
