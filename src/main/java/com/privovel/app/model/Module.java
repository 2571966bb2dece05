/*
 * Maps a web module key to its download url as a row of app_module; AppModuleDBHelp reads, upserts
 * and deletes these rows by moduleKey.
 */
package com.privovel.app.model;

import net.tsz.afinal.annotation.sqlite.Table;

/**
 * 网页模块与下载地址
 */
@Table(name = "app_module")
public class Module {
	private int id;
	private String moduleKey;
	private String url;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getModuleKey() {
		return moduleKey;
	}

	public void setModuleKey(String moduleKey) {
		this.moduleKey = moduleKey;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
