/*
 * Callback pairing a device id string with its StateObj state.
 */
package com.privovel.wsn.smarthome.listener;

import com.privovel.wsn.smarthome.obj.StateObj;

public interface ICmdListener {

	void cmdReceived(String deviceId, StateObj state);
}
