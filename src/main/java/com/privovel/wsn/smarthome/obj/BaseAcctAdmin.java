/*
 * Holds account-administration data for one user on top of the BaseUserInfo fields: an admin code,
 * a result flag, ordered per-account Boolean flags, and device lists and device-id lists keyed by
 * string. It also carries optional beans, one per type, such as RenameRemarBean or UserRoleBean.
 * Every member is a plain getter or setter, so callers fill the fields they need and find the rest
 * null or empty.
 */
package com.privovel.wsn.smarthome.obj;

import com.privovel.wsn.smarthome.bean.CameraSwicthBean;
import com.privovel.wsn.smarthome.bean.RenameRemarBean;
import com.privovel.wsn.smarthome.bean.UserBlueDeviceAuthorizeBean;
import com.privovel.wsn.smarthome.bean.UserDevice;
import com.privovel.wsn.smarthome.bean.UserDeviceOpTimeBean;
import com.privovel.wsn.smarthome.bean.UserEndDateBean;
import com.privovel.wsn.smarthome.bean.UserRoleBean;
import com.privovel.wsn.smarthome.bean.UserTransferOrgunitBean;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BaseAcctAdmin extends BaseUserInfo{
	
	private String adminCode;
	
	private boolean result;
	
	/**
	 * LinkedHashMap keeps accounts in insertion order, so iteration follows that order; the value
	 * is one Boolean per account key.
	 */
	private LinkedHashMap<String, Boolean> accts  = new LinkedHashMap<String, Boolean>();
	
	/**
	 * Starts as an empty map rather than null, so getDevices is non-null unless setDevices is
	 * given null.
	 */
	private Map<String, List<DeviceObj>> devices = new HashMap<String, List<DeviceObj>>();

	private Map<String, List<Integer>> userDevices = new HashMap<String, List<Integer>>();

	/**
	 * Unlike the maps, this list and every bean field below start as null until set.
	 */
	private List<UserDevice> userDeviceList;
	
	private RenameRemarBean renameRemarBean;
	
	private CameraSwicthBean cameraSwicthBean;

	private UserEndDateBean userEndDateBean;

	private UserTransferOrgunitBean userTransferOrgunitBean;

	/**
	 * The accessors are named getRserRoleBean and setRserRoleBean after this field, so renaming it
	 * means renaming them and their callers.
	 */
	private UserRoleBean rserRoleBean;

	private UserDevice currentUserDevice;

	private UserDeviceOpTimeBean userDeviceOpTimeBean;// 操作时间


	public String getAdminCode() {
		return adminCode;
	}

	public void setAdminCode(String adminCode) {
		this.adminCode = adminCode;
	}

	public Map<String, List<DeviceObj>> getDevices() {
		return devices;
	}

	/**
	 * Setters store the given reference as is, and getters hand back the live collection, so
	 * changes made through a returned map show up in this object.
	 */
	public void setDevices(Map<String, List<DeviceObj>> devices) {
		this.devices = devices;
	}

	public boolean isResult() {
		return result;
	}

	public void setResult(boolean result) {
		this.result = result;
	}

	public LinkedHashMap<String, Boolean> getAccts() {
		return accts;
	}

	public void setAccts(LinkedHashMap<String, Boolean> accts) {
		this.accts = accts;
	}

	public Map<String, List<Integer>> getUserDevices() {
		return userDevices;
	}

	public void setUserDevices(Map<String, List<Integer>> userDevices) {
		this.userDevices = userDevices;
	}

	public List<UserDevice> getUserDeviceList() {
		return userDeviceList;
	}

	public void setUserDeviceList(List<UserDevice> userDeviceList) {
		this.userDeviceList = userDeviceList;
	}

	public RenameRemarBean getRenameRemarBean() {
		return renameRemarBean;
	}

	public void setRenameRemarBean(RenameRemarBean renameRemarBean) {
		this.renameRemarBean = renameRemarBean;
	}

	public CameraSwicthBean getCameraSwicthBean() {
		return cameraSwicthBean;
	}

	public void setCameraSwicthBean(CameraSwicthBean cameraSwicthBean) {
		this.cameraSwicthBean = cameraSwicthBean;
	}

	public UserEndDateBean getUserEndDateBean() {
		return userEndDateBean;
	}

	public void setUserEndDateBean(UserEndDateBean userEndDateBean) {
		this.userEndDateBean = userEndDateBean;
	}

	public UserTransferOrgunitBean getUserTransferOrgunitBean() {
		return userTransferOrgunitBean;
	}

	public void setUserTransferOrgunitBean(
			UserTransferOrgunitBean userTransferOrgunitBean) {
		this.userTransferOrgunitBean = userTransferOrgunitBean;
	}

	public UserRoleBean getRserRoleBean() {
		return rserRoleBean;
	}

	public void setRserRoleBean(UserRoleBean rserRoleBean) {
		this.rserRoleBean = rserRoleBean;
	}

	public UserDevice getCurrentUserDevice() {
		return currentUserDevice;
	}

	public void setCurrentUserDevice(UserDevice currentUserDevice) {
		this.currentUserDevice = currentUserDevice;
	}

	public UserDeviceOpTimeBean getUserDeviceOpTimeBean() {
		return userDeviceOpTimeBean;
	}

	public void setUserDeviceOpTimeBean(UserDeviceOpTimeBean userDeviceOpTimeBean) {
		this.userDeviceOpTimeBean = userDeviceOpTimeBean;
	}

	public UserBlueDeviceAuthorizeBean getUserBlueDeviceAuthorizeBean() {
		return userBlueDeviceAuthorizeBean;
	}

	public void setUserBlueDeviceAuthorizeBean(
			UserBlueDeviceAuthorizeBean userBlueDeviceAuthorizeBean) {
		this.userBlueDeviceAuthorizeBean = userBlueDeviceAuthorizeBean;
	}

	private UserBlueDeviceAuthorizeBean userBlueDeviceAuthorizeBean;



}
