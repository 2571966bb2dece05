/*
 * Carries the login snapshot for one user and home. It holds device lists grouped by key in cmdMap
 * and scenes, scene and space-group items, gateway IEEE strings, Bluetooth device ids, camera and
 * purview beans, and a version number. The constructor stamps clientSendTime once, and
 * getClientSendTime returns it for the TimeCommand interface. Every collection field starts empty
 * rather than null.
 */
package com.privovel.wsn.smarthome.obj;

import com.privovel.wsn.smarthome.bean.CameraDeviceBean;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class BaseAppLogin implements TimeCommand{

    /**
     * 客户端发送时间
     */
    private long clientSendTime;
    /**
     * 指令设备状态字典
     */
    private LinkedHashMap<String, List<DeviceObj>> cmdMap = new LinkedHashMap<String, List<DeviceObj>>();

    /**
     * LinkedHashMap keeps key insertion order, so device groups in cmdMap and scenes come back in
     * the order they were added.
     */
    private LinkedHashMap<String, List<DeviceObj>> scenes = new LinkedHashMap<String, List<DeviceObj>>();

    private boolean showDeviceDpName;
    /**
     * 用户ID
     */
    private String acctCode;

    private String username;

    private int homeId;

    /**
     * Several gateways can be listed; the list starts empty.
     */
    private List<String> gateWayIEEE = new ArrayList<String>();

    private CameraDeviceBean cameraDeviceBean;

    /**
     * Null until setUserPurviewBean is called, like the camera bean above.
     */
    private UserPurviewBean userPurviewBean;


    /**
     * Defaults to 3 for each new object unless setVersion changes it.
     */
    private int version =3;

    private List<SceneItemObj> sceneDatas = new ArrayList<SceneItemObj>();

    private List<SpaceGroupItem> spaceGroupItems = new ArrayList<SpaceGroupItem>();

    /**
     * Integer ids, starting as an empty list.
     */
    private List<Integer> userBlueDeviceIds = new ArrayList<Integer>();

    /**
     * Sets clientSendTime in epoch milliseconds; there is no setter, so it records when this
     * object was built.
     */
    public BaseAppLogin() {
        clientSendTime = System.currentTimeMillis();
    }

    public LinkedHashMap<String, List<DeviceObj>> getCmdMap() {
        return cmdMap;
    }

    /**
     * Setters replace the collection reference, so passing null here replaces the empty default.
     */
    public void setCmdMap(LinkedHashMap<String, List<DeviceObj>> cmdMap) {
        this.cmdMap = cmdMap;
    }

    public String getAcctCode() {
        return acctCode;
    }

    public void setAcctCode(String acctCode) {
        this.acctCode = acctCode;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public LinkedHashMap<String, List<DeviceObj>> getScenes() {
        return scenes;
    }

    public void setScenes(LinkedHashMap<String, List<DeviceObj>> scenes) {
        this.scenes = scenes;
    }

    public int getHomeId() {
        return homeId;
    }

    public void setHomeId(int homeId) {
        this.homeId = homeId;
    }

    public List<String> getGateWayIEEE() {
        return gateWayIEEE;
    }

    public void setGateWayIEEE(List<String> gateWayIEEE) {
        this.gateWayIEEE = gateWayIEEE;
    }

    public CameraDeviceBean getCameraDeviceBean() {
        return cameraDeviceBean;
    }

    public void setCameraDeviceBean(CameraDeviceBean cameraDeviceBean) {
        this.cameraDeviceBean = cameraDeviceBean;
    }

    public UserPurviewBean getUserPurviewBean() {
        return userPurviewBean;
    }

    public void setUserPurviewBean(UserPurviewBean userPurviewBean) {
        this.userPurviewBean = userPurviewBean;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public List<SceneItemObj> getSceneDatas() {
        return sceneDatas;
    }

    public void setSceneDatas(List<SceneItemObj> sceneDatas) {
        this.sceneDatas = sceneDatas;
    }

    public List<SpaceGroupItem> getSpaceGroupItems() {
        return spaceGroupItems;
    }

    public void setSpaceGroupItems(List<SpaceGroupItem> spaceGroupItems) {
        this.spaceGroupItems = spaceGroupItems;
    }

    @Override
    public long getClientSendTime() {
        return clientSendTime;
    }



    public boolean isShowDeviceDpName() {
        return showDeviceDpName;
    }

    public void setShowDeviceDpName(boolean showDeviceDpName) {
        this.showDeviceDpName = showDeviceDpName;
    }

    public List<Integer> getUserBlueDeviceIds() {
        return userBlueDeviceIds;
    }

    public void setUserBlueDeviceIds(List<Integer> userBlueDeviceIds) {
        this.userBlueDeviceIds = userBlueDeviceIds;
    }
}
