/*
 * Describes moving a user from originalRole to transferRole, both int ids that read 0 until set;
 * nothing here checks that the two differ.
 */
package com.privovel.wsn.smarthome.bean;

public class UserRoleBean {

	private String username;

	private int originalRole;

	private int transferRole;

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public int getOriginalRole() {
		return originalRole;
	}

	public void setOriginalRole(int originalRole) {
		this.originalRole = originalRole;
	}

	public int getTransferRole() {
		return transferRole;
	}

	public void setTransferRole(int transferRole) {
		this.transferRole = transferRole;
	}

}
