/*
 * Groups account data: a username, the password and smartHomePassword strings, and the rembPsw
 * flag, each read and written through plain accessors without checks.
 */
package com.privovel.wsn.smarthome.bean;

public class UserAccountInfoBean {

	private String username;

	private String password;

	private String smartHomePassword;

	/**
	 * An unset flag reads as false, as for any boolean field.
	 */
	private boolean rembPsw;

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getSmartHomePassword() {
		return smartHomePassword;
	}

	public void setSmartHomePassword(String smartHomePassword) {
		this.smartHomePassword = smartHomePassword;
	}

	public boolean isRembPsw() {
		return rembPsw;
	}

	public void setRembPsw(boolean rembPsw) {
		this.rembPsw = rembPsw;
	}

}
