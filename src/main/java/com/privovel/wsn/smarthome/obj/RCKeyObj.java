/*
 * Describes one key with key and code ids, a code value, name, index, rcId, and its group id and
 * name. It keeps Object's identity equality, so sets treat each instance as distinct, and clone
 * gives an independent copy.
 */
package com.privovel.wsn.smarthome.obj;

import java.io.Serializable;

public class RCKeyObj implements Serializable, Cloneable {

	private static final long serialVersionUID = 1L;

	private int keyId;

	private int codeId;

	private String codeValue;

	private String keyName;

	private int keyIndex;

	private String rcId;

	private int groupId;

	private String groupName;

	public int getKeyId() {
		return keyId;
	}

	public void setKeyId(int keyId) {
		this.keyId = keyId;
	}

	public int getCodeId() {
		return codeId;
	}

	public void setCodeId(int codeId) {
		this.codeId = codeId;
	}

	public String getCodeValue() {
		return codeValue;
	}

	public void setCodeValue(String codeValue) {
		this.codeValue = codeValue;
	}

	public String getKeyName() {
		return keyName;
	}

	public void setKeyName(String keyName) {
		this.keyName = keyName;
	}

	public int getKeyIndex() {
		return keyIndex;
	}

	public void setKeyIndex(int keyIndex) {
		this.keyIndex = keyIndex;
	}

	public String getRcId() {
		return rcId;
	}

	public void setRcId(String rcId) {
		this.rcId = rcId;
	}

	public int getGroupId() {
		return groupId;
	}

	public void setGroupId(int groupId) {
		this.groupId = groupId;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	@Override
	public RCKeyObj clone() {
		try {
			// super.clone copies all fields; since they are primitives or immutable Strings, the
			// copy shares nothing mutable with the original.
			return (RCKeyObj) super.clone();
		} catch (CloneNotSupportedException e) {
			// Unreachable, as the class implements Cloneable.
			throw new AssertionError(e);
		}
	}

}
