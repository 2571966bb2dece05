/*
 * Holds one alarm log row's text, creation time and camera name as strings, with plain accessors.
 */
package com.velribex.bean;

/**
 * One row of a camera's alarm log.
 */
public class AlarmLogBean {
	private String content;
	/**
	 * Kept as a string exactly as received; no time parsing happens here.
	 */
	private String createtime;
	private String camName;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getCreatetime() {
		return createtime;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}

	public String getCamName() {
		return camName;
	}

	public void setCamName(String camName) {
		this.camName = camName;
	}


}
