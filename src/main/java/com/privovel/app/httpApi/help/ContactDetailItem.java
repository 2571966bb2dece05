/*
 * Plain data holder with four fields, key, value, type and styleType, reached only through getters
 * and setters that store and return values unchanged, with no checks.
 */
package com.privovel.app.httpApi.help;

/**
 * 联系人详情一项（显示名、值、动作类型、样式）
 */
public class ContactDetailItem {
	private String key;
	private String value;
	private String type;
	private int styleType;

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public int getStyleType() {
		return styleType;
	}

	public void setStyleType(int styleType) {
		this.styleType = styleType;
	}
}
