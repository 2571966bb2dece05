/*
 * Callback taking an untyped Object; implementers must check its runtime type.
 */
package com.privovel.wsn.smarthome.listener;

public interface IBatteryListener {

	void doBatteryMsg(Object object);
}
