/*
 * Holds the current user's smart-home data in memory and answers lookups on it: devices, space
 * groups, scenes, rooms, remote-control keys, gateway addresses, org units, permissions, the
 * selected home and a current scene name per home. setDevices fills most of this from a login
 * result after first calling clearAllCacheData(false), which empties every cache except the remote
 * keys; passing true also drops the keys. Lookups by device id scan deviceList in order, and type
 * filters copy matching devices into new lists. Getters such as getDevices and getSceneList hand
 * out the backing collections themselves, so edits made through them change the cache. The two
 * send methods pass a String through unchanged and turn any other object into JSON with fastjson
 * before handing it to a push manager.
 */
package com.privovel.wsn.smarthome.helper;

import android.annotation.SuppressLint;

import com.alibaba.fastjson.JSON;
import com.galvanix.cim.client.android.CIMPushManager;
import com.privovel.app.PrivovelApp;
import com.privovel.car.im.CarPushManager;
import com.privovel.wsn.smarthome.app.DeviceEnum;
import com.privovel.wsn.smarthome.bean.WsnOrgUnitBean;
import com.privovel.wsn.smarthome.obj.BaseAppLogin;
import com.privovel.wsn.smarthome.obj.DeviceObj;
import com.privovel.wsn.smarthome.obj.RCKeyGroupItem;
import com.privovel.wsn.smarthome.obj.RCKeyObj;
import com.privovel.wsn.smarthome.obj.SceneItemObj;
import com.privovel.wsn.smarthome.obj.SpaceGroupItem;
import com.privovel.wsn.smarthome.obj.StateObj;
import com.privovel.wsn.smarthome.obj.UserPurviewBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressLint("UseSparseArrays")
public class MinaHelper {

	private List<Integer> userBlueDeviceIds = new ArrayList<Integer>();
	/**
	 * 权限管理
	 */
	private UserPurviewBean userPurviewBean;
	/**当前用户的组织信息列表*/
	private List<SpaceGroupItem> spaceGroupItems = new ArrayList<SpaceGroupItem>();
	/**设备对象*/
	private List<DeviceObj> deviceList = new ArrayList<DeviceObj>();
	/**
	 * 当前用户的所有场景
	 */
	private List<SceneItemObj> sceneDatas = new ArrayList<SceneItemObj>();
	/**
	 * 当前用户所有的房间
	 */
	private LinkedHashMap<String, List<DeviceObj>> spaceMap = new LinkedHashMap<String, List<DeviceObj>>();
	/**
	 * 单位信息
	 */
	private List<WsnOrgUnitBean> orgUnitBeanList= new ArrayList<WsnOrgUnitBean>();
	/**
	 * 网关IEEE地址列表
	 */
	private List<String> gateWayIEEE = new ArrayList<String>();
	
	/**
	 * Remote-control key groups per device id, kept in insertion order; clearAllCacheData only
	 * empties this when switching.
	 */
	private Map<Integer, List<RCKeyGroupItem>> rckeys = new LinkedHashMap<Integer, List<RCKeyGroupItem>>();
	
	/**
	 * Scene name last recorded for each home id; a missing entry reads back as an empty string.
	 */
	private Map<Integer,String> currentSceneMap = new HashMap<Integer, String>();
	
	
	public void setCurrentSceneMap(Map<Integer, String> currentSceneMap) {
		this.currentSceneMap = currentSceneMap;
	}
	/**
	 * 当前场景名称
	 * @param homeId
	 */
	public String getCurrentSceneName(int homeId){
		return currentSceneMap.containsKey(homeId) ? currentSceneMap.get(homeId):"";
	}
	public void addCurrentSceneName(int homeId , String currentSceneName){
		currentSceneMap.put(homeId, currentSceneName);
	}
	/**
	 * 按钮键值
	 */
	public Map<Integer, List<RCKeyGroupItem>> getRckeys() {
		return rckeys;
	}
	/**
	 * 设置按钮键值
	 * @param rckeys
	 */
	public void setRckeys(Map<Integer, List<RCKeyGroupItem>> rckeys) {
		this.rckeys = rckeys;
	}
	
	public void removeCurrentScene(int homeId){
		if(currentSceneMap.containsKey(homeId)){
			currentSceneMap.remove(homeId);
		}
	}
	
