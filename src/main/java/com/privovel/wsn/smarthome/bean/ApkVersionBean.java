/*
 * Holds a version name, a url and a description as three plain strings, each null until set, with
 * no parsing or checks.
 */
package com.privovel.wsn.smarthome.bean;

public class ApkVersionBean {

	private String versionName;

	private String url;

	private String description;

	public String getVersionName() {
		return versionName;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

}
