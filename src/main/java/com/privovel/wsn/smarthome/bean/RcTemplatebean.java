/*
 * One key entry: an integer index paired with a value string.
 */
package com.privovel.wsn.smarthome.bean;

import java.io.Serializable;

/**
 * Stays Serializable because WsnDeviceRCStatusBean, itself Serializable, holds it in fields;
 * without this, serializing that bean fails.
 */
public class RcTemplatebean implements Serializable {

	private static final long serialVersionUID = 1L;

	private int keyIndex;

	private String keyValue;

	public int getKeyIndex() {
		return keyIndex;
	}

	public void setKeyIndex(int keyIndex) {
		this.keyIndex = keyIndex;
	}

	public String getKeyValue() {
		return keyValue;
	}

	public void setKeyValue(String keyValue) {
		this.keyValue = keyValue;
	}

}
