/*
 * Holds one chat panel entry: an int id, a display name and an Android Drawable icon kept as an
 * object rather than a resource id.
 */
package com.privovel.app.model;

import android.graphics.drawable.Drawable;

/**
 * 聊天功能面板一项
 */
public class PanelItem {
	private int id;
	private String name;
	private Drawable icon;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Drawable getIcon() {
		return icon;
	}

	public void setIcon(Drawable icon) {
		this.icon = icon;
	}
}
