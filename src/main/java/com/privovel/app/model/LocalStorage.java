/*
 * Stores one key/value pair of web page local storage as a row of the local_storage table, with
 * both sides kept as strings.
 */
package com.privovel.app.model;

import net.tsz.afinal.annotation.sqlite.Table;

/**
 * 网页 LocalStorage 的一项
 */
@Table(name = "local_storage")
public class LocalStorage {
	private int id;
	private String key;
	private String value;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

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
}
