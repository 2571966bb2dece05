/*
 * Carries one row of order detail data: an int id, a title, strings t1 to t3 and i1 to i3, and an
 * int backgroupColor, all read and written without checks.
 */
package com.privovel.app.model;

/**
 * 订单详情一行
 */
public class OrderDetailInnerAdapterItem {
	/**
	 * Primitive, so an unset id reads as 0.
	 */
	private int id;
	private String title;
	private String t1;
	private String t2;
	private String t3;
	private String i1;
	private String i2;
	private String i3;
	/**
	 * A plain int that stays 0 until set; nothing here converts or validates it.
	 */
	private int backgroupColor;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getT1() {
		return t1;
	}

	public void setT1(String t1) {
		this.t1 = t1;
	}

	public String getT2() {
		return t2;
	}

	public void setT2(String t2) {
		this.t2 = t2;
	}

	public String getT3() {
		return t3;
	}

	public void setT3(String t3) {
		this.t3 = t3;
	}

	public String getI1() {
		return i1;
	}

	public void setI1(String i1) {
		this.i1 = i1;
	}

	public String getI2() {
		return i2;
	}

	public void setI2(String i2) {
		this.i2 = i2;
	}

	public String getI3() {
		return i3;
	}

	public void setI3(String i3) {
		this.i3 = i3;
	}

	public int getBackgroupColor() {
		return backgroupColor;
	}

	public void setBackgroupColor(int backgroupColor) {
		this.backgroupColor = backgroupColor;
	}
}
