/*
 * Declares a result type with no fields or methods of its own.
 */
package com.privovel.wsn.smarthome.obj;

public class BaseTemperatureResult {

}
