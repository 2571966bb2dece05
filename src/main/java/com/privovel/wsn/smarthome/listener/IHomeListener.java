/*
 * Callback handing a HomeManage object to handleHomeManage, its only method.
 */
package com.privovel.wsn.smarthome.listener;

import com.privovel.wsn.smarthome.obj.HomeManage;

public interface IHomeListener {

	void handleHomeManage(HomeManage homeManage);
}
