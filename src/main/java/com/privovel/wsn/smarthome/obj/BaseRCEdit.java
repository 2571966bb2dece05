/*
 * Describes one edit: the inherited home and user fields, a code string, template and device ids,
 * and a group id with current and new group names. It also holds lists of keys and of key renames,
 * one RCKeyGroupItem, a result flag, a message and a content string. It has no behavior beyond
 * field access, so the code that fills and reads it decides which fields matter for a given edit.
 */
package com.privovel.wsn.smarthome.obj;

import java.util.List;

public class BaseRCEdit extends BaseUserInfo {

	private String editRC;

	private int templateId;

	private int deviceId;

	private int grounpId;

	private String grounpName;

	private String grounpNewName;

	/**
	 * Both lists are stored by reference; edits made through the getters change the lists this
	 * object holds.
	 */
	private List<RCKeyObj> rcKeyObjs;

	private List<RCKeyModifyObj> rcKeyModifyObjs;

	private boolean result;

	private String message;

	/**
	 * A separate string from message; either may be null independently of the other.
	 */
	private String content;

	private RCKeyGroupItem rcKeyGroupItem;

	public String getEditRC() {
		return editRC;
	}

	public void setEditRC(String editRC) {
		this.editRC = editRC;
	}

	public int getTemplateId() {
		return templateId;
	}

	public void setTemplateId(int templateId) {
		this.templateId = templateId;
	}

	public int getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(int deviceId) {
		this.deviceId = deviceId;
	}

	public int getGrounpId() {
		return grounpId;
	}

	public void setGrounpId(int grounpId) {
		this.grounpId = grounpId;
	}

	public String getGrounpName() {
		return grounpName;
	}

	public void setGrounpName(String grounpName) {
		this.grounpName = grounpName;
	}

	public String getGrounpNewName() {
		return grounpNewName;
	}

	public void setGrounpNewName(String grounpNewName) {
		this.grounpNewName = grounpNewName;
	}

	public List<RCKeyObj> getRcKeyObjs() {
		return rcKeyObjs;
	}

	public void setRcKeyObjs(List<RCKeyObj> rcKeyObjs) {
		this.rcKeyObjs = rcKeyObjs;
	}

	public List<RCKeyModifyObj> getRcKeyModifyObjs() {
		return rcKeyModifyObjs;
	}

	public void setRcKeyModifyObjs(List<RCKeyModifyObj> rcKeyModifyObjs) {
		this.rcKeyModifyObjs = rcKeyModifyObjs;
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

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public RCKeyGroupItem getRcKeyGroupItem() {
		return rcKeyGroupItem;
	}

	public void setRcKeyGroupItem(RCKeyGroupItem rcKeyGroupItem) {
		this.rcKeyGroupItem = rcKeyGroupItem;
	}

}
