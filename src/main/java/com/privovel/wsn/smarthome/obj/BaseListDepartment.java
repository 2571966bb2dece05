/*
 * Maps string keys to device lists for one home; since it does not extend BaseUserInfo, it
 * declares its own homeId.
 */
package com.privovel.wsn.smarthome.obj;

import java.util.LinkedHashMap;
import java.util.List;

public class BaseListDepartment {

	private int homeId;

	private String listDepartment;

	/**
	 * LinkedHashMap keeps keys in insertion order, so groups are read back in the order they were
	 * added.
	 */
	private LinkedHashMap<String, List<DeviceObj>> result;

	public int getHomeId() {
		return homeId;
	}

	public void setHomeId(int homeId) {
		this.homeId = homeId;
	}

	public String getListDepartment() {
		return listDepartment;
	}

	public void setListDepartment(String listDepartment) {
		this.listDepartment = listDepartment;
	}

	public LinkedHashMap<String, List<DeviceObj>> getResult() {
		return result;
	}

	public void setResult(LinkedHashMap<String, List<DeviceObj>> result) {
		this.result = result;
	}

}
