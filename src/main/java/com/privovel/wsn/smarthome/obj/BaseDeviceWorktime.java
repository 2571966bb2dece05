/*
 * Carries a home id, a worktimeCfgCode string and a map of worktimes keyed and valued by strings.
 */
package com.privovel.wsn.smarthome.obj;

import java.util.Map;

public class BaseDeviceWorktime {

	private int homeId;

	private String worktimeCfgCode;

	/**
	 * Null until set and held by reference; keys and values are raw strings with no parsing here.
	 */
	private Map<String, String> worktimes;

	public int getHomeId() {
		return homeId;
	}

	public void setHomeId(int homeId) {
		this.homeId = homeId;
	}

	public String getWorktimeCfgCode() {
		return worktimeCfgCode;
	}

	public void setWorktimeCfgCode(String worktimeCfgCode) {
		this.worktimeCfgCode = worktimeCfgCode;
	}

	public Map<String, String> getWorktimes() {
		return worktimes;
	}

	public void setWorktimes(Map<String, String> worktimes) {
		this.worktimes = worktimes;
	}

}
