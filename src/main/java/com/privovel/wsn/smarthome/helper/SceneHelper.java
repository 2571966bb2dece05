/*
 * Builds scene commands for the current home and sends each one through the shared helper that
 * SmartHomeApp.getIntanceHelper() returns. The commands are list, add, reset, rename, delete and
 * batch authorize. Each call reads the home id, username and creator from that helper when it
 * runs. The class keeps no state apart from the public opcode strings, and the calls need no set
 * order. getDefaultSceneWeeks supplies a week schedule, with every day switched off, for the
 * caller to pass into addScene.
 */
package com.privovel.wsn.smarthome.helper;

import com.privovel.app.PrivovelApp;
import com.privovel.wsn.smarthome.app.OpDeviceEnum;
import com.privovel.wsn.smarthome.app.SmartHomeApp;
import com.privovel.wsn.smarthome.app.WeekDayEnum;
import com.privovel.wsn.smarthome.obj.BaseListScene;
import com.privovel.wsn.smarthome.obj.BaseSceneEdit;
import com.privovel.wsn.smarthome.obj.DeviceObj;
import com.privovel.wsn.smarthome.obj.SceneDevice;
import com.privovel.wsn.smarthome.obj.SceneItemObj;
import com.privovel.wsn.smarthome.obj.SceneWeekItem;
import com.privovel.wsn.smarthome.util.MobileUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SceneHelper {
    /**
     * Edit codes written into editScene by the add, reset, rename and delete methods. These fields
     * are non-final and are read on every call, so reassigning one changes what every later
     * command of that kind sends.
     */
    public static String status_rename = "OP_SCENE_RENAME";
    public static String status_reset = "OP_SCENE_RESET";
    public static String status_delete = "OP_SCENE_DELETE";
    public static String status_add = "OP_SCENE_ADD";
    /**
     * Asks for every scene of the current home, with the scope "ALL". Home, user, creator and sys
     * device info are read fresh on each call, so the request matches whichever home the helper
     * holds at that moment.
     */
    public static void listScene(){
        BaseListScene listScene = new BaseListScene();
        listScene.setListScene("ALL");
        listScene.setHomeId(SmartHomeApp.getIntanceHelper().getHomeId());
        listScene.setUsername(SmartHomeApp.getIntanceHelper().getUsername());
        listScene.setHomeCreator(SmartHomeApp.getIntanceHelper().getCreator());
        listScene.setSysDevice(MobileUtil.getSysDeviceInfo(PrivovelApp.getInstance()));
        SmartHomeApp.getIntanceHelper().sendHomeCmd(listScene);
    }

    /**
     * Sends a new scene with its schedule and its device actions. deviceIds must be non-null,
     * because the for-each loop throws NullPointerException on null. The list of week items is
     * passed through as given.
     */
    public static void addScene(String sceneName,
                                List<DeviceObj> deviceIds, String planTypcode, String planTime ,List<SceneWeekItem> sceneWeekItems){
        BaseSceneEdit baseHomeEdit = new BaseSceneEdit();
        baseHomeEdit.setEditScene(status_add);
        baseHomeEdit.setSceneName(sceneName);
        // Only the device id, op code and op value of each DeviceObj are copied into a new
        // SceneDevice. An empty input list sends an empty scenes list.
        List<SceneDevice> deviceIds1 = new ArrayList<>();
        for (DeviceObj deviceObj:deviceIds) {
            SceneDevice tempObj = new SceneDevice();
            tempObj.setDeviceId(deviceObj.getDeviceId());
            tempObj.setOpCode(deviceObj.getOpCode());
            tempObj.setOpValue(deviceObj.getOpValue());
            deviceIds1.add(tempObj);
        }
        baseHomeEdit.setPlanTypcode(planTypcode);
        baseHomeEdit.setPlanTime(planTime);
        baseHomeEdit.setScenes(deviceIds1);
        baseHomeEdit.setSceneWeekItems(sceneWeekItems);
        baseHomeEdit.setHomeId(SmartHomeApp.getIntanceHelper().getHomeId());
        baseHomeEdit.setUsername(SmartHomeApp.getIntanceHelper().getUsername());
        baseHomeEdit.setHomeCreator(SmartHomeApp.getIntanceHelper().getCreator());
        baseHomeEdit.setSysDevice(MobileUtil.getSysDeviceInfo(PrivovelApp.getInstance()));
        SmartHomeApp.getIntanceHelper().sendHomeCmd(baseHomeEdit);
    }


    /**
     * Re-sends an existing scene, identified by its id and name, with all stored fields except
     * planTime, which is replaced by the parameter. The command carries the scene's full device
     * list again.
     */
    public static void resetScene(SceneItemObj sceneItemObj, String planTime){
        BaseSceneEdit baseHomeEdit = new BaseSceneEdit();
        baseHomeEdit.setEditScene(status_reset);
        baseHomeEdit.setSceneId(sceneItemObj.getSceneId());
        baseHomeEdit.setSceneName(sceneItemObj.getSceneName());
        List<SceneDevice> deviceIds1 = new ArrayList<>();
        // Same copy as in addScene. A null list from getDeviceObjs would throw here before
        // anything is sent.
        for (DeviceObj deviceObj:sceneItemObj.getDeviceObjs()) {
            SceneDevice tempObj = new SceneDevice();
            tempObj.setDeviceId(deviceObj.getDeviceId());
            tempObj.setOpCode(deviceObj.getOpCode());
            tempObj.setOpValue(deviceObj.getOpValue());
            deviceIds1.add(tempObj);
        }
        baseHomeEdit.setPlanTypcode(sceneItemObj.getPlanTypcode());
        baseHomeEdit.setPlanTime(planTime);
        baseHomeEdit.setScenes(deviceIds1);
        baseHomeEdit.setSceneWeekItems(sceneItemObj.getSceneWeekItems());
        baseHomeEdit.setHomeId(SmartHomeApp.getIntanceHelper().getHomeId());
        baseHomeEdit.setUsername(SmartHomeApp.getIntanceHelper().getUsername());
        baseHomeEdit.setHomeCreator(SmartHomeApp.getIntanceHelper().getCreator());
        baseHomeEdit.setSysDevice(MobileUtil.getSysDeviceInfo(PrivovelApp.getInstance()));
        SmartHomeApp.getIntanceHelper().sendHomeCmd(baseHomeEdit);
    }

    /**
     * The scene is identified only by its current name, and the command carries no scene id and no
     * device list.
     */
    public static void renameScene(String oldName, String newName){
        BaseSceneEdit baseHomeEdit = new BaseSceneEdit();
        baseHomeEdit.setSceneName(oldName);
        baseHomeEdit.setEditScene(status_rename);
        baseHomeEdit.setNewName(newName);
        baseHomeEdit.setHomeId(SmartHomeApp.getIntanceHelper().getHomeId());
        baseHomeEdit.setUsername(SmartHomeApp.getIntanceHelper().getUsername());
        baseHomeEdit.setHomeCreator(SmartHomeApp.getIntanceHelper().getCreator());
        baseHomeEdit.setSysDevice(MobileUtil.getSysDeviceInfo(PrivovelApp.getInstance()));
        SmartHomeApp.getIntanceHelper().sendHomeCmd(baseHomeEdit);
    }


    /**
     * Deletes by scene name alone.
     */
    public static void deleteScene(String sceneName){
        BaseSceneEdit baseHomeEdit = new BaseSceneEdit();
        baseHomeEdit.setEditScene(status_delete);
        baseHomeEdit.setSceneName(sceneName);
        baseHomeEdit.setHomeId(SmartHomeApp.getIntanceHelper().getHomeId());
        baseHomeEdit.setUsername(SmartHomeApp.getIntanceHelper().getUsername());
        baseHomeEdit.setHomeCreator(SmartHomeApp.getIntanceHelper().getCreator());
        baseHomeEdit.setSysDevice(MobileUtil.getSysDeviceInfo(PrivovelApp.getInstance()));
        SmartHomeApp.getIntanceHelper().sendHomeCmd(baseHomeEdit);
    }



    /**
     * The opcode comes from the enum name instead of a status_ field. The user map is passed
     * through unchanged as the scene's users.
     */
    public static void sceneAuthorize(int sceneId, Map<String, Boolean> userAdmins){
        BaseSceneEdit baseHomeEdit = new BaseSceneEdit();
        baseHomeEdit.setEditScene(OpDeviceEnum.OP_SCENE_BATCH_AUTHORIZE.name());
        baseHomeEdit.setHomeId(SmartHomeApp.getIntanceHelper().getHomeId());
        baseHomeEdit.setUsername(SmartHomeApp.getIntanceHelper().getUsername());
        baseHomeEdit.setHomeCreator(SmartHomeApp.getIntanceHelper().getCreator());
        baseHomeEdit.setSceneId(sceneId);
        baseHomeEdit.setSceneUsers(userAdmins);
        SmartHomeApp.getIntanceHelper().sendHomeCmd(baseHomeEdit);
    }

    /**
     * Creates a new list with one SceneWeekItem per WeekDayEnum constant, in declaration order,
     * each with status false. Callers can therefore switch days on without touching shared data.
     */
    public static List<SceneWeekItem> getDefaultSceneWeeks(){
        List<SceneWeekItem> datas =  new ArrayList<>();
        WeekDayEnum[] WeekDayValues = WeekDayEnum.values();
        for (WeekDayEnum weekDayEnum:WeekDayValues) {
            SceneWeekItem sceneWeekItem = new SceneWeekItem();
            sceneWeekItem.setDay(weekDayEnum.getWeekDay());
            sceneWeekItem.setStatus(false);
            datas.add(sceneWeekItem);
        }
        return datas;
    }
}
