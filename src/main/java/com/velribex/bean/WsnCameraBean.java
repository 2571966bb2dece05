/*
 * Holds one camera's server record as strings, an int and a flag, with plain accessors, plus a
 * snapshot drawable that both serialization forms leave out. GridViewAdapter looks a bean up by
 * cameraId, writes status codes into cameraType and writes snapshots into drawable.
 */
package com.velribex.bean;

import java.io.Serializable;

import android.graphics.drawable.Drawable;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * A camera of the user's list on the server. cameraType doubles as the live PPPP status once the camera
 * library reports one (2 = online).
 */
public class WsnCameraBean implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * GridViewAdapter matches on this with equals, so it must be non-null for every bean in the
	 * grid.
	 */
	private String cameraId;
	private String cameraName;
	private String account;
	private String password;
	/**
	 * Starts as the server's value and is overwritten in place by GridViewAdapter.updateStatus.
	 * The grid maps 0 to 10 to status labels and any other value to the unknown label.
	 */
	private int cameraType;
	private String wifiSsid;
	private String wifiPassword;
	private String username;
	private String createUserId;
	private String createDate;
	private String updateUserId;
	private String updateDate;
	/**
	 * Reads false until set.
	 */
	private boolean selected;

	public String getCameraId() {
		return cameraId;
	}

	public void setCameraId(String cameraId) {
		this.cameraId = cameraId;
	}

	public String getCameraName() {
		return cameraName;
	}

	public void setCameraName(String cameraName) {
		this.cameraName = cameraName;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public int getCameraType() {
		return cameraType;
	}

	public void setCameraType(int cameraType) {
		this.cameraType = cameraType;
	}

	public String getWifiSsid() {
		return wifiSsid;
	}

	public void setWifiSsid(String wifiSsid) {
		this.wifiSsid = wifiSsid;
	}

	public String getWifiPassword() {
		return wifiPassword;
	}

	public void setWifiPassword(String wifiPassword) {
		this.wifiPassword = wifiPassword;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getCreateUserId() {
		return createUserId;
	}

	public void setCreateUserId(String createUserId) {
		this.createUserId = createUserId;
	}

	public String getCreateDate() {
		return createDate;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}

	public String getUpdateUserId() {
		return updateUserId;
	}

	public void setUpdateUserId(String updateUserId) {
		this.updateUserId = updateUserId;
	}

	public String getUpdateDate() {
		return updateDate;
	}

	public void setUpdateDate(String updateDate) {
		this.updateDate = updateDate;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	/** The cell's snapshot; kept on the grid's bean only. */
	private transient Drawable drawable;

	/**
	 * The transient field keeps Java serialization from writing the drawable, and the JSONField
	 * flags keep fastjson from writing or reading it. A bean rebuilt from either form therefore
	 * has a null drawable, and the grid shows its default image.
	 */
	@JSONField(serialize = false, deserialize = false)
	public Drawable getDrawable() {
		return drawable;
	}

	@JSONField(serialize = false, deserialize = false)
	public void setDrawable(Drawable drawable) {
		this.drawable = drawable;
	}

}
