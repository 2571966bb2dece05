/*
 * Callback handing a BaseRCEdit object to handleBaseRCEdit, its only method.
 */
package com.privovel.wsn.smarthome.listener;

import com.privovel.wsn.smarthome.obj.BaseRCEdit;

public interface IOperaListener {

	void handleBaseRCEdit(BaseRCEdit baseRCEdit);
}
