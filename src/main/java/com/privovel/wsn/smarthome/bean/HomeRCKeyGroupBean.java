/*
 * Reply holder with result, note and cause, plus a list of RCKeyGroupItem.
 */
package com.privovel.wsn.smarthome.bean;

import com.privovel.wsn.smarthome.obj.RCKeyGroupItem;

import java.util.List;

public class HomeRCKeyGroupBean {

	private boolean result;

	private String note;

	private String cause;

	/**
	 * The setter stores the given list itself, not a copy, and the field is null until set, so
	 * readers must check for null before iterating.
	 */
	private List<RCKeyGroupItem> rcKeyGroupItems;

	public boolean getResult() {
		return result;
	}

	public void setResult(boolean result) {
		this.result = result;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public String getCause() {
		return cause;
	}

	public void setCause(String cause) {
		this.cause = cause;
	}

	public List<RCKeyGroupItem> getRcKeyGroupItems() {
		return rcKeyGroupItems;
	}

	public void setRcKeyGroupItems(List<RCKeyGroupItem> rcKeyGroupItems) {
		this.rcKeyGroupItems = rcKeyGroupItems;
	}

}
