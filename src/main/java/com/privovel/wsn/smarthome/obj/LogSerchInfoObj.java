/*
 * Holds log search criteria: a code string, a username, and a start and end time as longs. It is
 * Serializable with a fixed UID, no check enforces that startTime is at most endTime, and both
 * times default to 0.
 */
package com.privovel.wsn.smarthome.obj;

import java.io.Serializable;

public class LogSerchInfoObj implements Serializable {

	private static final long serialVersionUID = 1L;

	private String logCode;

	private String username;

	private long startTime;

	private long endTime;

	public String getLogCode() {
		return logCode;
	}

	public void setLogCode(String logCode) {
		this.logCode = logCode;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public long getStartTime() {
		return startTime;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public long getEndTime() {
		return endTime;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}

}
