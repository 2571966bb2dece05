/*
 * Minimal holder of only a command type string, which stays null until set.
 */
package com.privovel.smartcar.obj;

public class BaseCmdObj {

    private String carCmdType;

    public String getCarCmdType() {
        return carCmdType;
    }

    public void setCarCmdType(String carCmdType) {
        this.carCmdType = carCmdType;
    }
}
