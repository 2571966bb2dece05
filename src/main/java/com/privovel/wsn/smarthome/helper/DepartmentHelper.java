/*
 * Builds department edit and list requests for the home currently held by the shared helper from
 * SmartHomeApp.getIntanceHelper(), and hands each one to its sendHomeCmd. Every edit method fills
 * a BaseDepartmentEdit with the home id, the department name and an operation code, plus any extra
 * field its operation needs. The operation code is the name() of an OpDeviceEnum constant. Only
 * the home id is read from the helper, so the right home must be selected there before any call.
 * Unlike the other helpers, no username or creator is attached.
 */
package com.privovel.wsn.smarthome.helper;

import com.privovel.wsn.smarthome.app.OpDeviceEnum;
import com.privovel.wsn.smarthome.app.SmartHomeApp;
import com.privovel.wsn.smarthome.obj.BaseDepartmentEdit;
import com.privovel.wsn.smarthome.obj.BaseListDepartment;
import com.privovel.wsn.smarthome.obj.DeviceObj;

import java.util.List;

/**
 * <b>部门设置</b>
 * 部门命令管理类
 *
 */
public class DepartmentHelper {
    /**
     * 添加部门
     *
     * @param departmentName 部门名称
     */
    public static void addDepartment(String departmentName) {//添加部门
        BaseDepartmentEdit baseDepartmentEdit = new BaseDepartmentEdit();
        baseDepartmentEdit.setHomeId(SmartHomeApp.getIntanceHelper().getHomeId());
        baseDepartmentEdit.setDeptName(departmentName);
        baseDepartmentEdit.setEditDepartment(OpDeviceEnum.OP_DEPARTMENT_ADD.name());
        SmartHomeApp.getIntanceHelper().sendHomeCmd(baseDepartmentEdit);
    }

    /**
     * 重命名部门
     *
     * @param departmentName    部门名称
     * @param newDepartmentName 新部门名称
     */
    public static void renameDepartment(String departmentName, String newDepartmentName) {//重命名部门
        BaseDepartmentEdit baseDepartmentEdit = new BaseDepartmentEdit();
        baseDepartmentEdit.setHomeId(SmartHomeApp.getIntanceHelper().getHomeId());
        // The department is identified by its current name, and the new name travels separately in
        // newName, so both must be given.
        baseDepartmentEdit.setDeptName(departmentName);
        baseDepartmentEdit.setEditDepartment(OpDeviceEnum.OP_DEPARTMENT_RENAME.name());
        baseDepartmentEdit.setNewName(newDepartmentName);
        SmartHomeApp.getIntanceHelper().sendHomeCmd(baseDepartmentEdit);
    }

    /**
     * 删除部门
     *
     * @param departmentName 部门名称
     */
    public static void deleteDepartment(String departmentName) {//删除部门
        BaseDepartmentEdit baseDepartmentEdit = new BaseDepartmentEdit();
        baseDepartmentEdit.setHomeId(SmartHomeApp.getIntanceHelper().getHomeId());
        baseDepartmentEdit.setDeptName(departmentName);
        baseDepartmentEdit.setEditDepartment(OpDeviceEnum.OP_DEPARTMENT_DELETE.name());
        SmartHomeApp.getIntanceHelper().sendHomeCmd(baseDepartmentEdit);
    }


    /**
     * 指定部门分配设备
     *
     * @param departmentName 部门名称
     * @param deviceIds      设备ID
     */
    public static void resetDepartment(String departmentName, List<DeviceObj> deviceIds) {//指定部门分配设备
        BaseDepartmentEdit baseDepartmentEdit = new BaseDepartmentEdit();
        baseDepartmentEdit.setHomeId(SmartHomeApp.getIntanceHelper().getHomeId());
        baseDepartmentEdit.setDeptName(departmentName);
        // The device list is attached as passed, without a null or empty check.
        baseDepartmentEdit.setDeviceObjs(deviceIds);
        baseDepartmentEdit.setEditDepartment(OpDeviceEnum.OP_DEPARTMENT_RESET.name());
        SmartHomeApp.getIntanceHelper().sendHomeCmd(baseDepartmentEdit);
    }


    public static void listSpace() {//请求部门列表
        BaseListDepartment baseListDepartment = new BaseListDepartment();
        baseListDepartment.setHomeId(SmartHomeApp.getIntanceHelper().getHomeId());
        // Unlike the edit methods, the list request carries the fixed string "ALL" rather than an
        // OpDeviceEnum name.
        baseListDepartment.setListDepartment("ALL");
        SmartHomeApp.getIntanceHelper().sendHomeCmd(baseListDepartment);
    }
}
