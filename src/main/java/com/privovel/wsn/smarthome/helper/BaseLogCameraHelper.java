/*
 * Records a camera operation as a home command. saveLogCamera builds a BaseLogCameraCommand with
 * the current home id and username from SmartHomeApp's helper, the camera id, name and operation
 * code, and the OP_LOG_CAMERA_ADD code name. It also adds the phone's IMEI and system device info
 * from MobileUtil, then sends the command through sendHomeCmd without waiting for a reply.
 */
package com.privovel.wsn.smarthome.helper;

import android.content.Context;

import com.privovel.wsn.smarthome.app.OpDeviceEnum;
import com.privovel.wsn.smarthome.app.SmartHomeApp;
import com.privovel.wsn.smarthome.obj.BaseLogCameraCommand;
import com.privovel.wsn.smarthome.util.MobileUtil;

public class BaseLogCameraHelper {

	public static void saveLogCamera(Context context,String cameraId,String cameraName,int operation) {
		BaseLogCameraCommand logCamera=new BaseLogCameraCommand();
		logCamera.setHomeId(SmartHomeApp.getIntanceHelper().getHomeId());
		logCamera.setUsername(SmartHomeApp.getIntanceHelper().getUsername());
		logCamera.setCameraId(cameraId);
		logCamera.setCameraName(cameraName);
		logCamera.setOperation(operation);
		logCamera.setLogCameraDevice(OpDeviceEnum.OP_LOG_CAMERA_ADD.name());
		String mobileIMEI = MobileUtil.getMobileIMEI(context);
		logCamera.setMobileId(mobileIMEI);
		logCamera.setSysDevice(MobileUtil.getSysDeviceInfo(context));
		SmartHomeApp.getIntanceHelper().sendHomeCmd(logCamera);
	}

}
