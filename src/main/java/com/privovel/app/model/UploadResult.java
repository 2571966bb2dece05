/*
 * Reports one upload: its index, local path, resulting url and thumbnail path.
 */
package com.privovel.app.model;

/**
 * 上传结果（序号、本地路径、地址）
 */
public class UploadResult {
	/**
	 * Primitive, so the no-argument constructor leaves it at 0.
	 */
	private int index;
	private String path;
	private String url;
	private String thumbnailPath;

	public UploadResult() {
	}

	/**
	 * Sets only index; path, url and thumbnailPath stay null until filled in.
	 */
	public UploadResult(int index) {
		this.index = index;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getThumbnailPath() {
		return thumbnailPath;
	}

	public void setThumbnailPath(String thumbnailPath) {
		this.thumbnailPath = thumbnailPath;
	}
}
