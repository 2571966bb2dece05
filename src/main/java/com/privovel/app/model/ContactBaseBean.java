/*
 * Contact record used both as a JSON model and as a row in the contact_base table through afinal.
 * It implements IModel for its local id and IUser for id, name and head image. JSON annotations
 * keep id, contactType and checked out of serialized output. The pinyin sort key is computed
 * lazily from the name and cleared whenever the name changes.
 */
package com.privovel.app.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.privovel.app.interfaces.IModel;
import com.privovel.app.interfaces.IUser;
import com.privovel.app.util.pinyin.PingYinUtil;

import java.io.Serializable;

import net.tsz.afinal.annotation.sqlite.Table;
import net.tsz.afinal.annotation.sqlite.Transient;

/**
 * 联系人（好友、服务号、关注我店铺的人）。存入本地时 belongUserId 是联系人所属的账号，contactType 是分类
 * （USER、SERVICE、ATTENTION_MY_SHOP）。
 */
@Table(name = "contact_base")
public class ContactBaseBean implements IModel, IUser, Serializable {
	private static final long serialVersionUID = 1L;
	private int id;
	private String belongUserId;
	private String contactType;
	private String userId;
	private String userName;
	private String userPhone;
	private String userHeadImageUrl;
	private String userTalkid;
	private String pinyin;
	private boolean friend;
	/**
	 * Not stored in the database, so it is false on any row loaded back.
	 */
	@Transient
	private boolean checked;

	public ContactBaseBean() {
	}

	public ContactBaseBean(String userName, String userPhone) {
		this.userName = userName;
		this.userPhone = userPhone;
	}

	@Override
	@JSONField(serialize = false)
	public int getId() {
		return id;
	}

	/**
	 * JSON from the server cannot set the local id, since deserialization skips this setter.
	 */
	@Override
	@JSONField(deserialize = false)
	public void setId(int id) {
		this.id = id;
	}

	public String getBelongUserId() {
		return belongUserId;
	}

	public void setBelongUserId(String belongUserId) {
		this.belongUserId = belongUserId;
	}

	@JSONField(serialize = false)
	public String getContactType() {
		return contactType;
	}

	public void setContactType(String contactType) {
		this.contactType = contactType;
	}

	@Override
	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	@Override
	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
		// Clearing pinyin makes the next getPinyin recompute it from the new name.
		this.pinyin = null;
	}

	public String getUserPhone() {
		return userPhone;
	}

	public void setUserPhone(String userPhone) {
		this.userPhone = userPhone;
	}

	@Override
	public String getUserHeadImageUrl() {
		return userHeadImageUrl;
	}

	public void setUserHeadImageUrl(String userHeadImageUrl) {
		this.userHeadImageUrl = userHeadImageUrl;
	}

	public String getUserTalkid() {
		return userTalkid;
	}

	public void setUserTalkid(String userTalkid) {
		this.userTalkid = userTalkid;
	}

	/**
	 * 名称的拼音（排序和索引用），没有时由名称算出；名称为空时是 "#"
	 */
	public String getPinyin() {
		if (pinyin == null || pinyin.length() == 0) {
			// An empty name falls back to userId, so the key is "#" only when both are null or
			// empty. An empty stored pinyin is also recomputed here.
			String name = userName == null || userName.length() == 0 ? userId : userName;
			pinyin = name == null || name.length() == 0 ? "#" : PingYinUtil.getPingYin(name);
		}
		return pinyin;
	}

	/**
	 * A value set here stands until setUserName clears it, and an empty value is recomputed on the
	 * next get.
	 */
	public void setPinyin(String pinyin) {
		this.pinyin = pinyin;
	}

	public boolean isFriend() {
		return friend;
	}

	public void setFriend(boolean friend) {
		this.friend = friend;
	}

	@JSONField(serialize = false)
	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}
}
