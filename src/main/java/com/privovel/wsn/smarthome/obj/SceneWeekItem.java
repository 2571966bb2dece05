/*
 * Serializable pair of a day number and an on/off flag, one per entry in a scene's week list; the
 * range of day is not checked here.
 */
package com.privovel.wsn.smarthome.obj;

import java.io.Serializable;

public class SceneWeekItem implements Serializable {

	private static final long serialVersionUID = 1L;

	private int day;

	private boolean status;

	public int getDay() {
		return day;
	}

	public void setDay(int day) {
		this.day = day;
	}

	public boolean isStatus() {
		return status;
	}

	public void setStatus(boolean status) {
		this.status = status;
	}

}
