/*
 * Serializable holder for a money-off rule: a title plus a cut amount and a limit amount, both
 * doubles that default to 0.
 */
package com.privovel.app.model.api;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class PromotionlistModel implements Serializable{

	/**
	 * Excluded from fastjson output; it only versions the Java serialized form.
	 */
	@JSONField(serialize=false)
	private static final long serialVersionUID = 1L;
	double cut_money;
	double limit_money;
	String title;
	public double getCut_money() {
		return cut_money;
	}
	public void setCut_money(double cut_money) {
		this.cut_money = cut_money;
	}
	public double getLimit_money() {
		return limit_money;
	}
	public void setLimit_money(double limit_money) {
		this.limit_money = limit_money;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
}
