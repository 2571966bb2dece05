/*
 * Maps numeric deviceType ids to constants with Chinese display names. The ids are sparse: 3 is
 * followed by 5, then 16.
 */
package com.privovel.wsn.smarthome.app;

/**
 * 设备类型（deviceType）
 */
public enum DeviceEnum {
	Touch_Switch(1, "触屏开关")
	, INTERLOCKING_SWITCH(2, "互锁开关")
	, REPEATER(3, "中继器")
	, IR_Motion_Sensor(5, "红外人体感应")
	, Smart_Plug(16, "智能插座")
	, Door_Alarm(53, "门磁报警器")
	, IR_CONVERTER(64, "红外转发器")
	, FINGERPRINT_LOCK(74, "指纹锁")
	, Door_Lock(80, "门锁")
	, TELESCOPIC_DOOR(82, "推拉门")
	, GLASS_DOOR_CONTROLLER(84, "电磁门门锁")
	, CELL_DOOR_CONTROLLER(85, "小区门禁")
	, Smart_Curtain(112, "智能窗帘");

	private int typeId;
	private String name;

	DeviceEnum(int typeId, String name) {
		this.typeId = typeId;
		this.name = name;
	}

	/**
	 * Scans values() in order. An id with no constant, such as 4, returns null, so callers must
	 * check the result.
	 */
	public static DeviceEnum forTypeId(int typeId) {
		for (DeviceEnum item : values()) {
			if (item.typeId == typeId) {
				return item;
			}
		}
		return null;
	}

	public int getTypeId() {
		return typeId;
	}

	public String getName() {
		return name;
	}
}
