/*
 * Extends BaseBean with a list of car alarm log entries. The list starts empty rather than null
 * but can be replaced by the setter.
 */
package com.privovel.smartcar.obj;

import com.privovel.wsn.smarthome.bean.BaseBean;

import java.util.ArrayList;
import java.util.List;

public class CarLogsResult extends BaseBean {

    private List<CarLogAlarm> carLogAlarms = new ArrayList<>();

    public List<CarLogAlarm> getCarLogAlarms() {
        return carLogAlarms;
    }

    public void setCarLogAlarms(List<CarLogAlarm> carLogAlarms) {
        this.carLogAlarms = carLogAlarms;
    }
}
