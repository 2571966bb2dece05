package com.velribex.app;

import com.alibaba.fastjson.JSON;
import com.privovel.app.PrivovelApp;
import com.velribex.bean.WsnCameraBean;
import com.velribex.bean.WsnCameraList;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's cameras as last loaded from the server (the list the grid caches under "CAMERA_DEVICES").
 */
public class CameraApp {
	private static CameraApp instance = new CameraApp();

	public static CameraApp getInstance() {
		return instance;
	}

	public List<WsnCameraBean> getcams() {
		String json = PrivovelApp.getInstance().getStringFromSetting("CAMERA_DEVICES");
		if (json == null || json.length() == 0) {
			return new ArrayList<WsnCameraBean>();
		}
		WsnCameraList list = JSON.parseObject(json, WsnCameraList.class);
		return list == null || list.getCameras() == null ? new ArrayList<WsnCameraBean>() : list.getCameras();
	}
}
