/*
 * Login command holding a command type, a username and that user's car device list. It implements
 * TimeCommand by returning a send time stamped when the object is created.
 */
package com.privovel.smartcar.obj;

import com.privovel.wsn.smarthome.obj.TimeCommand;

import java.util.ArrayList;
import java.util.List;

public class BaseCarAppLogin implements TimeCommand{
    private String carCmdType;
    private String username;
    /**
     * Set at construction and never changed, since no setter exists.
     */
    private long clientSendTime=System.currentTimeMillis();

    /**
     * Starts as an empty list rather than null.
     */
    private List<UserCarDeviceObj> userCarDeviceObjs=new ArrayList<>();


    public String getCarCmdType() {
        return carCmdType;
    }

    public void setCarCmdType(String carCmdType) {
        this.carCmdType = carCmdType;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public List<UserCarDeviceObj> getUserCarDeviceObjs() {
        return userCarDeviceObjs;
    }

    /**
     * Replaces the list reference, so a null argument makes the getter return null.
     */
    public void setUserCarDeviceObjs(List<UserCarDeviceObj> userCarDeviceObjs) {
        this.userCarDeviceObjs = userCarDeviceObjs;
    }

    @Override
    public long getClientSendTime() {
        return clientSendTime;
    }

}
