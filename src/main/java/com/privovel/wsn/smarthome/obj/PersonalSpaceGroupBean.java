/*
 * Returns a result flag, a note and a list of SpaceGroupItem entries; result reads false and the
 * list null until their setters are called.
 */
package com.privovel.wsn.smarthome.obj;

import java.util.List;

public class PersonalSpaceGroupBean {

	private boolean result;

	private String note;

	private List<SpaceGroupItem> spaceGroupItems;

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

	public List<SpaceGroupItem> getSpaceGroupItems() {
		return spaceGroupItems;
	}

	public void setSpaceGroupItems(List<SpaceGroupItem> spaceGroupItems) {
		this.spaceGroupItems = spaceGroupItems;
	}

}
