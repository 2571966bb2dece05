/*
 * Builds home management commands as HomeManage objects and sends them through the shared
 * MinaHelper. Each method sets an OpDeviceEnum operation name, a target operationHomeId and the
 * operation's own fields. It then adds the common caller context: username, the helper's current
 * home id, home creator and system device info from MobileUtil. The current home id and the target
 * home id are separate fields, so one home can act on another; only the list request sets both
 * from the helper.
 */
package com.privovel.wsn.smarthome.helper;

import com.privovel.app.PrivovelApp;
import com.privovel.wsn.smarthome.app.OpDeviceEnum;
import com.privovel.wsn.smarthome.app.SmartHomeApp;
import com.privovel.wsn.smarthome.obj.HomeManage;
import com.privovel.wsn.smarthome.util.MobileUtil;

/**
 * <b>智能家居管理</b>
 * 智能家居命令管理类
 *
 */

public class HomeManageHelper {

    /**
     * 请求家居列表
     *
     */
    public static void listHomeCmd() {
        MinaHelper HELPER = SmartHomeApp.getIntanceHelper();
        HomeManage homeManage = new HomeManage();
        homeManage.setEditHomeCode(OpDeviceEnum.OP_HOME_LIST.name());
        // Listing targets the current home, so operationHomeId and homeId both take the helper's
        // home id here.
        homeManage.setOperationHomeId(HELPER.getHomeId());
        homeManage.setUsername(HELPER.getUsername());
        homeManage.setHomeId(HELPER.getHomeId());
        homeManage.setHomeCreator(HELPER.getCreator());
        homeManage.setSysDevice(MobileUtil.getSysDeviceInfo(PrivovelApp.getInstance()));
        HELPER.sendHomeCmd(homeManage);
    }

    /**
     * 重命名家居
     *
     * @param operationHomeId 被操作的家居Id
     * @param homename        家居名称
     * @param newHomename     新家居名称
     */
    public static void renameHomeCmd(int operationHomeId, String homename, String newHomename) {

        MinaHelper HELPER = SmartHomeApp.getIntanceHelper();

        HomeManage homeManage = new HomeManage();
        homeManage.setEditHomeCode(OpDeviceEnum.OP_HOME_RENAME.name());
        // Both the old and new names are sent, with the target home given separately by
        // operationHomeId rather than by homename.
        homeManage.setHomename(homename);
        homeManage.setNewHomename(newHomename);
        homeManage.setOperationHomeId(operationHomeId);
        homeManage.setUsername(HELPER.getUsername());
        // homeId is the helper's current home, which may differ from operationHomeId; for example,
        // renaming home 7 while home 3 is current sends operationHomeId 7 and homeId 3.
        homeManage.setHomeId(HELPER.getHomeId());
        homeManage.setHomeCreator(HELPER.getCreator());
        homeManage.setSysDevice(MobileUtil.getSysDeviceInfo(PrivovelApp.getInstance()));
        HELPER.sendHomeCmd(homeManage);
    }

    /**
     * 切换摄像头
     *
     * @param operationHomeId 操作的家居ID
     * @param cameraId        摄像头ID
     * @param newCameraId     新摄像头ID
     */
    public static void homeSetCameraCmd(int operationHomeId, String cameraId, String newCameraId) {

        MinaHelper HELPER = SmartHomeApp.getIntanceHelper();

        HomeManage homeManage = new HomeManage();
        homeManage.setEditHomeCode(OpDeviceEnum.OP_HOME_SET_CAMERA.name());
        // The camera being replaced and its replacement are sent as a pair; neither id is checked
        // here.
        homeManage.setCameraId(cameraId);
        homeManage.setNewCameraId(newCameraId);
        homeManage.setOperationHomeId(operationHomeId);
        homeManage.setUsername(HELPER.getUsername());
        homeManage.setHomeId(HELPER.getHomeId());
        homeManage.setHomeCreator(HELPER.getCreator());
        homeManage.setSysDevice(MobileUtil.getSysDeviceInfo(PrivovelApp.getInstance()));
        HELPER.sendHomeCmd(homeManage);

    }

    /**
     * 删除家居
     *
     * @param operationHomeId 被操作的家居ID
     * @param homename        家居名称
     */
    public static void deleteHomeCmd(int operationHomeId, String homename) {

        MinaHelper HELPER = SmartHomeApp.getIntanceHelper();

        HomeManage homeManage = new HomeManage();
        homeManage.setEditHomeCode(OpDeviceEnum.OP_HOME_DELETE.name());
        // The home name travels alongside the target id; nothing here checks that they refer to
        // the same home.
        homeManage.setHomename(homename);
        homeManage.setOperationHomeId(operationHomeId);
        homeManage.setUsername(HELPER.getUsername());
        homeManage.setHomeId(HELPER.getHomeId());
        homeManage.setHomeCreator(HELPER.getCreator());
        homeManage.setSysDevice(MobileUtil.getSysDeviceInfo(PrivovelApp.getInstance()));
        HELPER.sendHomeCmd(homeManage);

    }


    /**
     * 用户退出家庭
     *
     * @param operationHomeId 被操作的家居ID
     */
    public static void userExitHomeCmd(int operationHomeId) {

        MinaHelper HELPER = SmartHomeApp.getIntanceHelper();

        HomeManage homeManage = new HomeManage();
        // Leaving a home sends only the target id and caller context; no name field is set.
        homeManage.setEditHomeCode(OpDeviceEnum.OP_USER_EXIT_HOME.name());
        homeManage.setOperationHomeId(operationHomeId);
        homeManage.setUsername(HELPER.getUsername());
        homeManage.setHomeId(HELPER.getHomeId());
        homeManage.setHomeCreator(HELPER.getCreator());
        homeManage.setSysDevice(MobileUtil.getSysDeviceInfo(PrivovelApp.getInstance()));
        HELPER.sendHomeCmd(homeManage);
    }

}
