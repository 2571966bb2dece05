/*
 * Callback receiving a BaseDeviceEdit object through deviceEditReceived, its only method.
 */
package com.privovel.wsn.smarthome.listener;

import com.privovel.wsn.smarthome.obj.BaseDeviceEdit;

public interface IBaseDeviceEditListener {

	void deviceEditReceived(BaseDeviceEdit baseDeviceEdit);
}
