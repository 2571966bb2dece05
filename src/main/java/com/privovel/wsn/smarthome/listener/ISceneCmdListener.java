/*
 * Callback taking an untyped Object; implementers must check its runtime type.
 */
package com.privovel.wsn.smarthome.listener;

public interface ISceneCmdListener {

	void handleSceneCmdOrEdit(Object object);
}
