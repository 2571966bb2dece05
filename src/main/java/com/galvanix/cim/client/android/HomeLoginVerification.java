/*
 * Holds a home id and a last time value as a plain mutable pair, with no logic beyond getters and
 * setters.
 */
package com.galvanix.cim.client.android;

public class HomeLoginVerification {
	
	/**
	 * 中控的id
	 */
	private int homeId;
	
	
	/**
	 * 上一次的时间
	 */
	private long lastTime;


	public int getHomeId() {
		return homeId;
	}


	public void setHomeId(int homeId) {
		this.homeId = homeId;
	}


	public long getLastTime() {
		return lastTime;
	}


	public void setLastTime(long lastTime) {
		this.lastTime = lastTime;
	}
	
	
	
}
