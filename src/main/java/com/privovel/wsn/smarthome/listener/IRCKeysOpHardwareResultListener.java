/*
 * Callback receiving a BaseRCKeysOpHardwareResult through rcKeysOpHardwareResultReceived, its only
 * method.
 */
package com.privovel.wsn.smarthome.listener;

import com.privovel.wsn.smarthome.obj.BaseRCKeysOpHardwareResult;

public interface IRCKeysOpHardwareResultListener {

	void rcKeysOpHardwareResultReceived(BaseRCKeysOpHardwareResult result);
}
