/*
 * Holds one user's profile strings together with a result flag; it is Serializable, so each field
 * type it holds must be serializable as well.
 */
package com.privovel.wsn.smarthome.bean;

import java.io.Serializable;

public class SmartHomeUserBean implements Serializable {

	/**
	 * Fixed at 1 so serialized forms still match this class; change it only when the field layout
	 * changes incompatibly.
	 */
	private static final long serialVersionUID = 1L;

	private String username;

	private String realname;

	private String cellphone;

	private String email;

	private String address;

	/**
	 * Stored as a plain String; this class does not load, decode or check it.
	 */
	private String photo;

	private String note;

	/**
	 * An unset boolean reads false, so a bean built without setResult reports false.
	 */
	private boolean result;

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getRealname() {
		return realname;
	}

	public void setRealname(String realname) {
		this.realname = realname;
	}

	public String getCellphone() {
		return cellphone;
	}

	public void setCellphone(String cellphone) {
		this.cellphone = cellphone;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public boolean getResult() {
		return result;
	}

	public void setResult(boolean result) {
		this.result = result;
	}

}
