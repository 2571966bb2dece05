/*
 * Callback receiving a BaseTemperatureResult through tmperatureReceived, its only method.
 */
package com.privovel.wsn.smarthome.listener;

import com.privovel.wsn.smarthome.obj.BaseTemperatureResult;

public interface ITmperatureListener {

	void tmperatureReceived(BaseTemperatureResult result);
}
