/*
 * Requests and changes the home's admin permissions. Both methods fill a BaseHomeAdminPurview with
 * an OpDeviceEnum operation name and the home id, username and home creator read from the shared
 * helper, then send it through sendHomeCmd. The list request carries no payload, while the set
 * request also attaches the given ModifyUserPrivilege.
 */
package com.privovel.wsn.smarthome.helper;

import com.privovel.wsn.smarthome.app.OpDeviceEnum;
import com.privovel.wsn.smarthome.app.SmartHomeApp;
import com.privovel.wsn.smarthome.bean.ModifyUserPrivilege;
import com.privovel.wsn.smarthome.obj.BaseHomeAdminPurview;

/**
 * <b>组权限管理</b>
 * 组权限命令管理类
 *
 */
public class HomeAdminPurviewHelper {

    public static void listAdminPurview() {//请求家庭权限列表
        BaseHomeAdminPurview baseHomeAdminPurview = new BaseHomeAdminPurview();
        baseHomeAdminPurview.setHomeAdminPurviewCode(OpDeviceEnum.OP_ADMIN_PURVIEW_LIST.name());
        baseHomeAdminPurview.setHomeId(SmartHomeApp.getIntanceHelper().getHomeId());
        baseHomeAdminPurview.setUsername(SmartHomeApp.getIntanceHelper().getUsername());
        baseHomeAdminPurview.setHomeCreator(SmartHomeApp.getIntanceHelper().getCreator());
        SmartHomeApp.getIntanceHelper().sendHomeCmd(baseHomeAdminPurview);
    }


    public static void setAdminPurview(ModifyUserPrivilege modifyUserPrivilege) {//修改家庭权限
        BaseHomeAdminPurview baseHomeAdminPurview = new BaseHomeAdminPurview();
        baseHomeAdminPurview.setHomeAdminPurviewCode(OpDeviceEnum.OP_ADMIN_PURVIEW_SET.name());
        baseHomeAdminPurview.setHomeId(SmartHomeApp.getIntanceHelper().getHomeId());
        baseHomeAdminPurview.setUsername(SmartHomeApp.getIntanceHelper().getUsername());
        baseHomeAdminPurview.setHomeCreator(SmartHomeApp.getIntanceHelper().getCreator());
        // The privilege change is attached as passed, with no null check, so its contents decide
        // what the set request changes.
        baseHomeAdminPurview.setModifyUserPrivilege(modifyUserPrivilege);
        SmartHomeApp.getIntanceHelper().sendHomeCmd(baseHomeAdminPurview);
    }

}
