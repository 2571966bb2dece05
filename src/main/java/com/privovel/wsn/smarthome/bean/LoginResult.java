/*
 * Carries a username and a home name, each set and read through plain accessors with no checks.
 */
package com.privovel.wsn.smarthome.bean;

public class LoginResult {

	private String username;

	private String homeName;

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getHomeName() {
		return homeName;
	}

	public void setHomeName(String homeName) {
		this.homeName = homeName;
	}

}
