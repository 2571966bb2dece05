/*
 * Models one device: ids, name, type, an op code and value, gateway and short addresses,
 * department, enable flag, creation date and further settings. Identity rests on deviceId alone,
 * so equals and hashCode treat two objects as the same device whenever their ids match, whatever
 * their other fields hold. clone gives a field-by-field copy, so a caller can change the copy's
 * fields without touching the original's.
 */
package com.privovel.wsn.smarthome.obj;

import java.io.Serializable;
import java.util.Date;

public class DeviceObj implements Serializable, Cloneable {

	/**
	 * Fixed so that serialized instances stay readable after compatible changes to the fields.
	 */
	private static final long serialVersionUID = 1L;

	private int deviceId;

	private int deviceIndex;

	private String deviceName;

	private int deviceType;

	private int opCode;

	private String opValue;

	private String gatewayIEEE;

	private String shortAddr;

	private int deptId;

	private String department;

	private boolean enable;

	/**
	 * A mutable Date; clone copies the reference, so a copy and its original share this object.
	 */
	private Date createDate;

	private int direction;

	private String pin;

	private int delayTime;

	private boolean anim;

	private String blueName;

	private String address;

	private int tempId;

	public int getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(int deviceId) {
		this.deviceId = deviceId;
	}

	public int getDeviceIndex() {
		return deviceIndex;
	}

	public void setDeviceIndex(int deviceIndex) {
		this.deviceIndex = deviceIndex;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	public int getDeviceType() {
		return deviceType;
	}

	public void setDeviceType(int deviceType) {
		this.deviceType = deviceType;
	}

	public int getOpCode() {
		return opCode;
	}

	public void setOpCode(int opCode) {
		this.opCode = opCode;
	}

	public String getOpValue() {
		return opValue;
	}

	public void setOpValue(String opValue) {
		this.opValue = opValue;
	}

	public String getGatewayIEEE() {
		return gatewayIEEE;
	}

	public void setGatewayIEEE(String gatewayIEEE) {
		this.gatewayIEEE = gatewayIEEE;
	}

	public String getShortAddr() {
		return shortAddr;
	}

	public void setShortAddr(String shortAddr) {
		this.shortAddr = shortAddr;
	}

	public int getDeptId() {
		return deptId;
	}

	public void setDeptId(int deptId) {
		this.deptId = deptId;
	}

	public String getDepartment() {
		return department;
	}

	public void setDepartment(String department) {
		this.department = department;
	}

	public boolean getEnable() {
		return enable;
	}

	public void setEnable(boolean enable) {
		this.enable = enable;
	}

	public Date getCreateDate() {
		return createDate;
	}

	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
	}

	public int getDirection() {
		return direction;
	}

	public void setDirection(int direction) {
		this.direction = direction;
	}

	public String getPin() {
		return pin;
	}

	public void setPin(String pin) {
		this.pin = pin;
	}

	public int getDelayTime() {
		return delayTime;
	}

	public void setDelayTime(int delayTime) {
		this.delayTime = delayTime;
	}

	public boolean isAnim() {
		return anim;
	}

	public void setAnim(boolean anim) {
		this.anim = anim;
	}

	public String getBlueName() {
		return blueName;
	}

	public void setBlueName(String blueName) {
		this.blueName = blueName;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public int getTempId() {
		return tempId;
	}

	public void setTempId(int tempId) {
		this.tempId = tempId;
	}

	/**
	 * 同一设备：deviceId相同
	 */
	@Override
	public boolean equals(Object o) {
		// instanceof is false for null, so equals(null) returns false, and a subclass instance
		// with the same deviceId also counts as equal. For example, devices with ids 7 and 7 and
		// names A and B are equal, so a HashSet keeps only the first.
		return o instanceof DeviceObj && ((DeviceObj) o).deviceId == deviceId;
	}

	@Override
	public int hashCode() {
		// Returns deviceId itself, which matches equals: equal ids give equal hashes, so id 7
		// hashes to 7.
		return deviceId;
	}

	@Override
	public DeviceObj clone() {
		try {
			// Object.clone copies every field shallowly; Strings and primitives are then
			// independent in effect, while createDate is shared.
			return (DeviceObj) super.clone();
		} catch (CloneNotSupportedException e) {
			// Cannot happen because the class implements Cloneable; the AssertionError marks that
			// impossibility.
			throw new AssertionError(e);
		}
	}

}
