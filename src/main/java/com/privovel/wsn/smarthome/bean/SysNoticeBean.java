/*
 * A notice made of a command string and its content text, both null until set.
 */
package com.privovel.wsn.smarthome.bean;

public class SysNoticeBean {

	private String sysNoticeCmd;

	private String content;

	public String getSysNoticeCmd() {
		return sysNoticeCmd;
	}

	public void setSysNoticeCmd(String sysNoticeCmd) {
		this.sysNoticeCmd = sysNoticeCmd;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

}
