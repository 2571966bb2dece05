/*
 * Lists remote-control templates, each with a template number, a device type (0x51 or 0x40 here)
 * and a display name. Static helpers look a template up by number or name, or collect all
 * templates of one device type as names or constants, always in declaration order.
 */
package com.privovel.wsn.smarthome.app;

import java.util.ArrayList;
import java.util.List;

public enum RCTemplateEnum {
    RC_RF_THREE(1, 0x51, "卷帘门-4键")
    , RC_RF_FOUR(2, 0x51, "卷帘门-3键")
    , RC_RF_CUSTOM(9, 0x51, "无线遥控器自定义模板")
    , RC_AIR_CONDITION(4, 0x40, "空调")
    , RC_LG(5, 0x40, "电视机遥控")
    , RC_FAN(6, 0x40, "风扇")
    , RC_STB(7, 0x40, "电视机顶盒")
    , RC_INFRARED_CUSTOM(8, 0x40, "万能遥控器自定义模板");

    private int temp_id;
    private int device_type;
    private String name;

    RCTemplateEnum(int temp_id, int device_type, String name) {
        setTemp_id(temp_id);
        setDevice_type(device_type);
        setName(name);
    }

    // 根据模板编号，返回模板的枚举实例。
    public static RCTemplateEnum forOpCode(int temp_id) {
        for (RCTemplateEnum oce : RCTemplateEnum.values()) {
            if (temp_id == oce.getTemp_id()) {
                return oce;
            }
        }
        return null;
    }

    /**
     * Needs an exact, case-sensitive match, and a null name throws a NullPointerException. It
     * returns 0 when nothing matches, and no constant uses 0.
     */
    public static int forName(String name) {
        for (RCTemplateEnum d : RCTemplateEnum.values()) {
            if (name.equals(d.getName())) {
                return d.getTemp_id();
            }
        }
        return 0;
    }

    /**
     * Names come out in declaration order, not template-number order. For example, 0x51 gives the
     * three entries numbered 1, 2 and 9, and an unused type gives an empty array.
     */
    public static String[] getTemplateString(int device_type) {
        List<RCTemplateEnum> tempList = new ArrayList<>();
        for (RCTemplateEnum item : RCTemplateEnum.values()) {
            if (device_type == item.getDevice_type()) {
                tempList.add(item);
            }
        }
        String[] template = new String[tempList.size()];
        for (int i = 0; i < tempList.size(); i++) {
            template[i] = tempList.get(i).getName();
        }
        return template;
    }

    /**
     * Filters the same way as getTemplateString, but returns the constants in a new list on each
     * call.
     */
    public static List<RCTemplateEnum> getTemplate(int device_type) {
        List<RCTemplateEnum> tempList = new ArrayList<>();
        for (RCTemplateEnum item : RCTemplateEnum.values()) {
            if (device_type == item.getDevice_type()) {
                tempList.add(item);
            }
        }
        return tempList;
    }

    public int getTemp_id() {
        return temp_id;
    }

    /**
     * These setters change a shared enum constant, so any change is seen by every lookup that
     * follows.
     */
    public void setTemp_id(int temp_id) {
        this.temp_id = temp_id;
    }

    public int getDevice_type() {
        return device_type;
    }

    public void setDevice_type(int device_type) {
        this.device_type = device_type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
