/*
 * Numeric car op codes; interface fields are implicitly static, giving success/failure pairs
 * 100/101 and 102/103.
 */
package com.privovel.smartcar.enums;

/**
 * OP定义 
 */
public interface ICarOpCode {
    public final int CODE_DEVICE_OP_OK = 100;

    public final int CODE_DEVICE_OP_FAIL = 101;
    
    public final int CODE_CAR_CONN_ONLINE = 102;
    
    public final int CODE_CAR_CONN_OFFLINE = 103;
}
