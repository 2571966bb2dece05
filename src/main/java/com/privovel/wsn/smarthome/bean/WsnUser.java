/*
 * A user's real name and address, Serializable so UserDevice can serialize its nested wsnUser
 * field.
 */
package com.privovel.wsn.smarthome.bean;

import java.io.Serializable;

public class WsnUser implements Serializable {

	/**
	 * Fixed at 1 so serialized copies keep matching this layout.
	 */
	private static final long serialVersionUID = 1L;

	private String realname;

	private String address;

	public String getRealname() {
		return realname;
	}

	public void setRealname(String realname) {
		this.realname = realname;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

}
