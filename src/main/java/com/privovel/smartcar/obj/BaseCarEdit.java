/*
 * Edit command for one car, naming the car, the user and the creator. It carries the alarm
 * distance and the shake, fence, battery-removal and power-switch flags. It also has result,
 * message and car status fields for a reply. Like the login command, it implements TimeCommand
 * with a send time stamped at creation, but here a setter can overwrite that time.
 */
package com.privovel.smartcar.obj;

import com.privovel.wsn.smarthome.obj.TimeCommand;

public class BaseCarEdit implements TimeCommand{
    private String carCmdType;
    private String carIeee;
    private String username;
    private String creator;
    /**
     * Plain int with no range check; it defaults to 0 when unset.
     */
    private int alarmDistance;
    private boolean shakeEnable;
    private boolean fenceEnable;
    private boolean batteryRemoveEnable;
    private boolean switchesSwitch;
    /**
     * Starts at 0, the same as the int default, so the initializer does not change the value.
     */
    private int returnType = 0;

    /**
     * result and message stay false and null until a setter fills them.
     */
    private boolean result;
    private String message;

    /**
     * Holds the wall-clock milliseconds at construction until setClientSendTime replaces them.
     */
    private long clientSendTime=System.currentTimeMillis();

    /**
     * Null until set; no code in this class creates an instance.
     */
    private CarStatusInfo carStatusInfo;

    public String getCarCmdType() {
        return carCmdType;
    }

    public void setCarCmdType(String carCmdType) {
        this.carCmdType = carCmdType;
    }

    public String getCarIeee() {
        return carIeee;
    }

    public void setCarIeee(String carIeee) {
        this.carIeee = carIeee;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getCreator() {
        return creator;
    }

    public void setCreator(String creator) {
        this.creator = creator;
    }

    public int getAlarmDistance() {
        return alarmDistance;
    }

    public void setAlarmDistance(int alarmDistance) {
        this.alarmDistance = alarmDistance;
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

    public boolean isSwitchesSwitch() {
        return switchesSwitch;
    }

    public void setSwitchesSwitch(boolean switchesSwitch) {
        this.switchesSwitch = switchesSwitch;
    }

    public int getReturnType() {
        return returnType;
    }

    public void setReturnType(int returnType) {
        this.returnType = returnType;
    }

    /**
     * Boolean getter named with the is prefix, as for the other flags, so bean-style tools see the
     * property as "result".
     */
    public boolean isResult() {
        return result;
    }

    public void setResult(boolean result) {
        this.result = result;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }


    @Override
    public long getClientSendTime() {
        return clientSendTime;
    }

    /**
     * Overwrites the construction-time stamp, so getClientSendTime returns whatever value was last
     * set here.
     */
    public void setClientSendTime(long clientSendTime) {
        this.clientSendTime = clientSendTime;
    }

    public CarStatusInfo getCarStatusInfo() {
        return carStatusInfo;
    }

    public void setCarStatusInfo(CarStatusInfo carStatusInfo) {
        this.carStatusInfo = carStatusInfo;
    }
}
