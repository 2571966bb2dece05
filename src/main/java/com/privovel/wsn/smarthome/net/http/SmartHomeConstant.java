/*
 * Builds every server URL the app calls from two bases: a home server on port 8080 and a car
 * server on port 3030. Each base getter passes a host literal through Constant.server, and
 * switches to a second literal when Constant.isDEBUG() is true. Each endpoint getter appends a
 * fixed path to one of these bases. The bases are recomputed on every call, so endpoint URLs
 * follow any change in the debug flag at run time.
 */
package com.privovel.wsn.smarthome.net.http;

import com.privovel.app.Constant;

public class SmartHomeConstant {
    /**
     * Separate from Constant.isDEBUG(); the host selection below reads only the latter.
     */
    public static final boolean DEBUG = false;
    /**
     * Two further ports, one for the home side and one for the car side, kept apart from the HTTP
     * ports 8080 and 3030 used in the URLs below.
     */
    public static final int HOME_IM_PORT = 8881;
    public static final int CAR_IM_PORT = 18881;

    /**
     * User-facing refusal texts for the creator-only, creator-blocked and ordinary-user permission
     * cases.
     */
    public static final String ONLY_CREATOR_PURVIEW_OP_MESSAGE = "抱歉，该功能只有创建者才能操作";
    public static final String ADMIN_NO_PURVIEW_OP_MESSAGE = "抱歉，该权限已被创建者屏蔽";
    public static final String USER_NO_PURVIEW_OP_MESSAGE = "抱歉，普通用户没有权限操作该设置";

    public static String getHomeBaseHttp() {
        String baseHttp = "http://" + Constant.server("203.0.113.1") + ":8080";
        if (Constant.isDEBUG())
            baseHttp = "http://" + Constant.server("203.0.113.2") + ":8080";
        return baseHttp;
    }

    /**
     * Same host choice as getHomeBaseHttp, but without scheme or port, for callers that need the
     * bare host.
     */
    public static String getHomeIp() {
        String ip = Constant.server("203.0.113.1");
        if (Constant.isDEBUG())
            ip = Constant.server("203.0.113.2");
        return ip;
    }

    /**
     * Car server base on port 3030, chosen between its own release and debug literals in the same
     * way as the home base.
     */
    public static String getCarBaseHttp() {
        String baseHttp = "http://" + Constant.server("203.0.113.2") + ":3030";
        if (Constant.isDEBUG())
            baseHttp = "http://" + Constant.server("203.0.113.3") + ":3030";
        return baseHttp;
    }

    /**
     * Bare car host, matching the choice made in getCarBaseHttp.
     */
    public static String getCarIp() {
        String ip = Constant.server("203.0.113.2");
        if (Constant.isDEBUG())
            ip = Constant.server("203.0.113.3");
        return ip;
    }

    public static String getSmartHomeLogin() {
        return getHomeBaseHttp() + "/AcctLogin";
    }

    public static String getUrlBind() {// 手动绑定
        return getHomeBaseHttp() + "/AcctBind";
    }

    public static String getAcctSet() {
        return getHomeBaseHttp() + "/AcctSet";
    }

    /**
     * The register and register_new paths are two distinct endpoints on the same home base.
     */
    public static String getSmartHomeRegisterSet() {
        return getHomeBaseHttp() + "/smarthome/register";
    }//注册新用户

    public static String getSmartHomeRegisterNewSet() {
        return getHomeBaseHttp() + "/smarthome/register_new";
    }//注册新用户

    public static String getSmartHomeLoginLog() {
        return getHomeBaseHttp() + "/logLogin/save";
    }//登陆日志

    public static String getSmartHomeCheckUpdate() {
        return getHomeBaseHttp() + "/util/checkVersion.json";
    }//智能家居版本更新检测

    public static String getDeviceSetCamera() {
        return getHomeBaseHttp() + "/homeCamera/setCamera";
    }//绑定摄像头

    public static String getLogOperationUrl() {
        return getHomeBaseHttp() + "/logOperation/getlog.json";
    }//获取日志

    /**
     * Plural counterpart of getLogOperationUrl, in the same logOperation path group.
     */
    public static String getMulLogOperationUrl() {
        return getHomeBaseHttp() + "/logOperation/getMulHomeLog.json";
    }// 获取多条日志记录

    public static String getAlarmNoticeUrl() {
        return getHomeBaseHttp() + "/logOperation/getAlarmNotice.json";
    }

    /**
     * Get and set pair for the same resource; both use the home base.
     */
    public static String getWsnAlarmWorktime() {
        return getHomeBaseHttp() + "/wsnAlarmWorktime/get.json";
    }

    public static String getWsnAlarmWorktimeSet() {
        return getHomeBaseHttp() + "/wsnAlarmWorktime/set.json";
    }

    public static String getUserInfo() {
        return getHomeBaseHttp() + "/userInfo/get.json";
    }//获取用户信息

