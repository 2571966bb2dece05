/*
 * Extends BaseBean with a list of car GPS records; the list stays null until setCarLocations is
 * called.
 */
package com.privovel.smartcar.obj;

import com.privovel.wsn.smarthome.bean.BaseBean;

import java.util.List;

public class CarLocationResult extends BaseBean{
    private List<CarGpsInfo> carLocations;

    public List<CarGpsInfo> getCarLocations() {
        return carLocations;
    }

    public void setCarLocations(List<CarGpsInfo> carLocations) {
        this.carLocations = carLocations;
    }
}
