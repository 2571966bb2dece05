/*
 * Serializable holder for a promotion's color, promotion text and type name.
 */
package com.privovel.app.model.api;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class Promotion implements Serializable{

	/**
	 * Marked so fastjson leaves it out of JSON output; the constant versions the Java serialized
	 * form.
	 */
	@JSONField(serialize=false)
	private static final long serialVersionUID = 1L;
	String color;
	String proms;
	String typename;
	public String getColor() {
		return color;
	}
	public void setColor(String color) {
		this.color = color;
	}
	public String getProms() {
		return proms;
	}
	public void setProms(String proms) {
		this.proms = proms;
	}
	public String getTypename() {
		return typename;
	}
	public void setTypename(String typename) {
		this.typename = typename;
	}
}
