/*
 * Serializable holder for one template entry: a text value, layout settings (alignment code,
 * length, start position, wrap flag) and an optional list of child entries of the same type, so
 * entries can nest into a tree. It has no logic or validation; fields are filled through the full
 * constructor or the setters.
 */
package com.privovel.canting.bean;

import java.io.Serializable;
import java.util.List;

public class TemplateMenuItemBean implements Serializable{
	private String val;
	private String align;//排列方式 L左,R右
	private int len;
	private int start;//初始位置
	private String overLen;//是否换行，0不换行，1换行,0的话基本需要设置起始位置
	/**
	 * Child entries; this stays null after the no-argument constructor until setList is called.
	 */
	private List<TemplateMenuItemBean> list;
	public TemplateMenuItemBean() {
	}
	/**
	 * Stores the given list reference as is, so later changes to that list show through getList.
	 */
	public TemplateMenuItemBean(String val, String align,int len,int start,String overLen,List<TemplateMenuItemBean> list) {
		this.val=val;
		this.align = align;
		this.len = len;
		this.start = start;
		this.overLen = overLen;
		this.list = list;
	}
	public String getOverLen() {
		return overLen;
	}
	public void setOverLen(String overLen) {
		this.overLen = overLen;
	}
	public String getVal() {
		return val;
	}
	public void setVal(String val) {
		this.val = val;
	}
	public String getAlign() {
		return align;
	}
	public void setAlign(String align) {
		this.align = align;
	}
	public int getStart() {
		return start;
	}
	public void setStart(int start) {
		this.start = start;
	}
	public List<TemplateMenuItemBean> getList() {
		return list;
	}
	public void setList(List<TemplateMenuItemBean> list) {
		this.list = list;
	}
	public int getLen() {
		return len;
	}
	public void setLen(int len) {
		this.len = len;
	}
}
