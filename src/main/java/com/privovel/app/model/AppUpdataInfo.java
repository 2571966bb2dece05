/*
 * Holds the app's update and menu-version data: version strings, a download url, HTML about text,
 * a force-update flag, and fastjson arrays for modules and actions. isCurrentToolMenuVer checks
 * the tool menu version held by AppUpdateUtil's shared info against the value saved under
 * "toolMenuVer" in LocalStorageDBHelp.
 */
package com.privovel.app.model;

import android.text.Html;
import android.text.Spanned;

import com.alibaba.fastjson.JSONArray;
import com.privovel.app.activity.javascriptinterface.LocalStorageDBHelp;
import com.privovel.app.util.AppUpdateUtil;

public class AppUpdataInfo {

	/**
	 * Version values and the force-update flag are kept as strings and read "0" until a setter
	 * supplies a value.
	 */
	private String VersionName = "0";
	private String VersionCode = "0";
	private String url = "";
	private String Description = "";
	private String aboutHtml = "暂无说明";
	private String forceUpdate = "0";
	
	private int GMMenuVer=0;
	private JSONArray module;
	private JSONArray myAction = new JSONArray();
	private int toolMenuVer=0;
	
	public Spanned getAboutHtml() {
		// Parses the stored text as HTML on each call, so tags in aboutHtml become styled spans
		// rather than literal text.
		return Html.fromHtml(aboutHtml);
	}

	public void setAboutHtml(String aboutHtml) {
		this.aboutHtml = aboutHtml;
	}

	public String getDescription() {
		return Description;
	}

	public void setDescription(String description) {
		Description = description;
	}

	public String getForceUpdate() {
		return forceUpdate;
	}

	public void setForceUpdate(String forceUpdate) {
		this.forceUpdate = forceUpdate;
	}

	public int getGMMenuVer() {
		return GMMenuVer;
	}

	public void setGMMenuVer(int gMMenuVer) {
		GMMenuVer = gMMenuVer;
	}

	public JSONArray getMyAction() {
		return myAction;
	}

	public void setMyAction(JSONArray myAction) {
		this.myAction = myAction;
	}

	/**
	 *  版本号
	 */
	public int getToolMenuVer() {
		return toolMenuVer;
	}

	public void setToolMenuVer(int toolMenuVer) {
		this.toolMenuVer = toolMenuVer;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getVersionCode() {
		return VersionCode;
	}

	public void setVersionCode(String versionCode) {
		VersionCode = versionCode;
	}

	public String getVersionName() {
		return VersionName;
	}

	public void setVersionName(String versionName) {
		VersionName = versionName;
	}
	
	/**
	 * 当前版本菜单是否最新
	 */
	public boolean isCurrentToolMenuVer(){
		// A missing entry counts as "0", and a non-numeric stored value makes Integer.parseInt
		// throw NumberFormatException.
		String varString = LocalStorageDBHelp.getInstance().getGItem("toolMenuVer");
		if(varString==null) varString="0";
		// The left side comes from AppUpdateUtil.getInfo(), not from this instance. Example:
		// stored "3" and a shared toolMenuVer of 3 gives true.
		return AppUpdateUtil.getInfo().getToolMenuVer()==Integer.parseInt(varString);
	}

	public JSONArray getModule() {
		// Created lazily so callers never get null, even after setModule(null).
		if(module==null) module=new JSONArray();
		return module;
	}

	public void setModule(JSONArray module) {
		this.module = module;
	}
	
	
}
