/*
 * Pairs the inherited home and user fields with a code string and a list of per-device battery
 * entries; the list stays null until setDeviceBatterys is called.
 */
package com.privovel.wsn.smarthome.obj;

import java.util.List;

public class BaseListBattery extends BaseUserInfo {

	private String listBattery;

	private List<DeviceBatteryObj> deviceBatterys;

	public String getListBattery() {
		return listBattery;
	}

	public void setListBattery(String listBattery) {
		this.listBattery = listBattery;
	}

	public List<DeviceBatteryObj> getDeviceBatterys() {
		return deviceBatterys;
	}

	public void setDeviceBatterys(List<DeviceBatteryObj> deviceBatterys) {
		this.deviceBatterys = deviceBatterys;
	}

}
