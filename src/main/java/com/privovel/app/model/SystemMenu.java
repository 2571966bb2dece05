/*
 * Models one menu item that lives in two forms: a row of the system_menu table and a JSON object.
 * getId is kept out of JSON, subBtns is kept out of the table, and toJSON returns the remaining
 * properties as a fastjson JSONObject.
 */
package com.privovel.app.model;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONField;
import net.tsz.afinal.annotation.sqlite.Table;
import net.tsz.afinal.annotation.sqlite.Transient;

/**
 * 工具菜单的一项（服务器下发的 menu.txt），也用于底部栏按钮和网页菜单
 */
@Table(name = "system_menu")
public class SystemMenu {
	private int id;
	private String mid;
	/**
	 * Starts as an empty string rather than null, so an item built without setPid has pid "".
	 */
	private String pid = "";
	private int tabID;
	private int fixed;
	private String owner;
	private String title;
	private String img;
	private String action;
	private String param;
	private String callbackParame;
	private String style;
	private boolean mt;
	/**
	 * Not stored in the database, so sub-buttons exist only in memory or JSON, and items read back
	 * from the table have subBtns null.
	 */
	@Transient
	private JSONArray subBtns;

	@JSONField(serialize = false)
	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getMid() {
		return mid;
	}

	public void setMid(String mid) {
		this.mid = mid;
	}

	public String getPid() {
		return pid;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}

	public int getTabID() {
		return tabID;
	}

	public void setTabID(int tabID) {
		this.tabID = tabID;
	}

	public int getFixed() {
		return fixed;
	}

	public void setFixed(int fixed) {
		this.fixed = fixed;
	}

	public String getOwner() {
		return owner;
	}

	public void setOwner(String owner) {
		this.owner = owner;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public String getParam() {
		return param;
	}

	public void setParam(String param) {
		this.param = param;
	}

	public String getCallbackParame() {
		return callbackParame;
	}

	public void setCallbackParame(String callbackParame) {
		this.callbackParame = callbackParame;
	}

	public String getStyle() {
		return style;
	}

	public void setStyle(String style) {
		this.style = style;
	}

	public boolean isMt() {
		return mt;
	}

	public void setMt(boolean mt) {
		this.mt = mt;
	}

	public JSONArray getSubBtns() {
		return subBtns;
	}

	public void setSubBtns(JSONArray subBtns) {
		this.subBtns = subBtns;
	}

	public JSONObject toJSON() {
		// Built from the getters, so the result omits id; fastjson leaves out null properties by
		// default, so an item with no subBtns has no subBtns key.
		return (JSONObject) JSON.toJSON(this);
	}
}
