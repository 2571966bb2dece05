/*
 * Callback taking an untyped Object; implementers must cast it themselves.
 */
package com.privovel.wsn.smarthome.listener;

public interface IGatewayListener {

	void doListGateway(Object object);
}
