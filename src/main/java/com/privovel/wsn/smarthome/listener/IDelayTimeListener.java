/*
 * Callback receiving a BaseDelayTimeCommand through delayTimeReceived, its only method.
 */
package com.privovel.wsn.smarthome.listener;

import com.privovel.wsn.smarthome.obj.BaseDelayTimeCommand;

public interface IDelayTimeListener {

	void delayTimeReceived(BaseDelayTimeCommand command);
}
