/*
 * Extends BaseUserInfo with a command code and a map from string key to StateObj; the map starts
 * empty, and both fields use plain get and set.
 */
package com.privovel.wsn.smarthome.obj;

import java.util.HashMap;
import java.util.Map;

public class BaseAppCommand extends BaseUserInfo{
	/**
	 * 指令
	 */
	private String cmdCode;
	
	/**
	 * 指令设备状态字典
	 */
	private Map<String, StateObj> cmdMap = new HashMap<String, StateObj>();

	public String getCmdCode() {
		return cmdCode;
	}

	public void setCmdCode(String cmdCode) {
		this.cmdCode = cmdCode;
	}

	public Map<String, StateObj> getCmdMap() {
		return cmdMap;
	}

	public void setCmdMap(Map<String, StateObj> cmdMap) {
		this.cmdMap = cmdMap;
	}

}
