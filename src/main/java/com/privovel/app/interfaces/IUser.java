/*
 * Read-only view of a user as three strings: id, name and head image URL.
 */
package com.privovel.app.interfaces;

/**
 * 用户（当前账号或联系人）：号码、名称、头像
 */
public interface IUser {
	String getUserId();

	String getUserName();

	String getUserHeadImageUrl();
}