	public List<RCKeyGroupItem> getRCKeyGroupItems(int deviceId){
		// An unknown device id gets a fresh empty list that is not stored, so adding to it does
		// not register keys; an id stored with a null value returns null.
		return rckeys.containsKey(deviceId)?rckeys.get(deviceId):new ArrayList<RCKeyGroupItem>();
	}
	
	/**
	 * 组织信息
	 */
	public List<WsnOrgUnitBean> getOrgUnitBeanList() {
		// Falls back to a new empty list when the field was set to null, so callers can iterate
		// without a null check.
		return orgUnitBeanList != null ? orgUnitBeanList : new ArrayList<WsnOrgUnitBean>();
	}
	/**
	 * 设置组织信息
	 * @param orgUnitBeanList
	 */
	public void setOrgUnitBeanList(List<WsnOrgUnitBean> orgUnitBeanList) {
		this.orgUnitBeanList = orgUnitBeanList;
	}
	
	/**
	 * 返回单位ID的单位名称
	 * @param orgunitId
	 */
	public String getOrgUnitName(int orgunitId){
		String name = "";
		// Returns the name of the first bean with a matching id, or an empty string if none
		// matches.
		for(WsnOrgUnitBean bean : getOrgUnitBeanList()){
			if(bean.getOrgunitId() == orgunitId){
				name = bean.getName();
				break;
			}
		}
		return name;
	}
	
	public List<String> getOrgUnitNames(){
		List<String> orgUnits = new ArrayList<String>();
		for(WsnOrgUnitBean bean : getOrgUnitBeanList()){
			orgUnits.add(bean.getName());
		}
		return orgUnits;
	}
	
	public List<RCKeyObj> getAllRCKeyObjForDeviceId(int deviceId ){
		List<RCKeyObj> keyObjs = new ArrayList<RCKeyObj>();
		// Flattens every key list of every group for the device, in group order and then in each
		// group's map key order; an unknown id yields an empty list.
		if(rckeys.containsKey(deviceId)){
			List<RCKeyGroupItem> list = rckeys.get(deviceId);
			for(RCKeyGroupItem groupItem : list){
				LinkedHashMap<String, List<RCKeyObj>> rcKeyObjMap = groupItem.getRcKeyObjMap();
				Set<String> keySet = rcKeyObjMap.keySet();
				for(String key : keySet){
					keyObjs.addAll(rcKeyObjMap.get(key));
				}
			}
		}
		return keyObjs;
	}
	
	/**
	 * True only when no key of the device has a code id at or above maxValue; a device with no
	 * keys also returns true. Example: maxValue 10 with codes 3 and 9 gives true, while a code of
	 * 10 gives false.
	 */
	public boolean hasMoreRemoteKey(int deviceId , int maxValue){
		boolean result = true;
		List<RCKeyObj> allRCKeyObj = getAllRCKeyObjForDeviceId(deviceId);
		for(RCKeyObj keyObj : allRCKeyObj){
			if(keyObj.getCodeId() >= maxValue){
				result = false;
				break;
			}
		}
		return result;
	}
	
	public synchronized void addRCKeyGroupItem(int deviceId ,List<RCKeyGroupItem> groupItems ){
		// When the device already has a non-null list, its contents are replaced in place so
		// existing holders of that list see the new keys; equal lists are left untouched, and a
		// null argument just empties the list.
		if(rckeys.containsKey(deviceId)){
			List<RCKeyGroupItem> list = rckeys.get(deviceId);
			if(list == null){
				// A device whose stored value is null, or one not yet present, takes the given
				// list by reference, which may itself be null.
				rckeys.put(deviceId, groupItems);
			}else if(groupItems == null || !list.equals(groupItems)){
				list.clear();
				if(groupItems != null){
					list.addAll(groupItems);
				}
			}
		}else{
			rckeys.put(deviceId, groupItems);
		}
	}
	
	public List<String> getGateWayIEEE() {
		return gateWayIEEE;
	}

