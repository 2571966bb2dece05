/*
 * Maps the numeric role levels 1 to 5 to role constants with Chinese descriptions. It can look a
 * constant up by its level, and it can list every role except the creator as the roles a user can
 * be changed to.
 */
package com.privovel.wsn.smarthome.enums;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 用户角色级别
 * 
 */
public enum RoleLevelEnum {

	// 1创建者（上帝）ROLE_CREATOR,
	// 2管理员（资深用户，即管理员）ROLE_ADMIN,
	// 3用户（入住用户）ROLE_USER,
	// 4保安（供安保公司使用）ROLE_SECURITY,
	// 5保洁（保洁或维修人员）ROLE_CLEANERS

	ROLE_CREATOR(1, "创建者"), ROLE_ADMIN(2, "管理员"), ROLE_USER(3, "用户"), ROLE_SECURITY(4, "保安"), ROLE_CLEANERS(5, "保洁员");

	/**
	 * Setters below change this value on the single shared constant, so every caller sees the
	 * change.
	 */
	private int roleLevel;
	private String roleDescription;

	RoleLevelEnum(int roleLevel, String roleDescription) {
		this.roleLevel = roleLevel;
		this.roleDescription = roleDescription;
	}

	/**
	 * Scans values() in declaration order and returns the first constant whose level matches, or
	 * null when none does; for example, 6 yields null.
	 */
	public static RoleLevelEnum getRoleLevelEnum(int roleLevel) {
		RoleLevelEnum[] values = RoleLevelEnum.values();
		RoleLevelEnum result = null;
		for (int positoin = 0; positoin < values.length; positoin++) {
			if (values[positoin].getRoleLevel() == roleLevel) {
				result = values[positoin];
				break;
			}
		}
		return result;
	}
	
	/**返回可以被调整到的角色级别，去除创始人*/
	public static List<RoleLevelEnum> getChangeRoles(){
		List<RoleLevelEnum> result = Arrays.asList(RoleLevelEnum.values());
		List<RoleLevelEnum> arrayList = new ArrayList<RoleLevelEnum>(result);
		if (arrayList.contains(ROLE_CREATOR)) {
			// The index comes from the fixed-size list, which is in the same order as the copy, so
			// ROLE_CREATOR at index 0 is removed and the other four roles stay in order.
			arrayList.remove(result.indexOf(RoleLevelEnum.ROLE_CREATOR));
		}
		return arrayList;
	}

	public int getRoleLevel() {
		return roleLevel;
	}

	public void setRoleLevel(int roleLevel) {
		this.roleLevel = roleLevel;
	}

	public String getRoleDescription() {
		return roleDescription;
	}

	public void setRoleDescription(String roleDescription) {
		this.roleDescription = roleDescription;
	}

}
