/*
 * Serializable value object with no logic beyond getters and setters. Its int fields default to 0
 * and switchesEnable to false until set. BaseCarEdit holds one of these in its carStatusInfo
 * field.
 */
package com.privovel.smartcar.obj;

import java.io.Serializable;

/**
 * 小车的状态信息
 * 包括当前电量，备用电池信息,电源开关
 */
public class CarStatusInfo implements Serializable {

    private int power;//当前电量

    private int spareBatteryStatus;//备用电池充电状态
    private int spareBatteryPower;//备用电池电量
    private int spareBatteryVoltage;//备用电池电压

    private boolean switchesEnable;//小车电源开关 true 开 false 关

    public int getPower() {
        return power;
    }

    /**
     * Stores the value as given, with no check that it lies in any range.
     */
    public void setPower(int power) {
        this.power = power;
    }

    public int getSpareBatteryStatus() {
        return spareBatteryStatus;
    }

    /**
     * Stores the raw int status code with no validation.
     */
    public void setSpareBatteryStatus(int spareBatteryStatus) {
        this.spareBatteryStatus = spareBatteryStatus;
    }

    public int getSpareBatteryPower() {
        return spareBatteryPower;
    }

    public void setSpareBatteryPower(int spareBatteryPower) {
        this.spareBatteryPower = spareBatteryPower;
    }

    public int getSpareBatteryVoltage() {
        return spareBatteryVoltage;
    }

    /**
     * Keeps the raw int as given, with no unit conversion.
     */
    public void setSpareBatteryVoltage(int spareBatteryVoltage) {
        this.spareBatteryVoltage = spareBatteryVoltage;
    }

    public boolean isSwitchesEnable() {
        return switchesEnable;
    }

    /**
     * Stores only a boolean, so there is no unknown state; an unset object reads as off.
     */
    public void setSwitchesEnable(boolean switchesEnable) {
        this.switchesEnable = switchesEnable;
    }
}