    public static String getUserInfoSet() {
        return getHomeBaseHttp() + "/userInfo/set.json";
    }//设置用户信息

    public static String getClearHomePwdUrl() {
        return getHomeBaseHttp() + "/userInfo/clearHomePwd.json";
    }//清除家密码

    public static String getHomeOrgUnitUserUrl() {
        return getHomeBaseHttp() + "/userInfo/getHomeOrgUnitUser.json";
    }// 获取家组织单元下的用户

    public static String getDeviceLinkageItemUrl() {
        return getHomeBaseHttp() + "/deviceLinkage/getItem.json";
    }// 返回设备联动

    public static String getDeviceLinkageItemSaveUrl() {
        return getHomeBaseHttp() + "/deviceLinkage/saveItem.json";
    }// 设置设备联动

    public static String getDeviceLinkageItemDeleteUrl() {
        return getHomeBaseHttp() + "/deviceLinkage/deleteItem.json";
    }// 删除设备联动

    /**
     * The rc group covers room templates and their backups: list, back up, list backups, rename,
     * delete and set camera.
     */
    public static String getHomeRCTemplateListUrl() {
        return getHomeBaseHttp() + "/rc/getHomeRCTemplateList.json";
    }// 获取家房间模板组列表

    public static String getBackupHomeRCTemplateUrl() {
        return getHomeBaseHttp() + "/rc/backupHomeRCTemplate.json";
    }// 模板备份

    public static String getBackupRCTemplateListUrl() {
        return getHomeBaseHttp() + "/rc/getBackupRCTemplateList.json";
    }// 获取家房间备份模板组列表

    public static String getRenameBackupRCTemplateUrl() {
        return getHomeBaseHttp() + "/rc/renameBackupRCTemplate.json";
    }// 备份模板重命名

    public static String getDeleteBackupRCTemplateUrl() {
        return getHomeBaseHttp() + "/rc/deleteBackupRCTemplate.json";
    }// 删除模板

    public static String getTemplateCameraSetUrl() {
        return getHomeBaseHttp() + "/rc/setTemplateCamera.json";
    }// 备份模板摄像头设置

    public static String getPersonalGroupsUrl() {
        return getHomeBaseHttp() + "/userDeviceSort/getPersonalGroups.json";
    }// 获取个人分组排序

    public static String getSavePersonalGroupsUrl() {
        return getHomeBaseHttp() + "/userDeviceSort/savePersonalGroups.json";
    }// 保存个人分组或排序

    public static String getDeviceHardwareLinkageItemUrl() {
        return getHomeBaseHttp() + "/deviceHardwareLinkage/getItem.json";
    }//获取设备硬件联动

    public static String getBleDevicesUrl() {
        return getHomeBaseHttp() + "/homeDevcie/getBleDevices.json";
    }

    /**
     * 获取设备指令的指纹识别
     */
    public static String getDeviceFingerprintsUrl() {
        return getHomeBaseHttp() + "/deviceFingerprint/getItem.json";
    }

    /**
     * From here on, endpoints use the car base rather than the home base.
     */
    public static String getAddCarDeviceUrl() {
        return getCarBaseHttp() + "/smartCar/addDevice.json";
    }//增加智能车设备

    public static String getRenameCarDeviceUrl() {
        return getCarBaseHttp() + "/smartCar/renameDevice.json";
    }//重命名智能车设备

    /**
     * The carLocation and carLog groups each offer a time-range query plus a last-location or
     * multiple-record query.
     */
    public static String getCarLocationsUrl() {
        return getCarBaseHttp() + "/carLocation/getLocations.json";
    }// 获取车辆指定时段轨迹

    public static String getCarLastLocationUrl() {
        return getCarBaseHttp() + "/carLocation/getLastLocation.json";
    }// 获取车辆最后位置

    public static String getCarLogsUrl() {
        return getCarBaseHttp() + "/carLog/getLogs.json";
    }// 获取车辆指定时段日志

    public static String getCarMulLogsUrl() {
        return getCarBaseHttp() + "/carLog/getMulLogs.json";
    }// 获取车辆多条日志

    /**
     * The carAccount group covers querying, adding, deleting and remarking car users, all on the
     * car base.
     */
    public static String getCarUsersUrl() {
        return getCarBaseHttp() + "/carAccount/getCarUsers.json";
    }// 查询车辆用户

    public static String getAddCarUserUrl() {
        return getCarBaseHttp() + "/carAccount/addCarUser.json";
    }// 添加车辆用户

    public static String getDeleteCarUserUrl() {
        return getCarBaseHttp() + "/carAccount/deleteCarUser.json";
    }// 删除车辆用户

    public static String getCarUserRemarkUrl() {
        return getCarBaseHttp() + "/carAccount/carUserRemark.json";
    }// 修改车辆用户备注
}
