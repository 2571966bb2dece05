/*
 * Persisted data holder mapped by afinal's @Table to client_service_user, with an int id and name,
 * nickname and photo strings.
 */
package com.privovel.app.model;

import net.tsz.afinal.annotation.sqlite.Table;

/**
 * 客服对话中的用户（本地缓存）
 */
@Table(name = "client_service_user")
public class ClientServiceUser {
	/**
	 * Because the field is named id, afinal treats it as the table's key by its default
	 * convention.
	 */
	private int id;
	private String name;
	private String nickname;
	private String user_photo;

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

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getUser_photo() {
		return user_photo;
	}

	public void setUser_photo(String user_photo) {
		this.user_photo = user_photo;
	}
}
