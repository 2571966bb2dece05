/*
 * Callback handing a BaseLogCameraCommand to handleLogCamera, its only method.
 */
package com.privovel.wsn.smarthome.listener;

import com.privovel.wsn.smarthome.obj.BaseLogCameraCommand;

public interface ILogCameraListener {

	void handleLogCamera(BaseLogCameraCommand command);
}
