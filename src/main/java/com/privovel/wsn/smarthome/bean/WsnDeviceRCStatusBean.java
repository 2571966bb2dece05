/*
 * Snapshot of one remote-control group: a group id plus five RcTemplatebean entries for mode,
 * power switch, temperature, timer and wind speed.
 */
package com.privovel.wsn.smarthome.bean;

import java.io.Serializable;

/**
 * Its RcTemplatebean fields are Serializable too; a field of a non-serializable type would make
 * ObjectOutputStream.writeObject throw NotSerializableException.
 */
public class WsnDeviceRCStatusBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private int groupId;

	/**
	 * Each of the five entries may stay null, in which case its getter returns null.
	 */
	private RcTemplatebean mode;

	private RcTemplatebean powerSwitch;

	private RcTemplatebean temperature;

	private RcTemplatebean timer;

	private RcTemplatebean windSpeed;

	public int getGroupId() {
		return groupId;
	}

	public void setGroupId(int groupId) {
		this.groupId = groupId;
	}

	public RcTemplatebean getMode() {
		return mode;
	}

	public void setMode(RcTemplatebean mode) {
		this.mode = mode;
	}

	public RcTemplatebean getPowerSwitch() {
		return powerSwitch;
	}

	public void setPowerSwitch(RcTemplatebean powerSwitch) {
		this.powerSwitch = powerSwitch;
	}

	public RcTemplatebean getTemperature() {
		return temperature;
	}

	public void setTemperature(RcTemplatebean temperature) {
		this.temperature = temperature;
	}

	public RcTemplatebean getTimer() {
		return timer;
	}

	public void setTimer(RcTemplatebean timer) {
		this.timer = timer;
	}

	public RcTemplatebean getWindSpeed() {
		return windSpeed;
	}

	public void setWindSpeed(RcTemplatebean windSpeed) {
		this.windSpeed = windSpeed;
	}

}
