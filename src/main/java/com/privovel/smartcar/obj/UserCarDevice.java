/*
 * Holds one sharing account of a car as three plain properties: username, remark and creation
 * date. There are no checks or logic, and any field that is never set stays null.
 */
package com.privovel.smartcar.obj;

import java.util.Date;

/**
 * An account that shares a car, as answered in CarUsersResult.userCarDevices.
 */
public class UserCarDevice {

    private String username;
    private String remark;
    private Date createDate;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public Date getCreateDate() {
        return createDate;
    }

    public void setCreateDate(Date createDate) {
        this.createDate = createDate;
    }
}
