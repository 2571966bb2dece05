/*
 * Callback handing a BaseAcctAdmin object to handleAdmin, its only method.
 */
package com.privovel.wsn.smarthome.listener;

import com.privovel.wsn.smarthome.obj.BaseAcctAdmin;

public interface IAdminListener {

	void handleAdmin(BaseAcctAdmin admin);
}
