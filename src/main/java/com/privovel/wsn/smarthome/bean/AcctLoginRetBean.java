/*
 * Reply holder with a result flag, cause, username, localPwd, an openCameca flag and homes. It
 * only stores what its setters receive.
 */
package com.privovel.wsn.smarthome.bean;

import java.util.LinkedHashMap;

public class AcctLoginRetBean {

	private boolean result;

	private String cause;

	private String username;

	private String localPwd;

	private boolean openCameca;

	/**
	 * Because homes is a LinkedHashMap keyed by string, iterating it returns the LoginResult
	 * entries in the order they were put in.
	 */
	private LinkedHashMap<String, LoginResult> homes;

	public boolean getResult() {
		return result;
	}

	public void setResult(boolean result) {
		this.result = result;
	}

	public String getCause() {
		return cause;
	}

	public void setCause(String cause) {
		this.cause = cause;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getLocalPwd() {
		return localPwd;
	}

	public void setLocalPwd(String localPwd) {
		this.localPwd = localPwd;
	}

	public boolean isOpenCameca() {
		return openCameca;
	}

	public void setOpenCameca(boolean openCameca) {
		this.openCameca = openCameca;
	}

	public LinkedHashMap<String, LoginResult> getHomes() {
		return homes;
	}

	public void setHomes(LinkedHashMap<String, LoginResult> homes) {
		this.homes = homes;
	}

}
