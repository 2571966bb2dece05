/*
 * Bundles the inherited home and user fields with a code string and a list of SceneItemObj
 * entries; the list is held by reference, not copied.
 */
package com.privovel.wsn.smarthome.obj;

import java.util.List;

public class BaseListScene extends BaseUserInfo {

	private String listScene;

	private List<SceneItemObj> sceneDatas;

	public String getListScene() {
		return listScene;
	}

	public void setListScene(String listScene) {
		this.listScene = listScene;
	}

	public List<SceneItemObj> getSceneDatas() {
		return sceneDatas;
	}

	public void setSceneDatas(List<SceneItemObj> sceneDatas) {
		this.sceneDatas = sceneDatas;
	}

}
