/*
 * Holds one request or reply about user privileges in a home. To the inherited home and user
 * fields it adds a code string, one modification bean, a list of privilege beans, and a result
 * flag with a message. Fields are set one by one through setters and read back unchanged, and
 * nothing is validated.
 */
package com.privovel.wsn.smarthome.obj;

import com.privovel.wsn.smarthome.bean.ModifyUserPrivilege;
import com.privovel.wsn.smarthome.bean.WsnUserPrivilege;

import java.util.List;

public class BaseHomeAdminPurview extends BaseUserInfo {

	private String homeAdminPurviewCode;

	private ModifyUserPrivilege modifyUserPrivilege;

	private List<WsnUserPrivilege> wsnUserPrivileges;

	private boolean result;

	private String message;

	public String getHomeAdminPurviewCode() {
		return homeAdminPurviewCode;
	}

	public void setHomeAdminPurviewCode(String homeAdminPurviewCode) {
		this.homeAdminPurviewCode = homeAdminPurviewCode;
	}

	public ModifyUserPrivilege getModifyUserPrivilege() {
		return modifyUserPrivilege;
	}

	public void setModifyUserPrivilege(ModifyUserPrivilege modifyUserPrivilege) {
		this.modifyUserPrivilege = modifyUserPrivilege;
	}

	public List<WsnUserPrivilege> getWsnUserPrivileges() {
		return wsnUserPrivileges;
	}

	/**
	 * Keeps the caller's list itself, so later changes to that list show through
	 * getWsnUserPrivileges.
	 */
	public void setWsnUserPrivileges(List<WsnUserPrivilege> wsnUserPrivileges) {
		this.wsnUserPrivileges = wsnUserPrivileges;
	}

	public boolean isResult() {
		return result;
	}

	public void setResult(boolean result) {
		this.result = result;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

}
