/*
 * Extends BaseBean with a list of UserCarDevice entries. Unlike CarLogsResult, this list is null
 * until set.
 */
package com.privovel.smartcar.obj;

import com.privovel.wsn.smarthome.bean.BaseBean;

import java.util.List;

public class CarUsersResult extends BaseBean {
    private List<UserCarDevice> userCarDevices;

    public List<UserCarDevice> getUserCarDevices() {
        return userCarDevices;
    }

    public void setUserCarDevices(List<UserCarDevice> userCarDevices) {
        this.userCarDevices = userCarDevices;
    }
}
