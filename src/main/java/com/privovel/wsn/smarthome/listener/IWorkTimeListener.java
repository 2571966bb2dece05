/*
 * Callback taking an untyped Object through workTimeReceived; implementers must cast it.
 */
package com.privovel.wsn.smarthome.listener;

public interface IWorkTimeListener {

	void workTimeReceived(Object object);
}