	public void setGateWayIEEE(List<String> gateWayIEEE) {
		// The previous list is emptied before the swap, so any code still holding the old
		// reference sees it become empty; the same reference is kept as is.
		if(this.gateWayIEEE!= null && this.gateWayIEEE != gateWayIEEE ){
			this.gateWayIEEE.clear();
		}
		this.gateWayIEEE = gateWayIEEE;
	}
	/**
	 * 添加设备
	 * @param obj
	 */
	public void addDevice(DeviceObj obj) {
		// Duplicates are skipped according to DeviceObj.equals, so the same device listed under
		// two space groups is stored once.
		if (!deviceList.contains(obj)) {
			deviceList.add(obj);
		}
	}
	/**获取所有设备*/
	public List<DeviceObj> getDevices() {
		return deviceList;
	}
	/**
	 * 初始化设备
	 * @param userInfo
	 */
	public void setDevices(BaseAppLogin userInfo) {
		// Clears the previous user's devices, scenes, rooms, gateways, org units and blue-device
		// ids first, but keeps the remote keys because isSwitch is false.
		clearAllCacheData(false);
		// The login's own group list is kept by reference; later department and blue-pin queries
		// read from it, not from deviceList.
		this.spaceGroupItems = userInfo.getSpaceGroupItems();
		for (SpaceGroupItem object : spaceGroupItems) {
			List<DeviceObj> deviceSortObjs = object.getDeviceSortObjs();
			for (DeviceObj item : deviceSortObjs) {
				addDevice(item);
			}
		}
		// Devices with a creation date come first, ordered by it; those without follow, ordered by
		// device type. Collections.sort is stable, so ties keep the group order they were added in.
		Collections.sort(deviceList, new Comparator<DeviceObj>() {
			@Override
			public int compare(DeviceObj arg1, DeviceObj arg2) {
				Date createDate1 = arg1.getCreateDate();
				Date createDate2 = arg2.getCreateDate();
				int compareTo;
				if (null!=createDate1&&null!=createDate2) {
					compareTo = createDate1.compareTo(createDate2);
				} else if (null!=createDate1||null!=createDate2) {
					compareTo = null!=createDate1 ? -1 : 1;
				} else {
					Integer deviceType1=arg1.getDeviceType();
					Integer deviceType2=arg2.getDeviceType();
					compareTo = deviceType1.compareTo(deviceType2);
				}
				return compareTo;
			}
		});
		
		// These steps run after sorting and replace gateways, scenes, permissions and blue-device
		// ids with the login's values.
		setGateWayIEEE(userInfo.getGateWayIEEE());
		addScene(userInfo.getSceneDatas());
		setUserPurviewBean(userInfo.getUserPurviewBean());
		setUserBlueDeviceIds(userInfo.getUserBlueDeviceIds());
	}
	
	public List<Integer> getDeviceIds(){
		List<Integer> deviceIds= new ArrayList<Integer>();
		// Ids come out in the current deviceList order, which after setDevices is the sorted
		// order.
		for(DeviceObj deviceItem : getDevices()){
			deviceIds.add(deviceItem.getDeviceId());
		}
		return deviceIds;
	}
	
	/**
	 * 删除设备
	 * @param deviceId
	 */
	public void removeDevice(int deviceId) {
		DeviceObj obj = null;
		// Only the first device with the id is removed, and remove(obj) again relies on equals.
		for (DeviceObj o : deviceList) {
			if (deviceId == o.getDeviceId()) {
				obj = o;
				break;
			}
		}
		if (obj != null) {
			deviceList.remove(obj);
		}
	}
	/**
	 * 根据设备ID获取设备
	 * @param deviceId
	 */
	public DeviceObj getDevice(int deviceId) {
		DeviceObj result = null;
		for (DeviceObj o : deviceList) {
			if (deviceId == o.getDeviceId()) {
				result = o;
				break;
			}
		}
		return result;
	}
	/**
	 * 更新设备状态
	 * @param deviceId
	 * @param state
	 */
	public void updateDevice(int deviceId, StateObj state) {
		// Records whether a cached device matched, so pushed state for an unknown id creates a new
		// entry instead.
		boolean isExist = false;
		for (DeviceObj deviceObj : deviceList) {
			if (deviceId == deviceObj.getDeviceId()) {
				deviceObj.setOpCode(state.getOpCode());
				deviceObj.setOpValue(state.getOpValue());
				// Curtain devices also get their animation flag set whenever new state arrives.
				if (deviceObj.getDeviceType() == DeviceEnum.Smart_Curtain
						.getTypeId()) {
					deviceObj.setAnim(true);
				}
				isExist = true;
				break;
			}
		}
		if (!isExist) {
			// Builds the device entirely from the pushed state's fields; it is appended at the end
			// of deviceList without re-sorting.
			DeviceObj obj = new DeviceObj();
			obj.setDeviceId(deviceId);
			obj.setDeviceIndex(state.getDevIndex());
			obj.setOpCode(state.getOpCode());
			obj.setOpValue(state.getOpValue());
			obj.setGatewayIEEE(state.getGatewayIEEE());
			obj.setDeviceName(state.getDeviceName());
			obj.setDeptId(state.getDeptId());
			obj.setDeviceType(state.getDeviceType());
			obj.setDepartment(state.getDepartment());
			obj.setShortAddr(state.getShortAddr());
			addDevice(obj);
		}
	}
	/**
	 * 更新设备名称
	 * @param deviceId
	 * @param newName
	 */
	public void updateDeviceName(int deviceId , String newName){
		if(newName != null){
			// No break here, so every entry with this id is renamed; a null name leaves all of
			// them unchanged. The enable and direction updates below work the same way without the
			// null check.
			for(DeviceObj obj : deviceList){
				if(deviceId == obj.getDeviceId()){
					obj.setDeviceName(newName);
				}
			}
		}
	}
	/**
	 * 更新设备启用状态
	 * @param deviceId
	 * @param enable
	 */
	public void updateDeviceEnable(int deviceId , boolean enable){
		for(DeviceObj obj : deviceList){
			if(deviceId == obj.getDeviceId()){
				obj.setEnable(enable);
			}
		}
	}
	
