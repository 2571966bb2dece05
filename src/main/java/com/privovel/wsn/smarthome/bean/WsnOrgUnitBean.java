/*
 * An org unit of a home with its id, name, home id, creator and assigned UserDevice records; it
 * can be shallow-cloned.
 */
package com.privovel.wsn.smarthome.bean;

import java.util.List;

public class WsnOrgUnitBean implements Cloneable {

	private int orgunitId;

	private String name;

	private int homeId;

	private String creator;

	private List<UserDevice> userDeviceList;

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

	public int getHomeId() {
		return homeId;
	}

	public void setHomeId(int homeId) {
		this.homeId = homeId;
	}

	public String getCreator() {
		return creator;
	}

	public void setCreator(String creator) {
		this.creator = creator;
	}

	public List<UserDevice> getUserDeviceList() {
		return userDeviceList;
	}

	public void setUserDeviceList(List<UserDevice> userDeviceList) {
		this.userDeviceList = userDeviceList;
	}

	/**
	 * Object.clone copies field values only: the ints and String references are duplicated, but
	 * both copies share one userDeviceList, so adding to one list changes the other.
	 */
	@Override
	public WsnOrgUnitBean clone() {
		try {
			return (WsnOrgUnitBean) super.clone();
		} catch (CloneNotSupportedException e) {
			// Unreachable while the class implements Cloneable; the AssertionError surfaces it if
			// that ever changes.
			throw new AssertionError(e);
		}
	}

}
