/*
 * Callback taking an untyped Object message; implementers must check its type.
 */
package com.privovel.wsn.smarthome.listener;

public interface IOpCodeMessageListener {

	void opCodeMessageReceived(Object message);
}
