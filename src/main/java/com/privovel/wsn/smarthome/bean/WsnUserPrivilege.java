/*
 * Pairs a role id with an operations string, the same two fields ModifyUserPrivilege carries.
 */
package com.privovel.wsn.smarthome.bean;

public class WsnUserPrivilege {

	private int roleId;

	private String operations;

	public int getRoleId() {
		return roleId;
	}

	public void setRoleId(int roleId) {
		this.roleId = roleId;
	}

	public String getOperations() {
		return operations;
	}

	public void setOperations(String operations) {
		this.operations = operations;
	}

}
