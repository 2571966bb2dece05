/*
 * Returns a result flag, a note and a list of SpaceGroupItem entries; it has the same shape as
 * PersonalSpaceGroupBean and differs only in the list's name.
 */
package com.privovel.wsn.smarthome.obj;

import java.util.List;

public class PersonalBlueGroupBean {

	private boolean result;

	private String note;

	private List<SpaceGroupItem> blueGroupItems;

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

	public List<SpaceGroupItem> getBlueGroupItems() {
		return blueGroupItems;
	}

	public void setBlueGroupItems(List<SpaceGroupItem> blueGroupItems) {
		this.blueGroupItems = blueGroupItems;
	}

}
