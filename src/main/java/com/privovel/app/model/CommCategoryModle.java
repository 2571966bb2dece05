/*
 * Category entry whose id and user number are not stored directly but read from the query string
 * of its url through UriUtil.URLRequest, under the keys "cid" and "userno". Both getters return
 * null while url is unset.
 */
package com.privovel.app.model;

import com.privovel.app.util.UriUtil;

import java.io.Serializable;

public class CommCategoryModle implements Serializable{
	private String cid;
	private String imgurl;
	private String name;
	private int totalcount;
	
	private String userNo;
	
	private String url;
	private int backgroud_index = 0;

	public int getBackgroud_index() {
		return backgroud_index;
	}

	public void setBackgroud_index(int backgroud_index) {
		this.backgroud_index = backgroud_index;
	}

	// 从 url 的查询参数中取出
	public String getCid() {
		if (getUrl() != null)
			return UriUtil.URLRequest(getUrl()).get("cid");
		else
			return null;
	}

	public String getImgurl() {
		return imgurl;
	}

	// 文件名未带 "cate_" 前缀时补上
	public void setImgurl(String imgurl) {
		// Checks the whole URL, so "cate_" anywhere, even in a directory name, skips the prefix.
		// Example: ".../img/a.png" yields "a.png" and becomes ".../img/cate_a.png". replace
		// changes every occurrence of the file name in the URL, and a null argument throws
		// NullPointerException.
		if (imgurl.indexOf("cate_") == -1) {
			String img = imgurl.substring(imgurl.lastIndexOf("/") + 1);
			imgurl = imgurl.replace(img, "cate_" + img);
		}
		this.imgurl = imgurl;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getTotalcount() {
		return totalcount;
	}

	public void setTotalcount(int totalcount) {
		this.totalcount = totalcount;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getUserNo() {
		if (getUrl() != null)
			return UriUtil.URLRequest(getUrl()).get("userno");
		else
			return null;
	}

}
