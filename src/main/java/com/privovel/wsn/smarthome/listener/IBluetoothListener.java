/*
 * Callback receiving a BaseBluetoothCommand through bluetoothReceived, its only method.
 */
package com.privovel.wsn.smarthome.listener;

import com.privovel.wsn.smarthome.obj.BaseBluetoothCommand;

public interface IBluetoothListener {

	void bluetoothReceived(BaseBluetoothCommand command);
}
