/*
 * Pairs a Bluetooth command code with an optional pin and a target DeviceObj, and stamps its
 * construction time for TimeCommand.
 */
package com.privovel.wsn.smarthome.obj;

/**
 * 手机与蓝牙设备间的命令对应的实体
 */
public class BaseBluetoothCommand implements TimeCommand{

    /**
     * 客户端发送时间
     */
    private long clientSendTime;
    /**
     * 指令
     */
    private String bluetoothCode;

    /**
     * Null until setPin is called.
     */
    private String pin;

    private DeviceObj deviceObj;

    public String getBluetoothCode() {
        return bluetoothCode;
    }

    public void setBluetoothCode(String bluetoothCode) {
        this.bluetoothCode = bluetoothCode;
    }

    /**
     * Stamps clientSendTime in epoch milliseconds; there is no setter, so the value stays fixed
     * for the object's life.
     */
    public BaseBluetoothCommand() {
        clientSendTime = System.currentTimeMillis();
    }

    public DeviceObj getDeviceObj() {
        return deviceObj;
    }

    public void setDeviceObj(DeviceObj deviceObj) {
        this.deviceObj = deviceObj;
    }

    public String getPin() {
        return pin;
    }

    public void setPin(String pin) {
        this.pin = pin;
    }

    @Override
    public long getClientSendTime() {
        return clientSendTime;
    }


}
