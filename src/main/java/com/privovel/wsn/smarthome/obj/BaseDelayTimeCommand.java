/*
 * Describes a delayed action on one DeviceObj: a code, a delay amount, and the construction time
 * exposed through TimeCommand.
 */
package com.privovel.wsn.smarthome.obj;

public class BaseDelayTimeCommand implements TimeCommand{
    
	/**
     * 指令
     */
    private String delayTimeCode;
    
    /**
     * 客户端发送时间
     */
    private long clientSendTime;
    
    /**
     * 指令设备
     */
    private DeviceObj deviceObj;
    
    /**
     * 延时时间
     */
    private int delayTime;
    
    
    /**
     * Stamps the time once; later setters leave it unchanged.
     */
    public BaseDelayTimeCommand() {
    	clientSendTime = System.currentTimeMillis();
	}
    
    public String getDelayTimeCode() {
		return delayTimeCode;
	}


	public void setDelayTimeCode(String delayTimeCode) {
		this.delayTimeCode = delayTimeCode;
	}


	public int getDelayTime() {
		return delayTime;
	}


	/**
	 * Stored as given with no range check; defaults to 0.
	 */
	public void setDelayTime(int delayTime) {
		this.delayTime = delayTime;
	}


	public DeviceObj getDeviceObj() {
		return deviceObj;
	}


	public void setDeviceObj(DeviceObj deviceObj) {
		this.deviceObj = deviceObj;
	}

	@Override
	public long getClientSendTime() {
		return clientSendTime;
	}

}
