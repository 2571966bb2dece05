/*
 * One time window as java.sql.Time start and end values; nothing here checks that start comes
 * before end.
 */
package com.privovel.wsn.smarthome.bean;

import java.sql.Time;

public class WsnAlarmWorktime {

	private Time startTime;

	private Time endTime;

	public Time getStartTime() {
		return startTime;
	}

	public void setStartTime(Time startTime) {
		this.startTime = startTime;
	}

	public Time getEndTime() {
		return endTime;
	}

	public void setEndTime(Time endTime) {
		this.endTime = endTime;
	}

}
