/*
 * Lists the numbered data points a device can report or accept, each with a default byte value, a
 * length and a description. forOpCode maps a raw number back to its constant, and the getters
 * expose the stored values.
 */
package com.privovel.wsn.smarthome.app;

public enum OpCodeEnum {
    DEVICE_INFO(1, new byte[]{(byte) 0}, 13, "设备网络拓扑信息")
    , DEVICE_NAME(2, new byte[]{(byte) 0}, 0, "设备名称")
    , MANUFACTURER_NAME(3, new byte[]{(byte) 0}, 0, "厂家名称")
    , DEVICE_TYPE(4, new byte[]{(byte) 0}, 0, "型号")
    , DEVICE_VERSION(5, new byte[]{(byte) 0}, 0, "硬件版本")
    , FIRMWARE_VERSION(6, new byte[]{(byte) 0}, 0, "软件版本")
    , ZIGBEE_VERSION(7, new byte[]{(byte) 0}, 0, "Zigbee协议版本")
    , NET_ENABLE(16, new byte[]{1}, 1, "入网使能")
    , RESET(17, new byte[]{(byte) 0}, 1, "设备复位出厂")
    , ON_OFF(32, new byte[]{(byte) 0}, 1, "开/关")
    , ON_OFF_STOP(33, new byte[]{(byte) 0}, 1, "开/关/停")
    , RC_RF(34, new byte[]{(byte) 0}, 0, "卷闸门433")
    , DEVICE_FAILURE(35, new byte[]{(byte) 0}, 1, "故障")
    , RGB_LED(36, new byte[]{(byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0}, 5, "RGB调光调色灯(ORGBW)")
    , ALARM(48, new byte[]{(byte) 0}, 1, "报警状态")
    , POWER_DUE(53, new byte[]{(byte) 0}, 1, "电池电量百分比")
    , TEMPERATURE(54, new byte[]{(byte) 0}, 1, "温度")
    , HUMIDITY(55, new byte[]{(byte) 0}, 1, "湿度百分比")
    , INFRARED(64, new byte[]{(byte) 0}, 0, "红外伴侣控制命令和数据");

    private int opCode_;

    /**
     * deftValue_ keeps the array passed in, so every caller of getDeftValue shares that one array
     * per constant.
     */
    OpCodeEnum(int argOpCode, byte[] argDeftValue, int argLen, String argDescription) {
        opCode_ = argOpCode;
        description_ = argDescription;
        deftValue_ = argDeftValue;
        len_ = argLen;
    }

    /**
     * A linear scan over values(); for example 54 gives TEMPERATURE, while an unlisted number such
     * as 8 gives null, which callers must handle.
     */
    public static OpCodeEnum forOpCode(int opCode) {
        for (OpCodeEnum oce : OpCodeEnum.values()) {
            if (opCode == oce.getOpCode()) {
                return oce;
            }
        }
        return null;
    }

    public int getOpCode() {
        return opCode_;
    }

    public int getLen() {
        return len_;
    }

    public String getDescription() {
        return description_;
    }

    public byte[] getDeftValue() {
        return deftValue_;
    }

    private String description_;

    private byte[] deftValue_;
    private int len_;
}
