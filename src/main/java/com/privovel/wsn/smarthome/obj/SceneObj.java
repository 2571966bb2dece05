/*
 * Holds a scene's name, id and statCode, with value equality over name and id only.
 */
package com.privovel.wsn.smarthome.obj;

import com.privovel.db.common.util.EqualsBuilder;
import com.privovel.db.common.util.HashCodeBuilder;

public class SceneObj {
	public String getSceneName() {
		return sceneName;
	}
	public void setSceneName(String sceneName) {
		this.sceneName = sceneName;
	}
	/**
	 * Public as well as wrapped by the accessors above, so other code can change it without the
	 * setter.
	 */
	public String sceneName;// 场景Name
	private int sceneId;// 主键
	private String statCode;

	public  SceneObj(){
		
	}
	public  SceneObj(String sceneName,int sceneId){
		this.sceneName = sceneName;
		this.sceneId = sceneId;
	}

	public int getSceneId() {
		return sceneId;
	}
	public void setSceneId(int sceneId) {
		this.sceneId = sceneId;
	}
	public String getStatCode() {
		return statCode;
	}
	public void setStatCode(String statCode) {
		this.statCode = statCode;
	}
	/**
	 * Two scenes with the same name and id are equal even when their statCode differs; any object
	 * that is not a SceneObj, including null, is unequal.
	 */
	@Override
	public boolean equals(Object argObj) {
		return argObj == this?
				true:
		(argObj instanceof SceneObj) ?
				new EqualsBuilder().append(this.sceneName, ((SceneObj) argObj).getSceneName())
						.append(this.sceneId, ((SceneObj) argObj).getSceneId()).isEquals():
					false;
	}
	/**
	 * Hashes the same two fields that equals compares, so the two stay consistent when scenes are
	 * used as map keys or in sets.
	 */
	@Override
	public int hashCode() {
		return new HashCodeBuilder(17, 37).append(this.sceneName).append(this.sceneId).toHashCode();
	}

}
