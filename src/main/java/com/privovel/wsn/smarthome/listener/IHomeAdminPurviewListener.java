/*
 * Callback handing a BaseHomeAdminPurview object to handleHomeAdminPurview, its only method.
 */
package com.privovel.wsn.smarthome.listener;

import com.privovel.wsn.smarthome.obj.BaseHomeAdminPurview;

public interface IHomeAdminPurviewListener {

	void handleHomeAdminPurview(BaseHomeAdminPurview adminPurview);
}
