/*
 * Callback with a single argument-free changed method that carries no data.
 */
package com.privovel.wsn.smarthome.listener;

public interface DoorAlarmDataChangeListener {

	void changed();
}
