/*
 * Callback taking an untyped Object through doSpace; implementers must cast it.
 */
package com.privovel.wsn.smarthome.listener;

public interface ISpaceListener {

	void doSpace(Object object);
}
