/*
 * Describes a change to one org unit: its int id, the current name, and the replacement name in
 * rename, all stored without validation.
 */
package com.privovel.wsn.smarthome.bean;

public class ModifyOrgUnitBean {

	private int orgunitId;

	private String name;

	private String rename;

	public int getOrgunitId() {
		return orgunitId;
	}

	public void setOrgunitId(int orgunitId) {
		this.orgunitId = orgunitId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getRename() {
		return rename;
	}

	public void setRename(String rename) {
		this.rename = rename;
	}

}
