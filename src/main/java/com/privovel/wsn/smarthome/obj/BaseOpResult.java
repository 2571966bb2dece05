/*
 * Holds an int operation code and a note; opCode reads 0 until set.
 */
package com.privovel.wsn.smarthome.obj;

public class BaseOpResult {

	private int opCode;

	private String note;

	public int getOpCode() {
		return opCode;
	}

	public void setOpCode(int opCode) {
		this.opCode = opCode;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

}
