/*
 * Requires implementers to report when the client sent the command.
 */
package com.privovel.wsn.smarthome.obj;

public interface TimeCommand {
	
	public long getClientSendTime();
}
