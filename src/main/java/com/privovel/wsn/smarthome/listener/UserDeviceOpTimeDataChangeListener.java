/*
 * Declares one callback, changed, which receives the DeviceOpTimeBean whose data has changed.
 */
package com.privovel.wsn.smarthome.listener;

import com.privovel.wsn.smarthome.bean.DeviceOpTimeBean;

/**
 * 用户对设备操作时间的数据变化
 */

public interface UserDeviceOpTimeDataChangeListener {

    void changed(DeviceOpTimeBean deviceOpTimeBean);
}
