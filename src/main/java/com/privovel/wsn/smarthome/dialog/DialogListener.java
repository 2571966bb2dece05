/*
 * Callback a dialog's owner implements to hear of a cancel.
 */
package com.privovel.wsn.smarthome.dialog;

public interface DialogListener {
	public void cancel();
}
