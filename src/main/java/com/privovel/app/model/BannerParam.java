/*
 * Data holder for one banner item: an image URL, param and title, plus a derived check on param.
 */
package com.privovel.app.model;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * 轮播图一项
 */
public class BannerParam {
	private String imgUrl;
	private String param;
	private String title;

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public String getParam() {
		return param;
	}

	public void setParam(String param) {
		this.param = param;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * param 指向图片地址时，点开看大图
	 */
	@JSONField(serialize = false)
	public boolean isImgUrl() {
		// A null param counts as empty. The suffix test ignores case, so "A.JPG" matches but
		// "a.jpg?x=1" does not.
		String p = param == null ? "" : param.toLowerCase();
		return p.endsWith(".jpg") || p.endsWith(".jpeg") || p.endsWith(".png") || p.endsWith(".gif");
	}
}
