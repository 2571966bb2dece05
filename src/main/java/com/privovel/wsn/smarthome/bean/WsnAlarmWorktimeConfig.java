/*
 * Groups a result flag and its cause with a home id, a username and a list of WsnAlarmWorktime
 * windows.
 */
package com.privovel.wsn.smarthome.bean;

import java.util.List;

public class WsnAlarmWorktimeConfig {

	private boolean result;

	private String cause;

	private int homeId;

	private String username;

	/**
	 * Kept by reference and null until set, so an unset list and an empty list are two distinct
	 * states.
	 */
	private List<WsnAlarmWorktime> wsnAlarmWorktimes;

	public boolean getResult() {
		return result;
	}

	public void setResult(boolean result) {
		this.result = result;
	}

	public String getCause() {
		return cause;
	}

	public void setCause(String cause) {
		this.cause = cause;
	}

	public int getHomeId() {
		return homeId;
	}

	public void setHomeId(int homeId) {
		this.homeId = homeId;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public List<WsnAlarmWorktime> getWsnAlarmWorktimes() {
		return wsnAlarmWorktimes;
	}

	public void setWsnAlarmWorktimes(List<WsnAlarmWorktime> wsnAlarmWorktimes) {
		this.wsnAlarmWorktimes = wsnAlarmWorktimes;
	}

}
