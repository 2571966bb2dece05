/*
 * Holds one news entry: author head image, real name, content, post date and link, all as strings.
 */
package com.privovel.app.model.api;

/**
 * 公司动态一项
 */
public class DynamicListItem {
	private String headImage;
	private String realName;
	private String content;
	/**
	 * Kept as the raw string from the reply; nothing here parses it into a date.
	 */
	private String post_date;
	private String link;

	public String getHeadImage() {
		return headImage;
	}

	public void setHeadImage(String headImage) {
		this.headImage = headImage;
	}

	public String getRealName() {
		return realName;
	}

	public void setRealName(String realName) {
		this.realName = realName;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getPost_date() {
		return post_date;
	}

	public void setPost_date(String post_date) {
		this.post_date = post_date;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}
}
