/*
 * Callback handing a BaseDeviceAuthorizeAdmin object to handleDeviceAuthorizeAdmin, its only
 * method.
 */
package com.privovel.wsn.smarthome.listener;

import com.privovel.wsn.smarthome.obj.BaseDeviceAuthorizeAdmin;

public interface IDeviceAuthorizeAdminListener {

	void handleDeviceAuthorizeAdmin(BaseDeviceAuthorizeAdmin authorizeAdmin);
}
