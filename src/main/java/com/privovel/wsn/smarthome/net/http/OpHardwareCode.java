/*
 * Holds the numeric operation code, 100, used for device deletion.
 */
package com.privovel.wsn.smarthome.net.http;

public class OpHardwareCode {

    // 设备删除
    public static int CODE_DEVICE_DELETE = 100;
}
