/*
 * Carries one scene command: the inherited home and user fields, a code string, a scene id and
 * name, an on flag, a result flag and a message.
 */
package com.privovel.wsn.smarthome.obj;

public class BaseSceneCommand extends BaseUserInfo {

	private String sceneCmd;

	private int sceneId;

	private String sceneName;

	private boolean on;

	private boolean result;

	private String message;

	public String getSceneCmd() {
		return sceneCmd;
	}

	public void setSceneCmd(String sceneCmd) {
		this.sceneCmd = sceneCmd;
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

	/**
	 * Uses the is prefix, so under JavaBeans naming the property is called on; it starts false.
	 */
	public boolean isOn() {
		return on;
	}

	public void setOn(boolean on) {
		this.on = on;
	}

	public boolean isResult() {
		return result;
	}

	public void setResult(boolean result) {
		this.result = result;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

}
