/*
 * Registration reply: a result flag with its cause, the account login reply, and the id, name and
 * username of the home.
 */
package com.privovel.wsn.smarthome.bean;

public class SmartHomeRegisterBean {

	private boolean result;

	private String cause;

	/**
	 * Null unless setAcctLoginRetBean is called; the bean itself never fills it.
	 */
	private AcctLoginRetBean acctLoginRetBean;

	/**
	 * Reads 0 until setHomeId runs, so a 0 here cannot be told apart from an unset id.
	 */
	private int homeId;

	private String homeName;

	private String homeUsername;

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

	public AcctLoginRetBean getAcctLoginRetBean() {
		return acctLoginRetBean;
	}

	public void setAcctLoginRetBean(AcctLoginRetBean acctLoginRetBean) {
		this.acctLoginRetBean = acctLoginRetBean;
	}

	public int getHomeId() {
		return homeId;
	}

	public void setHomeId(int homeId) {
		this.homeId = homeId;
	}

	public String getHomeName() {
		return homeName;
	}

	public void setHomeName(String homeName) {
		this.homeName = homeName;
	}

	public String getHomeUsername() {
		return homeUsername;
	}

	public void setHomeUsername(String homeUsername) {
		this.homeUsername = homeUsername;
	}

}
