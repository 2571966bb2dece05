/*
 * Carries a username, an end date and the dateEnable flag that goes with it; the date may be null
 * and nothing here checks it against the flag.
 */
package com.privovel.wsn.smarthome.bean;

import java.util.Date;

public class UserEndDateBean {

	private String username;

	private Date endDate;

	private boolean dateEnable;

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public Date getEndDate() {
		return endDate;
	}

	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}

	public boolean isDateEnable() {
		return dateEnable;
	}

	public void setDateEnable(boolean dateEnable) {
		this.dateEnable = dateEnable;
	}

}
