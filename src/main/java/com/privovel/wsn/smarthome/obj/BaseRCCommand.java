/*
 * Carries one command for a device: the inherited home and user fields, a code string, device,
 * group and template ids, a set of RCKeyObj keys, a single-test flag, a sort value, a result flag
 * and a status bean. Values pass through the setters and getters unchanged.
 */
package com.privovel.wsn.smarthome.obj;

import com.privovel.wsn.smarthome.bean.WsnDeviceRCStatusBean;

import java.util.Set;

public class BaseRCCommand extends BaseUserInfo {

	private String rcCode;

	private int deviceId;

	private int groupId;

	private int templateId;

	/**
	 * RCKeyObj does not override equals or hashCode, so a hash-based set keeps two keys with
	 * identical fields as separate entries.
	 */
	private Set<RCKeyObj> rcKeys;

	private boolean singleTest;

	private int sort;

	private boolean result;

	private WsnDeviceRCStatusBean deviceRCStatusBean;

	public String getRcCode() {
		return rcCode;
	}

	public void setRcCode(String rcCode) {
		this.rcCode = rcCode;
	}

	public int getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(int deviceId) {
		this.deviceId = deviceId;
	}

	public int getGroupId() {
		return groupId;
	}

	public void setGroupId(int groupId) {
		this.groupId = groupId;
	}

	public int getTemplateId() {
		return templateId;
	}

	public void setTemplateId(int templateId) {
		this.templateId = templateId;
	}

	public Set<RCKeyObj> getRcKeys() {
		return rcKeys;
	}

	public void setRcKeys(Set<RCKeyObj> rcKeys) {
		this.rcKeys = rcKeys;
	}

	public boolean isSingleTest() {
		return singleTest;
	}

	public void setSingleTest(boolean singleTest) {
		this.singleTest = singleTest;
	}

	public int getSort() {
		return sort;
	}

	public void setSort(int sort) {
		this.sort = sort;
	}

	/**
	 * Named getResult, where BaseRCEdit and several other beans here use isResult.
	 */
	public boolean getResult() {
		return result;
	}

	public void setResult(boolean result) {
		this.result = result;
	}

	public WsnDeviceRCStatusBean getDeviceRCStatusBean() {
		return deviceRCStatusBean;
	}

	public void setDeviceRCStatusBean(WsnDeviceRCStatusBean deviceRCStatusBean) {
		this.deviceRCStatusBean = deviceRCStatusBean;
	}

}
