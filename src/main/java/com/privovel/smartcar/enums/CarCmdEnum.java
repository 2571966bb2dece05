/*
 * Names each electric-car command and pairs it with a wire string (cmdType) and a Chinese
 * description. The wire string is set per constant, not derived from the name:
 * CAR_CHECK_FIRMWARE_UPDATE carries "check_firmware_update", and CAR_ALARM_DISTANCE_SET carries
 * "alarm_distance_set".
 */
package com.privovel.smartcar.enums;

/**
 * 电动车命令枚举
 */
public enum CarCmdEnum {

	/**
	 * 登录
	 */
	CAR_LOGIN("car_login", "电动车登录"),
	
	/**
	 * 电动车电门设置
	 */
	CAR_DEVICE_SWITCHES_SWITCH("car_device_switches_switch","电动车电门设置"),
	
	/**
	 * 使能震动报警设置
	 */
	CAR_DEVICE_ENABLE_SHAKE_ALARM("car_device_enable_shake_alarm","电动车使能震动报警设置"),
	
	/**
	 * 使能围栏报警设置
	 */
	CAR_DEVICE_ENABLE_FENCE_ALARM("car_device_enable_fence_alarm","电动车使能围栏报警设置"),
	
	/**
	 * 电池拆除报警设置
	 */
	CAR_DEVICE_ENABLE_BATTERY_DEMOLISHED_ALARM("car_device_enable_battery_demolished_alarm","电动车电池被拆报警设置"),
	
	/**
	 * 电动车报警距离设置
	 */
	CAR_ALARM_DISTANCE_SET("alarm_distance_set","电动车报警距离设置"),
	
	/**
	 * 电动车设备重启
	 */
	CAR_DEVICE_RESTART("car_device_restart","电动车设备重启"),
	
	
	/**
	 * 电动车设备恢复出厂设置
	 */
	CAR_DEVICE_RESET("car_device_rest","电动车设备恢复出厂设置"),
	
	/**
	 * 固件更新检测
	 */
	CAR_CHECK_FIRMWARE_UPDATE("check_firmware_update","电动车固件更新检测"),
	
	/**
	 * 电动车当前状态信息读取
	 */
	CAR_DEVICE_STATUS_INFO_READ("car_device_status_info_read","电动车设备状态信息读取"),
	
	
	/**
	 * 电动车删除
	 */
	CAR_DEVICE_DELETE("car_device_delete","电动车删除"),
	
	/**
	 * 电动车位置上传
	 */
	CAR_UPLOAD_POSITION("car_upload_position","电动车位置上传"),
	
	/**
	 * 电动车警报信息
	 */
	CAR_ALARM_INFO("car_alarm_info","电动车警报信息")
	;

	/**
	 * Non-final, so the setters below can replace it at run time.
	 */
	private String cmdType;
	private String description;
	
	
	private CarCmdEnum(String cmdType, String description) {
		this.cmdType = cmdType;
		this.description = description;
	}

	public String getCmdType() {
		return cmdType;
	}

	/**
	 * Enum constants are process-wide singletons, so this changes the command string seen by every
	 * user of this constant until the process ends.
	 */
	public void setCmdType(String cmdType) {
		this.cmdType = cmdType;
	}

	public String getDescription() {
		return description;
	}

	/**
	 * Like setCmdType, this mutates the shared constant for all callers.
	 */
	public void setDescription(String description) {
		this.description = description;
	}
	
	
	
}