	/**
	 * 更新设备方向
	 * @param deviceId
	 * @param direction
	 */
	public void updateDeviceDirection(int deviceId , int direction){
		for(DeviceObj obj : deviceList){
			if(deviceId == obj.getDeviceId()){
				obj.setDirection(direction);
			}
		}
	}
	/**
	 * 获取设备状态
	 * @param deviceID
	 */
	public StateObj getDeviceState(int deviceID) {
		// Always returns a new StateObj; with no matching device its fields keep their defaults,
		// and if several entries match, the last one wins.
		StateObj stateObj = new StateObj();
		for (DeviceObj o : deviceList) {
			if (deviceID == o.getDeviceId()) {
				stateObj.setOpCode(o.getOpCode());
				stateObj.setOpValue(o.getOpValue());
			}
		}
		return stateObj;
	}
	/**
	 * 初始化房间
	 * @param map
	 */
	public void addSpace(LinkedHashMap<String, List<DeviceObj>> map) {
		// Clearing first is only safe for a different map; with the same reference, clear() would
		// wipe the source before copying. The device lists are copied by reference.
		if(spaceMap != map){//不是同一个引用才进行数据初始化
			spaceMap.clear();
			for (String str : map.keySet()) {
				this.spaceMap.put(str, map.get(str));
			}
		}
	}
	/**
	 * 初始化场景
	 * @param sceneItemObjList
	 */
	public void addScene(
			List<SceneItemObj> sceneItemObjList) {
			// Same reference guard as addSpace: clearing the shared list before addAll would leave
			// it empty.
			if(sceneDatas != sceneItemObjList){
				sceneDatas.clear();
				sceneDatas.addAll(sceneItemObjList);
			}
	}
	/**
	 * 获取场景
	 */
	public List<SceneItemObj> getSceneList() {
		return sceneDatas;
	}
	/**
	 * 获取房间
	 */
	public List<String> getSpaceList() {
		// Returns a copy of the room names in insertion order, so editing it does not change
		// spaceMap.
		List<String> spaces = new ArrayList<String>(spaceMap.keySet());
		return spaces;
	}
	/**
	 * 获取房间设备
	 * @param key
	 */
	public List<DeviceObj> getSpaceDevices(String key) {
		List<DeviceObj> devices= new ArrayList<DeviceObj>();
		// The lookup result replaces the new list, so an unknown room name returns null.
		devices = spaceMap.get(key);
		return devices;
	}

