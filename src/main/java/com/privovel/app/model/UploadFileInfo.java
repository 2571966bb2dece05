/*
 * Stores one uploaded file's md5 with its url as a row of upload_file_info, so a file already
 * uploaded can be matched by its md5.
 */
package com.privovel.app.model;

import net.tsz.afinal.annotation.sqlite.Table;

/**
 * 已上传文件（按 MD5 记下地址）
 */
@Table(name = "upload_file_info")
public class UploadFileInfo {
	private int id;
	private String md5;
	private String url;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getMd5() {
		return md5;
	}

	public void setMd5(String md5) {
		this.md5 = md5;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
