/*
 * Describes an edit to a department in a home: the editDepartment string, the current and new
 * names, the affected DeviceObj items and a result flag.
 */
package com.privovel.wsn.smarthome.obj;

import java.util.List;

public class BaseDepartmentEdit {

	private int homeId;

	/**
	 * Kept as a free-form String; this class does not restrict its values.
	 */
	private String editDepartment;

	private String deptName;

	private String newName;

	/**
	 * Stored by reference and null until set; the getter hands back the same list.
	 */
	private List<DeviceObj> deviceObjs;

	private boolean result;

	public int getHomeId() {
		return homeId;
	}

	public void setHomeId(int homeId) {
		this.homeId = homeId;
	}

	public String getEditDepartment() {
		return editDepartment;
	}

	public void setEditDepartment(String editDepartment) {
		this.editDepartment = editDepartment;
	}

	public String getDeptName() {
		return deptName;
	}

	public void setDeptName(String deptName) {
		this.deptName = deptName;
	}

	public String getNewName() {
		return newName;
	}

	public void setNewName(String newName) {
		this.newName = newName;
	}

	public List<DeviceObj> getDeviceObjs() {
		return deviceObjs;
	}

	public void setDeviceObjs(List<DeviceObj> deviceObjs) {
		this.deviceObjs = deviceObjs;
	}

	public boolean isResult() {
		return result;
	}

	public void setResult(boolean result) {
		this.result = result;
	}

}
