/*
 * Sends department (space) edit commands through the shared helper. Each method fills a fresh
 * BaseDepartmentEdit with a department name and an opcode, and sends it at once. None of these
 * methods set home or user fields, unlike the scene commands.
 */
package com.privovel.wsn.smarthome.helper;

import com.privovel.wsn.smarthome.app.OpDeviceEnum;
import com.privovel.wsn.smarthome.app.SmartHomeApp;
import com.privovel.wsn.smarthome.obj.BaseDepartmentEdit;
import com.privovel.wsn.smarthome.obj.DeviceObj;

import java.util.ArrayList;
import java.util.List;

public class SpaceHelper {

    /**
     * The command carries only the department name and the add opcode.
     */
    public static void AddDepartment(String name, List<DeviceObj> deviceIds){
        BaseDepartmentEdit departmentEdit = new BaseDepartmentEdit();
        departmentEdit.setDeptName(name);
        departmentEdit.setEditDepartment(OpDeviceEnum.OP_DEPARTMENT_ADD.name());
        SmartHomeApp.getIntanceHelper().sendHomeCmd(departmentEdit);
    }

    /**
     * Identifies the department by its old name. The opcode is a literal string instead of an enum
     * name, and an empty device list is attached.
     */
    public static void renameDepartment(String oldName, String newName){
        BaseDepartmentEdit departmentEdit = new BaseDepartmentEdit();
        List<DeviceObj> deviceIds = new ArrayList<>();
        departmentEdit.setDeptName(oldName);
        departmentEdit.setEditDepartment("OP_DEPARTMENT_RENAME");
        departmentEdit.setNewName(newName);
        departmentEdit.setDeviceObjs(deviceIds);
        SmartHomeApp.getIntanceHelper().sendHomeCmd(departmentEdit);
    }

    /**
     * Deletes by department name alone.
     */
    public static void deleteDepartment(String name){
        BaseDepartmentEdit departmentEdit = new BaseDepartmentEdit();
        departmentEdit.setDeptName(name);
        departmentEdit.setEditDepartment(OpDeviceEnum.OP_DEPARTMENT_DELETE.name());
        SmartHomeApp.getIntanceHelper().sendHomeCmd(departmentEdit);
    }

    /**
     * Sends the named department together with the given device list, passed through unchanged,
     * under the reset opcode.
     */
    public static void resetDepartment(String name, List<DeviceObj> deviceIds){
        BaseDepartmentEdit departmentEdit = new BaseDepartmentEdit();
        departmentEdit.setDeptName(name);
        departmentEdit.setDeviceObjs(deviceIds);
        departmentEdit.setEditDepartment(OpDeviceEnum.OP_DEPARTMENT_RESET.name());
        SmartHomeApp.getIntanceHelper().sendHomeCmd(departmentEdit);
    }
}
