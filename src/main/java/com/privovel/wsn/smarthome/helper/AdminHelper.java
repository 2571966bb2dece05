/*
 * Builds account-administration commands for the current home and sends them without waiting for a
 * reply. Each method creates a BaseAcctAdmin and stamps it with an OP_ACCT_* code name plus the
 * home id, username and home creator held by SmartHomeApp's helper. It then attaches one payload
 * for that operation and passes the command to sendHomeCmd. Because the header comes from the
 * helper, these calls carry whatever home was last set there, as LoginHandler.doAcctLogin does
 * when a home is entered. No method returns a result or checks its arguments.
 */
package com.privovel.wsn.smarthome.helper;

import com.privovel.wsn.smarthome.app.OpDeviceEnum;
import com.privovel.wsn.smarthome.app.SmartHomeApp;
import com.privovel.wsn.smarthome.bean.CameraSwicthBean;
import com.privovel.wsn.smarthome.bean.DeviceOpTimeBean;
import com.privovel.wsn.smarthome.bean.RenameRemarBean;
import com.privovel.wsn.smarthome.bean.UserBlueDeviceAuthorizeBean;
import com.privovel.wsn.smarthome.bean.UserDeviceOpTimeBean;
import com.privovel.wsn.smarthome.bean.UserEndDateBean;
import com.privovel.wsn.smarthome.bean.UserRoleBean;
import com.privovel.wsn.smarthome.bean.UserTransferOrgunitBean;
import com.privovel.wsn.smarthome.obj.BaseAcctAdmin;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AdminHelper {

	/**
	 * Sends only the header fields, so the code name alone asks for the account list.
	 */
	public static void listAccount() {
		BaseAcctAdmin admin = new BaseAcctAdmin();
		admin.setAdminCode(OpDeviceEnum.OP_ACCT_LIST.name());
		admin.setHomeId(SmartHomeApp.getIntanceHelper().getHomeId());
		admin.setUsername(SmartHomeApp.getIntanceHelper().getUsername());
		admin.setHomeCreator(SmartHomeApp.getIntanceHelper().getCreator());
		SmartHomeApp.getIntanceHelper().sendHomeCmd(admin);
	}

	/**
	 * The accts map holds one entry mapping the account to true. disableAccount sends the same
	 * shape with false, so the map's value carries the target state.
	 */
	public static void enableAccount(String account) {
		BaseAcctAdmin admin = new BaseAcctAdmin();
		admin.setAdminCode(OpDeviceEnum.OP_ACCT_ENABLE.name());
		admin.setHomeId(SmartHomeApp.getIntanceHelper().getHomeId());
		admin.setUsername(SmartHomeApp.getIntanceHelper().getUsername());
		admin.setHomeCreator(SmartHomeApp.getIntanceHelper().getCreator());
		LinkedHashMap<String, Boolean> map = new LinkedHashMap<String, Boolean>();
		map.put(account, true);
		admin.setAccts(map);
		SmartHomeApp.getIntanceHelper().sendHomeCmd(admin);
	}

	public static void disableAccount(String account) {
		BaseAcctAdmin admin = new BaseAcctAdmin();
		admin.setAdminCode(OpDeviceEnum.OP_ACCT_DISABLE.name());
		admin.setHomeId(SmartHomeApp.getIntanceHelper().getHomeId());
		admin.setUsername(SmartHomeApp.getIntanceHelper().getUsername());
		admin.setHomeCreator(SmartHomeApp.getIntanceHelper().getCreator());
		LinkedHashMap<String, Boolean> map = new LinkedHashMap<String, Boolean>();
		map.put(account, false);
		admin.setAccts(map);
		SmartHomeApp.getIntanceHelper().sendHomeCmd(admin);
	}

	/**
	 * The enable argument is passed through unchanged. Both true and false travel under the
	 * OP_ACCT_CAMERA_SWICTH_ENABLE code, carried by a CameraSwicthBean naming the account.
	 */
	public static void disableCamecaSwicth(String account, boolean enable) {
		BaseAcctAdmin admin = new BaseAcctAdmin();
		admin.setAdminCode(OpDeviceEnum.OP_ACCT_CAMERA_SWICTH_ENABLE.name());
		admin.setHomeId(SmartHomeApp.getIntanceHelper().getHomeId());
		admin.setUsername(SmartHomeApp.getIntanceHelper().getUsername());
		admin.setHomeCreator(SmartHomeApp.getIntanceHelper().getCreator());
		CameraSwicthBean cameraSwicthBean = new CameraSwicthBean();
		cameraSwicthBean.setUsername(account);
		cameraSwicthBean.setEnable(enable);
		admin.setCameraSwicthBean(cameraSwicthBean);
		SmartHomeApp.getIntanceHelper().sendHomeCmd(admin);
	}

	/**
	 * Reuses the userDevices shape with an empty device list under the account key. The account is
	 * named only as a map key.
	 */
	public static void deleteAccount(String account) {
		BaseAcctAdmin admin = new BaseAcctAdmin();
		admin.setAdminCode(OpDeviceEnum.OP_ACCT_DELETE.name());
		admin.setHomeId(SmartHomeApp.getIntanceHelper().getHomeId());
		admin.setUsername(SmartHomeApp.getIntanceHelper().getUsername());
		admin.setHomeCreator(SmartHomeApp.getIntanceHelper().getCreator());
		Map<String, List<Integer>> map = new HashMap<String, List<Integer>>();
		List<Integer> list = new ArrayList<Integer>();
		map.put(account, list);
		admin.setUserDevices(map);
		SmartHomeApp.getIntanceHelper().sendHomeCmd(admin);
	}

	/**
	 * The caller's map is attached as given: keys are accounts and values are lists of device ids.
	 * resetAccount sends the same shape under OP_ACCT_RESET.
	 */
	public static void addAccount(Map<String, List<Integer>> userDevices) {
		BaseAcctAdmin admin = new BaseAcctAdmin();
		admin.setAdminCode(OpDeviceEnum.OP_ACCT_ADD.name());
		admin.setHomeId(SmartHomeApp.getIntanceHelper().getHomeId());
		admin.setUsername(SmartHomeApp.getIntanceHelper().getUsername());
		admin.setHomeCreator(SmartHomeApp.getIntanceHelper().getCreator());
		admin.setUserDevices(userDevices);
		SmartHomeApp.getIntanceHelper().sendHomeCmd(admin);
	}

	public static void resetAccount(Map<String, List<Integer>> userDevices) {
		BaseAcctAdmin admin = new BaseAcctAdmin();
		admin.setAdminCode(OpDeviceEnum.OP_ACCT_RESET.name());
		admin.setHomeId(SmartHomeApp.getIntanceHelper().getHomeId());
		admin.setUsername(SmartHomeApp.getIntanceHelper().getUsername());
		admin.setHomeCreator(SmartHomeApp.getIntanceHelper().getCreator());
		admin.setUserDevices(userDevices);
		SmartHomeApp.getIntanceHelper().sendHomeCmd(admin);
	}

	/**
	 * Attaches a RenameRemarBean with the target account and its new remark text.
	 */
	public static void remarkAccount(String account, String renameRemark) {
		BaseAcctAdmin admin = new BaseAcctAdmin();
		admin.setAdminCode(OpDeviceEnum.OP_ACCT_REMARK.name());
		admin.setHomeId(SmartHomeApp.getIntanceHelper().getHomeId());
		admin.setUsername(SmartHomeApp.getIntanceHelper().getUsername());
		admin.setHomeCreator(SmartHomeApp.getIntanceHelper().getCreator());
		RenameRemarBean renameRemarBean = new RenameRemarBean();
		renameRemarBean.setUsername(account);
		renameRemarBean.setRenameRemark(renameRemark);
		admin.setRenameRemarBean(renameRemarBean);
		SmartHomeApp.getIntanceHelper().sendHomeCmd(admin);
	}

	public static void userEndDateSet(String account, boolean dateEnable, Date endDate) {
		// 终端设备有效期设置的命令类型
		BaseAcctAdmin admin = new BaseAcctAdmin();
		admin.setAdminCode(OpDeviceEnum.OP_ACCT_END_TIME_SET.name());
		admin.setHomeId(SmartHomeApp.getIntanceHelper().getHomeId());
		admin.setUsername(SmartHomeApp.getIntanceHelper().getUsername());
		admin.setHomeCreator(SmartHomeApp.getIntanceHelper().getCreator());
		// The dateEnable flag travels with endDate in one bean, so a disabled date can still carry
		// a value.
		UserEndDateBean userEndDateBean = new UserEndDateBean();
		userEndDateBean.setUsername(account);
		userEndDateBean.setEndDate(endDate);
		userEndDateBean.setDateEnable(dateEnable);
		admin.setUserEndDateBean(userEndDateBean);
		SmartHomeApp.getIntanceHelper().sendHomeCmd(admin);
	}

	public static void userTransferOrgunitSet(String account, int originalUnit, int transferOrgunit) {
		// 终端设备不同单位间信息的转移设置的命令类型
		BaseAcctAdmin admin = new BaseAcctAdmin();
		admin.setAdminCode(OpDeviceEnum.OP_ACCT_TRANSFER_ORGUNIT_SET.name());
		admin.setHomeId(SmartHomeApp.getIntanceHelper().getHomeId());
		admin.setUsername(SmartHomeApp.getIntanceHelper().getUsername());
		admin.setHomeCreator(SmartHomeApp.getIntanceHelper().getCreator());
		// Carries the account with its original and target unit ids as plain ints.
		UserTransferOrgunitBean userTransferOrgunitBean = new UserTransferOrgunitBean();
		userTransferOrgunitBean.setUsername(account);
		userTransferOrgunitBean.setOriginalUnit(originalUnit);
		userTransferOrgunitBean.setTransferOrgunit(transferOrgunit);
		admin.setUserTransferOrgunitBean(userTransferOrgunitBean);
		SmartHomeApp.getIntanceHelper().sendHomeCmd(admin);
	}

	public static void userTransferRoleSet(String account, int originalRole, int transferRole) {
		// 终端设备不同权限信息的转移设置的命令类型
		BaseAcctAdmin admin = new BaseAcctAdmin();
		admin.setAdminCode(OpDeviceEnum.OP_ACCT_CHANGE_ROLE_SET.name());
		admin.setHomeId(SmartHomeApp.getIntanceHelper().getHomeId());
		admin.setUsername(SmartHomeApp.getIntanceHelper().getUsername());
		admin.setHomeCreator(SmartHomeApp.getIntanceHelper().getCreator());
		// Carries the account with its original and target role ids, attached through
		// setRserRoleBean.
		UserRoleBean userRoleBean = new UserRoleBean();
		userRoleBean.setUsername(account);
		userRoleBean.setOriginalRole(originalRole);
		userRoleBean.setTransferRole(transferRole);
		admin.setRserRoleBean(userRoleBean);
		SmartHomeApp.getIntanceHelper().sendHomeCmd(admin);
	}

	public static void userDeviceOpTimeSet(String username, List<DeviceOpTimeBean> deviceOpTimeBeans) {
		BaseAcctAdmin admin = new BaseAcctAdmin();
		admin.setAdminCode(OpDeviceEnum.OP_ACCT_DEVICE_OP_TIMES_SET.name());
		admin.setHomeId(SmartHomeApp.getIntanceHelper().getHomeId());
		admin.setUsername(SmartHomeApp.getIntanceHelper().getUsername());
		admin.setHomeCreator(SmartHomeApp.getIntanceHelper().getCreator());
		// Attaches the caller's list of DeviceOpTimeBean entries for one user, in the order given.
		UserDeviceOpTimeBean userDeviceOpTimeBean = new UserDeviceOpTimeBean();
		userDeviceOpTimeBean.setDeviceOpTimeBeans(deviceOpTimeBeans);
		userDeviceOpTimeBean.setUsername(username);
		admin.setUserDeviceOpTimeBean(userDeviceOpTimeBean);
		SmartHomeApp.getIntanceHelper().sendHomeCmd(admin);
	}

	public static void userBlueDeviceAuthorizeSet(String username, List<Integer> blueDeviceIds) {
		BaseAcctAdmin admin = new BaseAcctAdmin();
		admin.setAdminCode(OpDeviceEnum.OP_ACCT_BLUE_DEVICE_AUTHORIZE.name());
		admin.setHomeId(SmartHomeApp.getIntanceHelper().getHomeId());
		admin.setUsername(SmartHomeApp.getIntanceHelper().getUsername());
		admin.setHomeCreator(SmartHomeApp.getIntanceHelper().getCreator());
		// Attaches the list of device ids to authorize for the user, in the order given.
		UserBlueDeviceAuthorizeBean userBlueDeviceAuthorizeBean = new UserBlueDeviceAuthorizeBean();
		userBlueDeviceAuthorizeBean.setUsername(username);
		userBlueDeviceAuthorizeBean.setBlueDeviceIds(blueDeviceIds);
		admin.setUserBlueDeviceAuthorizeBean(userBlueDeviceAuthorizeBean);
		SmartHomeApp.getIntanceHelper().sendHomeCmd(admin);
	}

}
