/*
 * Callback taking an untyped Object; implementers must check its type first.
 */
package com.privovel.wsn.smarthome.listener;

public interface IRCKeyListener {

	void handleRCMsg(Object object);
}
