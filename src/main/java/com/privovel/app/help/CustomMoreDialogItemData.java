/*
 * Carries a menu item's title, optional image URL and linked SystemMenu for a custom menu dialog.
 */
package com.privovel.app.help;

import com.privovel.app.model.SystemMenu;

/**
 * 自定义菜单项
 * 
 */
public class CustomMoreDialogItemData {
	String title, imgUrl;

	public CustomMoreDialogItemData() {
		super();
	}

	public CustomMoreDialogItemData(String title, String url,
			SystemMenu systemMenu) {
		super();
		this.title = title;
		this.imgUrl = url;
		setSystemMenu(systemMenu);
	}

	public String getImgUrl() {
		// Blank or whitespace-only URLs are stored back as null, so callers need only a null
		// check; e.g. "  " returns null.
		if (imgUrl == null || imgUrl.trim().length() == 0) {
			imgUrl = null;
		}
		return imgUrl;
	}

	public void setImgUrl(String url) {
		this.imgUrl = url;
	}

	private SystemMenu systemMenu;

	public SystemMenu getSystemMenu() {
		return systemMenu;
	}

	public void setSystemMenu(SystemMenu systemMenu) {
		this.systemMenu = systemMenu;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
