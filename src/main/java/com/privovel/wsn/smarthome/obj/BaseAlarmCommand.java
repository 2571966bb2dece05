/*
 * Holds a single content string, null until setContent is called.
 */
package com.privovel.wsn.smarthome.obj;

public class BaseAlarmCommand {

	private String content;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

}
