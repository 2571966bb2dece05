package com.galvanix.cim.client.android;

/**
 * 心跳
 */
public class HeartbeatBean {
	
    /**
     *心跳请求的命令
     */
	private String heartbeatCmd;
	
	/**
     * 心跳的设备类型
     */
	private String deviceType;

    /**
     * Gets the heartbeat command
     * @return   命令
     */
	public String getHeartbeatCmd() {
		return heartbeatCmd;
	}


    /**
     *   设置心跳命令
     * @param heartbeatCmd 命令
     */
	public void setHeartbeatCmd(String heartbeatCmd) {
		// Stored as given with no check; null or empty values pass through unchanged.
		this.heartbeatCmd = heartbeatCmd;
	}

	
    /**
     * 获取设备类型
     * @return 设备类型
     */
	public String getDeviceType() {
		return deviceType;
	}

    /**
     * 设置设备类型
     * @param deviceType 设备类型
     */
	public void setDeviceType(String deviceType) {
		this.deviceType = deviceType;
	}
}
