/*
 * Serializable per-user view of one car. It holds identity data (username, car identifier,
 * creator, name and online flag), alarm settings that mirror BaseCarEdit, and battery figures that
 * mirror CarStatusInfo. BaseCarAppLogin keeps a list of these objects. The class has only getters
 * and setters, with no validation or derived values.
 */
package com.privovel.smartcar.obj;

import java.io.Serializable;

public class UserCarDeviceObj implements Serializable {
    private String username;
    private String carIeee;
    private String creator;
    private String carName;
    /**
     * Defaults to false until a setter sets it.
     */
    private boolean online;

    /**
     * These use the same names and types as the settings fields in BaseCarEdit, so the values map
     * across field by field.
     */
    private boolean switchesEnable;
    private boolean shakeEnable;
    private boolean fenceEnable;
    private boolean batteryRemoveEnable;
    /**
     * Plain int with no range check; it defaults to 0 when unset.
     */
    private int alarmDistance;

    /**
     * These use the same names and types as the fields of CarStatusInfo, but are flattened into
     * this object rather than nested.
     */
    private int power;
    private int spareBatteryStatus;
    private int spareBatteryPower;
    private int spareBatteryVoltage;

    public String getUsername() {
        return username;
    }

    /**
     * Stores the argument as given, with no null or empty check.
     */
    public void setUsername(String username) {
        this.username = username;
    }

    public String getCarIeee() {
        return carIeee;
    }

    /**
     * Stores the argument as given, with no null or format check.
     */
    public void setCarIeee(String carIeee) {
        this.carIeee = carIeee;
    }

    public String getCreator() {
        return creator;
    }

    public void setCreator(String creator) {
        this.creator = creator;
    }

    public String getCarName() {
        return carName;
    }

    public void setCarName(String carName) {
        this.carName = carName;
    }

    public boolean isOnline() {
        return online;
    }

    /**
     * Plain flag setter; nothing in this class updates it.
     */
    public void setOnline(boolean online) {
        this.online = online;
    }

    public boolean isSwitchesEnable() {
        return switchesEnable;
    }

    public void setSwitchesEnable(boolean switchesEnable) {
        this.switchesEnable = switchesEnable;
    }

    public boolean isShakeEnable() {
        return shakeEnable;
    }

    public void setShakeEnable(boolean shakeEnable) {
        this.shakeEnable = shakeEnable;
    }

    public boolean isFenceEnable() {
        return fenceEnable;
    }

    public void setFenceEnable(boolean fenceEnable) {
        this.fenceEnable = fenceEnable;
    }

    public boolean isBatteryRemoveEnable() {
        return batteryRemoveEnable;
    }

    public void setBatteryRemoveEnable(boolean batteryRemoveEnable) {
        this.batteryRemoveEnable = batteryRemoveEnable;
    }

    public int getAlarmDistance() {
        return alarmDistance;
    }

    /**
     * Accepts any int, including negative values, with no range check.
     */
    public void setAlarmDistance(int alarmDistance) {
        this.alarmDistance = alarmDistance;
    }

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
}
