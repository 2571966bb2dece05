/*
 * Callback handing a BaseHomeOrgUnitAdmin object to handleHomeOrgUnit, its only method.
 */
package com.privovel.wsn.smarthome.listener;

import com.privovel.wsn.smarthome.obj.BaseHomeOrgUnitAdmin;

public interface IHomeOrgUnitListener {

	void handleHomeOrgUnit(BaseHomeOrgUnitAdmin orgUnitAdmin);
}
