/*
 * Builds organizational unit commands as BaseHomeOrgUnitAdmin objects carrying an OpDeviceEnum
 * operation name and the home id, username and home creator read from the shared helper. The add,
 * delete and rename methods also attach the given ModifyOrgUnitBean and send at once through
 * sendHomeCmd. The list request exists in two forms: one sends immediately, the other returns the
 * same request unsent for the caller to send or hold.
 */
package com.privovel.wsn.smarthome.helper;

import com.privovel.wsn.smarthome.app.OpDeviceEnum;
import com.privovel.wsn.smarthome.app.SmartHomeApp;
import com.privovel.wsn.smarthome.bean.ModifyOrgUnitBean;
import com.privovel.wsn.smarthome.obj.BaseHomeOrgUnitAdmin;

/**
 * <b>单元设置</b>
 * 单元命令管理类
 *
 */
public class HomeOrgUnitHelper {

    public static void listOrgunit() {//请求单元列表
        BaseHomeOrgUnitAdmin BaseHomeOrgUnitAdmin = new BaseHomeOrgUnitAdmin();
        BaseHomeOrgUnitAdmin.setHomeOrgUnitCode(OpDeviceEnum.OP_ORGUNIT_LIST.name());
        BaseHomeOrgUnitAdmin.setHomeId(SmartHomeApp.getIntanceHelper().getHomeId());
        BaseHomeOrgUnitAdmin.setUsername(SmartHomeApp.getIntanceHelper().getUsername());
        BaseHomeOrgUnitAdmin.setHomeCreator(SmartHomeApp.getIntanceHelper().getCreator());
        SmartHomeApp.getIntanceHelper().sendHomeCmd(BaseHomeOrgUnitAdmin);
    }

    /**
     * Returns a request matching the one listOrgunit sends. The home id, username and creator are
     * read from the helper when this method runs, not when the request is later sent.
     */
    public static BaseHomeOrgUnitAdmin getListOrgunit() {//构建单元列表请求,不发送
        BaseHomeOrgUnitAdmin BaseHomeOrgUnitAdmin = new BaseHomeOrgUnitAdmin();
        BaseHomeOrgUnitAdmin.setHomeOrgUnitCode(OpDeviceEnum.OP_ORGUNIT_LIST.name());
        BaseHomeOrgUnitAdmin.setHomeId(SmartHomeApp.getIntanceHelper().getHomeId());
        BaseHomeOrgUnitAdmin.setUsername(SmartHomeApp.getIntanceHelper().getUsername());
        BaseHomeOrgUnitAdmin.setHomeCreator(SmartHomeApp.getIntanceHelper().getCreator());

        return BaseHomeOrgUnitAdmin;
    }

    public static void addOrgunit(ModifyOrgUnitBean modifyOrgUnitBean) {//添加单元
        BaseHomeOrgUnitAdmin orgUnitAdmin = new BaseHomeOrgUnitAdmin();
        orgUnitAdmin.setHomeOrgUnitCode(OpDeviceEnum.OP_ORGUNIT_ADD.name());
        orgUnitAdmin.setHomeId(SmartHomeApp.getIntanceHelper().getHomeId());
        orgUnitAdmin.setUsername(SmartHomeApp.getIntanceHelper().getUsername());
        orgUnitAdmin.setHomeCreator(SmartHomeApp.getIntanceHelper().getCreator());
        // The unit details come only from the given bean, and nothing here checks it for null.
        orgUnitAdmin.setModifyOrgUnitBean(modifyOrgUnitBean);
        SmartHomeApp.getIntanceHelper().sendHomeCmd(orgUnitAdmin);
    }

    public static void deleteOrgunit(ModifyOrgUnitBean modifyOrgUnitBean) {//删除单元
        BaseHomeOrgUnitAdmin orgUnitAdmin = new BaseHomeOrgUnitAdmin();
        orgUnitAdmin.setHomeOrgUnitCode(OpDeviceEnum.OP_ORGUNIT_DELETE.name());
        orgUnitAdmin.setHomeId(SmartHomeApp.getIntanceHelper().getHomeId());
        orgUnitAdmin.setUsername(SmartHomeApp.getIntanceHelper().getUsername());
        orgUnitAdmin.setHomeCreator(SmartHomeApp.getIntanceHelper().getCreator());
        // Delete uses the same bean type as add and rename, so the bean alone identifies the unit;
        // only the operation code differs.
        orgUnitAdmin.setModifyOrgUnitBean(modifyOrgUnitBean);
        SmartHomeApp.getIntanceHelper().sendHomeCmd(orgUnitAdmin);
    }


    public static void renameOrgunit(ModifyOrgUnitBean modifyOrgUnitBean) {//重命名单元
        BaseHomeOrgUnitAdmin orgUnitAdmin = new BaseHomeOrgUnitAdmin();
        orgUnitAdmin.setHomeOrgUnitCode(OpDeviceEnum.OP_ORGUNIT_RENAME.name());
        orgUnitAdmin.setHomeId(SmartHomeApp.getIntanceHelper().getHomeId());
        orgUnitAdmin.setUsername(SmartHomeApp.getIntanceHelper().getUsername());
        orgUnitAdmin.setHomeCreator(SmartHomeApp.getIntanceHelper().getCreator());
        // Only the operation code separates this from add and delete; the same bean carries all
        // rename details.
        orgUnitAdmin.setModifyOrgUnitBean(modifyOrgUnitBean);
        SmartHomeApp.getIntanceHelper().sendHomeCmd(orgUnitAdmin);
    }


}
