/*
 * Holds a command's client send time as a long, which is 0 until set.
 */
package com.privovel.wsn.smarthome.obj;

public class TimeCommandBean {

	private long clientSendTime; // 客户端发送时间
	
	public long getClientSendTime() {
		return clientSendTime;
	}
	
	public void setClientSendTime(long clientSendTime) {
		this.clientSendTime = clientSendTime;
	}
}
