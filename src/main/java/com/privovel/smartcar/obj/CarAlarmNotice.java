package com.privovel.smartcar.obj;

/**
 * Alarm pushed over the car socket (carCmdType "car_alarm_info"); content is the text shown to the user.
 */
public class CarAlarmNotice extends BaseCmdObj {

    private String content;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
