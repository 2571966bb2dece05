/*
 * Holds one request or reply about org units in a home: the inherited home and user fields, a code
 * string, one modification bean, a list of org unit beans, and a result flag with a message. It
 * mirrors BaseHomeAdminPurview field for field, with org unit types in place of privilege types.
 */
package com.privovel.wsn.smarthome.obj;

import com.privovel.wsn.smarthome.bean.ModifyOrgUnitBean;
import com.privovel.wsn.smarthome.bean.WsnOrgUnitBean;

import java.util.List;

public class BaseHomeOrgUnitAdmin extends BaseUserInfo {

	private String homeOrgUnitCode;

	private ModifyOrgUnitBean modifyOrgUnitBean;

	private List<WsnOrgUnitBean> wsnOrgUnitBeans;

	private boolean result;

	private String message;

	public String getHomeOrgUnitCode() {
		return homeOrgUnitCode;
	}

	public void setHomeOrgUnitCode(String homeOrgUnitCode) {
		this.homeOrgUnitCode = homeOrgUnitCode;
	}

	public ModifyOrgUnitBean getModifyOrgUnitBean() {
		return modifyOrgUnitBean;
	}

	public void setModifyOrgUnitBean(ModifyOrgUnitBean modifyOrgUnitBean) {
		this.modifyOrgUnitBean = modifyOrgUnitBean;
	}

	public List<WsnOrgUnitBean> getWsnOrgUnitBeans() {
		return wsnOrgUnitBeans;
	}

	/**
	 * Stores the given list by reference; no copy is made.
	 */
	public void setWsnOrgUnitBeans(List<WsnOrgUnitBean> wsnOrgUnitBeans) {
		this.wsnOrgUnitBeans = wsnOrgUnitBeans;
	}

	public boolean isResult() {
		return result;
	}

	public void setResult(boolean result) {
		this.result = result;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

}
