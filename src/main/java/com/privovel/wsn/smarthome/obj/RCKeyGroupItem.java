/*
 * Holds one remote-control key group for a device in a home. Its keys sit in an insertion-ordered
 * map of lists, keyed by key-object key. Each query method walks every list in that map in key
 * order. They flatten the keys, count, collect or clone the learned keys (codeId above 0), or find
 * the stored key matching a given keyId and keyIndex and copy that key's code onto it. Except for
 * the clone query, the results hold the stored key objects themselves.
 */
package com.privovel.wsn.smarthome.obj;

import com.alibaba.fastjson.annotation.JSONField;
import com.privovel.wsn.smarthome.bean.CameraDeviceBean;
import com.privovel.wsn.smarthome.bean.WsnDeviceRCStatusBean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

public class RCKeyGroupItem implements Serializable {
	//家庭ID
	@JSONField(name = "homeId")
	private int homeId;

	//设备Id
	@JSONField(name = "deviceId")
	private int deviceId;

	//组ID
	@JSONField(name = "groupId")
	private int groupId;

	/**
	 * Serialized as tempId; no method in this class reads it.
	 */
	@JSONField(name = "tempId")
	private int tempId; 

	//组名
	@JSONField(name = "groupName")
	private String groupName;

	//组内按健对象记录 map key:遥控器键对象key
	@JSONField(name = "rcKeyObjMap")
	private LinkedHashMap<String,List<RCKeyObj>> rcKeyObjMap = new LinkedHashMap<String, List<RCKeyObj>>();

	/**
	 * Neither this nor cameraDeviceBean has a JSONField annotation; the class only stores and
	 * returns them.
	 */
	private WsnDeviceRCStatusBean deviceRCStatusBean;

    private CameraDeviceBean cameraDeviceBean;
    
	public int getHomeId() {
		return homeId;
	}

	public void setHomeId(int homeId) {
		this.homeId = homeId;
	}

	public int getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(int deviceId) {
		this.deviceId = deviceId;
	}

	public int getGroupId() {
		return groupId;
	}

	public void setGroupId(int groupId) {
		this.groupId = groupId;
	}

	public int getTempId() {
		return tempId;
	}

	public void setTempId(int tempId) {
		this.tempId = tempId;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public LinkedHashMap<String,List<RCKeyObj>> getRcKeyObjMap() {
		return rcKeyObjMap;
	}

	/**
	 * Replaces the map outright, and every query below then reads the new map; a null map makes
	 * each of them throw NullPointerException.
	 */
	public void setRcKeyObjMap(LinkedHashMap<String,List<RCKeyObj>> rcKeyObjMap) {
		this.rcKeyObjMap = rcKeyObjMap;
	}

	public WsnDeviceRCStatusBean getDeviceRCStatusBean() {
		return deviceRCStatusBean;
	}

	public void setDeviceRCStatusBean(WsnDeviceRCStatusBean deviceRCStatusBean) {
		this.deviceRCStatusBean = deviceRCStatusBean;
	}

    public CameraDeviceBean getCameraDeviceBean() {
        return cameraDeviceBean;
    }

    public void setCameraDeviceBean(CameraDeviceBean cameraDeviceBean) {
        this.cameraDeviceBean = cameraDeviceBean;
    }

	/**
	 * 获取一个分组下的所有键码对象
	 */
	public List<RCKeyObj> getAllRCKeyObj(){
		// Lists are joined in key insertion order: with {"a":[k1,k2],"b":[k3]} the result is
		// [k1,k2,k3]. The list is new but holds the same key objects, and a null list under a key
		// would throw.
		List<RCKeyObj> rcKeyObjs = new ArrayList<RCKeyObj>();
		Set<String> keySet = rcKeyObjMap.keySet();
		for(String key : keySet) {
			rcKeyObjs.addAll(rcKeyObjMap.get(key));
		}
		return rcKeyObjs;
	}
	
	/**
	 * Counts exactly the keys getLearnedKeyObj collects: with codeIds 3, 0 and 5 across the lists,
	 * the result is 2.
	 */
	public int getLearnedKeySize() {
	    int result = 0;
        Set<String> keySet = rcKeyObjMap.keySet();
        for(String key : keySet) {
            List<RCKeyObj> rcKeyObjs = rcKeyObjMap.get(key);
            for(RCKeyObj rcKeyObj : rcKeyObjs) {
                if (rcKeyObj.getCodeId() > 0) {
                    result++;
                }
            }
        }
	    return result;
	}
	
	/**
	 * 获取键码学习过的键（codeId大于0）
	 */
	public List<RCKeyObj> getLearnedKeyObj(){
		// The stored objects themselves are added, so changing one changes the group's key.
		List<RCKeyObj> result = new ArrayList<RCKeyObj>();
		Set<String> keySet = rcKeyObjMap.keySet();
		for(String key : keySet) {
			List<RCKeyObj> rcKeyObjs = rcKeyObjMap.get(key);
			for(RCKeyObj rcKeyObj : rcKeyObjs) {
				if (rcKeyObj.getCodeId() > 0) {
					result.add(rcKeyObj);
				}
			}
		}
		return result;
	}

	/**
	 * 获取克隆的学过键的对象（学习过的键的集合）
	 */
	public List<RCKeyObj> getCloneLearnedKeyObj(){
		// Only learned keys are cloned, and a clone that comes back null is left out, so this list
		// can be shorter than getLearnedKeySize().
		List<RCKeyObj> result = new ArrayList<RCKeyObj>();
		Set<String> keySet = rcKeyObjMap.keySet();
		for(String key : keySet) {
			List<RCKeyObj> rcKeyObjs = rcKeyObjMap.get(key);
			for(RCKeyObj rcKeyObj : rcKeyObjs) {
				if (rcKeyObj.getCodeId() > 0) {
					RCKeyObj clone = rcKeyObj.clone();
					if(clone!=null){
						result.add(clone);
					}
				}
			}
		}
		return result;
	}

	/**
	 * 获取此设备分组下的对应KeyObj
	 */
	public RCKeyObj getRCKeyObj(RCKeyObj sourceKeyObj) {
		// Stays null when sourceKeyObj is null or no stored key has the same keyId and keyIndex.
		RCKeyObj targetKeyObj = null;
		if (sourceKeyObj != null) {
			Set<String> keySet = rcKeyObjMap.keySet();
			for(String key : keySet) {
				List<RCKeyObj> rcKeyObjs = rcKeyObjMap.get(key);
				for(RCKeyObj rcKeyObj : rcKeyObjs) {
					if(sourceKeyObj.getKeyId() == rcKeyObj.getKeyId() && sourceKeyObj.getKeyIndex() == rcKeyObj.getKeyIndex()){
						targetKeyObj = rcKeyObj;
						// The stored key is changed in place, taking the source's codeId and
						// codeValue, so the group itself is updated, not only the returned object.
						targetKeyObj.setCodeId(sourceKeyObj.getCodeId());
						targetKeyObj.setCodeValue(sourceKeyObj.getCodeValue());
						// This break leaves only the inner loop; later lists are still scanned,
						// and a match there also takes the code and becomes the returned object.
						break;
					}
				}
			}
		}

		return targetKeyObj;
	}

}
