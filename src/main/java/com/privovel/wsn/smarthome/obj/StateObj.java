/*
 * Carries one device's state: the gateway IEEE address, device id and index, short address, type,
 * name and department, plus an operation code with its string value. It holds data only, and each
 * field has a getter and setter.
 */
package com.privovel.wsn.smarthome.obj;

public class StateObj {
	private int opCode;
	private String opValue;
	private int deviceType;
	private String gatewayIEEE;
	private int deviceId;
	/**
	 * A department name string, kept apart from the numeric deptId below; the two are set
	 * independently.
	 */
	private String department;
	private String deviceName;
	private int devIndex;
	private String shortAddr;
	private int deptId;
	public StateObj(){
	}
	/**
	 * Fills every field except deptId, which stays 0 until setDeptId is called; devIndex goes
	 * through its setter while the rest are assigned directly.
	 */
	public StateObj(String argIEEE,int argDeviceId,int argDevIndex,int argOpCode,String argOpValue,int argDeviceType,String argShortAddr,
			String argDeviceName, String argDepartment){
		this.gatewayIEEE = argIEEE;
		this.deviceId = argDeviceId;
		this.setDevIndex(argDevIndex);
		this.opCode = argOpCode;
		this.opValue = argOpValue;
		this.deviceType = argDeviceType;
		this.shortAddr = argShortAddr;
		this.deviceName = argDeviceName;
		this.department=argDepartment;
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
	public int getDeviceType() {
		return deviceType;
	}
	public void setDeviceType(int deviceType) {
		this.deviceType = deviceType;
	}
	public String getGatewayIEEE() {
		return gatewayIEEE;
	}
	public void setGatewayIEEE(String gatewayIEEE) {
		this.gatewayIEEE = gatewayIEEE;
	}
	public int getDeviceId() {
		return deviceId;
	}
	public void setDeviceId(int deviceId) {
		this.deviceId = deviceId;
	}
	public String getDepartment() {
		return department;
	}
	public void setDepartment(String department) {
		this.department = department;
	}
	public String getDeviceName() {
		return deviceName;
	}
	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}
	public int getDevIndex() {
		return devIndex;
	}
	public void setDevIndex(int devIndex) {
		this.devIndex = devIndex;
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
}
