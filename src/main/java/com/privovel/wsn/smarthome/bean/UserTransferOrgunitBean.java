/*
 * Describes moving a user from originalUnit to transferOrgunit, two int ids that read 0 until set;
 * the class does not check that they differ or exist.
 */
package com.privovel.wsn.smarthome.bean;

public class UserTransferOrgunitBean {

	private String username;

	private int originalUnit;

	private int transferOrgunit;

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public int getOriginalUnit() {
		return originalUnit;
	}

	public void setOriginalUnit(int originalUnit) {
		this.originalUnit = originalUnit;
	}

	public int getTransferOrgunit() {
		return transferOrgunit;
	}

	public void setTransferOrgunit(int transferOrgunit) {
		this.transferOrgunit = transferOrgunit;
	}

}
