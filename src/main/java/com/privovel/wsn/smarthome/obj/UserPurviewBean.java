/*
 * Holds a user's permissions: a camera switch flag, a role id and an admin privilege string, each
 * only stored and returned.
 */
package com.privovel.wsn.smarthome.obj;

public class UserPurviewBean{
	
	private boolean cameraSwicth;
	
	private int roleId;

	public boolean isCameraSwicth() {
		return cameraSwicth;
	}

	public void setCameraSwicth(boolean cameraSwicth) {
		this.cameraSwicth = cameraSwicth;
	}

	public int getRoleId() {
		return roleId;
	}

	public void setRoleId(int roleId) {
		this.roleId = roleId;
	}

	public String getAdminPrivilege() {
		return adminPrivilege;
	}
	
	public void setAdminPrivilege(String adminPrivilege) {
		this.adminPrivilege = adminPrivilege;
	}
	
	/**
	 * Declared after its accessors; stays null until set.
	 */
	private String adminPrivilege;

}