	private String username;
	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}
	
	/**排除转发器，互锁开关*/
	public LinkedHashMap<Integer, List<DeviceObj>> getDevicesSortByDepartment() {
		// Groups enabled devices by department id in first-seen order, leaving out repeaters and
		// interlocking switches. It reads spaceGroupItems, so devices added later through
		// updateDevice do not appear.
		LinkedHashMap<Integer, List<DeviceObj>> deviceMap = new LinkedHashMap<Integer, List<DeviceObj>>();
		for(SpaceGroupItem spaceGroupItem : spaceGroupItems){
			List<DeviceObj> deviceSortObjs = spaceGroupItem.getDeviceSortObjs();
			for (DeviceObj deviceItem : deviceSortObjs) {
				int deviceType = deviceItem.getDeviceType();
				if (deviceItem.getEnable() && deviceType != DeviceEnum.REPEATER.getTypeId() && deviceType != DeviceEnum.INTERLOCKING_SWITCH.getTypeId()) {
					if (deviceMap.containsKey(deviceItem.getDeptId())) {
						deviceMap.get(deviceItem.getDeptId()).add(deviceItem);
					} else {
						List<DeviceObj> list = new ArrayList<DeviceObj>();
						list.add(deviceItem);
						deviceMap.put(deviceItem.getDeptId(), list);
					}
				}
			}
		}
		
		return deviceMap;
	}
	
	public String getSpaceNameById(int deptId){
		// The fixed default name is returned when no space group has this department id.
		String result = "客厅";
		for(SpaceGroupItem spaceGroupItem : spaceGroupItems){
			if(spaceGroupItem.getDeptId() == deptId){
				result = spaceGroupItem.getDeptName();
				break;
			}
		}
		return result;
	}
	
	/**排除转发器，互锁开关*/
	public LinkedHashMap<Integer, List<DeviceObj>> getDevicesSortByTypeId() {
		// Same filter as getDevicesSortByDepartment, but it walks deviceList and keys on device
		// type. The result follows the sorted device order, so a type's bucket sits where its
		// first device appears.
		LinkedHashMap<Integer, List<DeviceObj>> deviceMap = new LinkedHashMap<Integer, List<DeviceObj>>();
		for (DeviceObj deviceItem : getDevices()) {
			int deviceType = deviceItem.getDeviceType();
			if (deviceItem.getEnable() && deviceType != DeviceEnum.REPEATER.getTypeId() && deviceType != DeviceEnum.INTERLOCKING_SWITCH.getTypeId()) {
				if (deviceMap.containsKey(deviceItem.getDeviceType())) {
					deviceMap.get(deviceItem.getDeviceType()).add(deviceItem);
				} else {
					List<DeviceObj> list = new ArrayList<DeviceObj>();
					list.add(deviceItem);
					deviceMap.put(deviceItem.getDeviceType(), list);
				}
			}
		}
		return deviceMap;
	}
	
	public List<SpaceGroupItem> getDevicesForBluePinAndClassify(){
		List<SpaceGroupItem> result = new ArrayList<SpaceGroupItem>();
		// Builds a copy of each space group holding only devices of the listed types, and drops
		// groups left with none; the source groups are not changed.
		for(SpaceGroupItem groupItem : spaceGroupItems){
			List<DeviceObj> deviceList = new  ArrayList<DeviceObj>();
			List<DeviceObj> devices = groupItem.getDeviceSortObjs();
			for (DeviceObj deviceObj : devices) {
				int deviceType = deviceObj.getDeviceType();
				if (deviceType == 73
						|| deviceType == 80
						|| deviceType == 82
						|| deviceType == 83
						|| deviceType == 84
						|| deviceType == 85) {
					deviceList.add(deviceObj);
				}
			}
			if(!deviceList.isEmpty()){
				SpaceGroupItem object = new SpaceGroupItem();
				object.setDeptId(groupItem.getDeptId());
				object.setDeptIndex(groupItem.getDeptIndex());
				object.setDeptName(groupItem.getDeptName());
				object.setHomeId(groupItem.getHomeId());
				object.setUsername(groupItem.getUsername());
				object.setDeviceSortObjs(deviceList);
				result.add(object);
			}
		}
		return result;
	}
	/**蓝色插座*/
	public List<DeviceObj> getDevicesForBluePin() {
		List<DeviceObj> deviceList = new  ArrayList<DeviceObj>();
		List<DeviceObj> devices = getDevices();
		// Same type set as getDevicesForBluePinAndClassify, but taken from the flat device list,
		// with the cached objects returned directly.
		for (DeviceObj deviceObj : devices) {
			int deviceType = deviceObj.getDeviceType();
			if (deviceType == 73
					|| deviceType == 80
					|| deviceType == 82
					|| deviceType == 83
					|| deviceType == 84
					|| deviceType == 85) {
				deviceList.add(deviceObj);
			}
		}
		return deviceList;
	}
	
	/**获取延时对象*/
	public List<DeviceObj> getDevicesForDelayTime() {
		List<DeviceObj> deviceList = new  ArrayList<DeviceObj>();
		List<DeviceObj> devices = getDevices();
		for (DeviceObj deviceObj : devices) {
			// Keeps device types 73 and 74, returning the cached objects themselves.
			if(deviceObj.getDeviceType() == 73 || deviceObj.getDeviceType() == 74){
				deviceList.add(deviceObj);
			}
		}
		return deviceList;
	}
	
	/**场景可添加设备*/
	public List<DeviceObj> getDevicesForScene() {
		List<DeviceObj> deviceList = new  ArrayList<DeviceObj>();
		List<DeviceObj> devices = getDevices();
		for (DeviceObj deviceObj : devices) {
			int deviceType = deviceObj.getDeviceType();
			if (deviceType == 1
					|| deviceType == 16
					|| deviceType == 73
					|| deviceType == 80
					|| deviceType == 82
					|| deviceType == 83
					|| deviceType == 84
					|| deviceType == 85
					|| deviceType == 112) {
				// Adds clones rather than the cached objects, so scene editing can change the
				// returned devices without touching deviceList.
				deviceList.add(deviceObj.clone());
			}
		}
		return deviceList;
	}
	
	/**复用设备*/
	public List<DeviceObj> getMultiplexEquipment() {
		List<DeviceObj> deviceList = new  ArrayList<DeviceObj>();
		List<DeviceObj> devices = getDevices();
		for (DeviceObj deviceObj : devices) {
			// Keeps only devices of type 1, returning the cached objects themselves.
			if(deviceObj.getDeviceType()==1){
				deviceList.add(deviceObj);
			}
		}
		return deviceList;
	}
	/**当前userHomeId*/
	private int homeId;
	private String creator;//所有者
	/**
	 * 返回当前选中的HomeID
	 */
	public int getHomeId() {
		return homeId;
	}
	/**
	 * 设置用户当前选中的HomeID
	 * @param homeId
	 */
	public void setHomeId(int homeId) {
		this.homeId = homeId;
	}
	/**
	 * 返回当前所选HomeID的所有者
	 */
	public String getCreator() {
		return creator;
	}

	public void setCreator(String creator) {
		this.creator = creator;
	}
	/**当前UserHome名称*/
	private String homeName;
	public String getHomeName() {
		return homeName;
	}
	
	public void setHomeName(String homeName) {
		this.homeName = homeName;
	}
	/**
	 * 权限对象
	 */
	public UserPurviewBean getUserPurviewBean() {
		return userPurviewBean;
	}
	 /*
	 * 设置权限对象
	 * 
	 * @param userPurviewBean
	 */
	public void setUserPurviewBean(UserPurviewBean userPurviewBean) {
		this.userPurviewBean = userPurviewBean;
	}

	public List<Integer> getUserBlueDeviceIds() {
		return userBlueDeviceIds;
	}

	public void setUserBlueDeviceIds(List<Integer> userBlueDeviceIds) {
		this.userBlueDeviceIds = userBlueDeviceIds;
	}
	/**清除所有缓存数据*/
	public void clearAllCacheData(boolean isSwitch) {
		// Collections are emptied in place rather than replaced, so any caller holding a reference
		// from a getter also sees them empty.
		if(deviceList != null){
			deviceList.clear();
		}
		if(spaceGroupItems != null){
			spaceGroupItems.clear();
		}
		if(sceneDatas != null){
			sceneDatas.clear();
		}
		if(spaceMap != null){
			spaceMap.clear();
		}
		// Remote keys survive a reload through setDevices and are only dropped when isSwitch is
		// true.
		if(isSwitch && rckeys != null){
			rckeys.clear();
		}
		if(gateWayIEEE != null){
			gateWayIEEE.clear();
		}
		if(orgUnitBeanList != null){
			orgUnitBeanList.clear();
		}
		if(userBlueDeviceIds != null){
			userBlueDeviceIds.clear();
		}
	}
	
	public void sendHomeCmd(Object sendObj) {
		// A String is treated as an already-encoded request and sent unchanged; any other object
		// is serialized to JSON first.
		if(sendObj instanceof String){
			CIMPushManager.sendRequest(PrivovelApp.getInstance(), sendObj.toString());
		}else{
			CIMPushManager.sendRequest(PrivovelApp.getInstance(),
					JSON.toJSONString(sendObj));
		}
	}
	
	public void sendCarCmd(Object sendObj) {
		// Same encoding rule as sendHomeCmd, but the request goes through the car push manager
		// instead of the home one.
		if(sendObj instanceof String){
			CarPushManager.sendRequest(PrivovelApp.getInstance(), sendObj.toString());
		}else{
			CarPushManager.sendRequest(PrivovelApp.getInstance(),
					JSON.toJSONString(sendObj));
		}
	}

}
