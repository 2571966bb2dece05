/*
 * Reply holder with result, note and cause, a pwd string, an int scramblerLength and a list of
 * FingerprintItem entries.
 */
package com.privovel.wsn.smarthome.bean;

import java.util.List;

public class DeviceFingerprintObj {

	private boolean result;

	private String note;

	private String cause;

	private String pwd;

	/**
	 * Stays 0 if it is never set.
	 */
	private int scramblerLength;

	/**
	 * This list is null until setFingerprintItems is called, so readers see a missing list
	 * differently from an empty one and must check for null before iterating.
	 */
	private List<FingerprintItem> fingerprintItems;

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

	public String getPwd() {
		return pwd;
	}

	public void setPwd(String pwd) {
		this.pwd = pwd;
	}

	public int getScramblerLength() {
		return scramblerLength;
	}

	public void setScramblerLength(int scramblerLength) {
		this.scramblerLength = scramblerLength;
	}

	public List<FingerprintItem> getFingerprintItems() {
		return fingerprintItems;
	}

	public void setFingerprintItems(List<FingerprintItem> fingerprintItems) {
		this.fingerprintItems = fingerprintItems;
	}

}
