/*
 * Sends device commands for one device through the shared MinaHelper from
 * SmartHomeApp.getIntanceHelper(). Rename, delete, enable and direction each fill a BaseDeviceEdit
 * with an OpDeviceEnum operation name, the device id and any operation value. They also add the
 * caller context read from the helper: username, home creator and home id, plus system device info
 * from MobileUtil for the running PrivovelApp. Reset instead uses a BaseResetCommand that carries
 * only a fixed reset code and the device id. Every method reads deviceObj.getDeviceId(), so a null
 * device throws a NullPointerException before anything is sent.
 */
package com.privovel.wsn.smarthome.helper;

import com.privovel.app.PrivovelApp;
import com.privovel.wsn.smarthome.app.OpDeviceEnum;
import com.privovel.wsn.smarthome.app.SmartHomeApp;
import com.privovel.wsn.smarthome.obj.BaseDeviceEdit;
import com.privovel.wsn.smarthome.obj.BaseResetCommand;
import com.privovel.wsn.smarthome.obj.DeviceObj;
import com.privovel.wsn.smarthome.util.MobileUtil;

/*
 * <b>设备操作</b>
 * 设备命令管理类
*/
public class DeviceHelper {
    /**
     * 修改设备参数设备名
     *
     * @param deviceObj 设备
     * @param newName   设备名称
     */
    public static void renameDevice(DeviceObj deviceObj, String newName) {
        // The helper is fetched once into a local, so the username, creator and home id all come
        // from the same instance within this request.
        MinaHelper HELPER = SmartHomeApp.getIntanceHelper();
        BaseDeviceEdit baseDeviceEdit = new BaseDeviceEdit();
        baseDeviceEdit.setEditDevice(OpDeviceEnum.OP_DEVICE_RENAME.name());
        baseDeviceEdit.setDeviceId(deviceObj.getDeviceId());
        baseDeviceEdit.setNewName(newName);
        baseDeviceEdit.setUsername(HELPER.getUsername());
        baseDeviceEdit.setHomeCreator(HELPER.getCreator());
        baseDeviceEdit.setHomeId(HELPER.getHomeId());
        baseDeviceEdit.setSysDevice(MobileUtil.getSysDeviceInfo(PrivovelApp.getInstance()));
        HELPER.sendHomeCmd(baseDeviceEdit);
    }

    /**
     * 删除设备
     *
     * @param deviceObj 设备
     */
    public static void deleteDevice(DeviceObj deviceObj) {
        MinaHelper HELPER = SmartHomeApp.getIntanceHelper();
        BaseDeviceEdit baseDeviceEdit = new BaseDeviceEdit();
        // Delete carries only the device id and caller context; no name or value field is set.
        baseDeviceEdit.setEditDevice(OpDeviceEnum.OP_DEVICE_DELEET.name());
        baseDeviceEdit.setDeviceId(deviceObj.getDeviceId());
        baseDeviceEdit.setUsername(HELPER.getUsername());
        baseDeviceEdit.setHomeCreator(HELPER.getCreator());
        baseDeviceEdit.setHomeId(HELPER.getHomeId());
        baseDeviceEdit.setSysDevice(MobileUtil.getSysDeviceInfo(PrivovelApp.getInstance()));
        HELPER.sendHomeCmd(baseDeviceEdit);
    }

    /**
     * 启用停用设备
     *
     * @param deviceObj 设备
     * @param enable    是否启用
     */
    public static void enableDevice(DeviceObj deviceObj, boolean enable) {
        MinaHelper HELPER = SmartHomeApp.getIntanceHelper();
        BaseDeviceEdit baseDeviceEdit = new BaseDeviceEdit();
        baseDeviceEdit.setEditDevice(OpDeviceEnum.OP_DEVICE_ENABLE.name());
        baseDeviceEdit.setDeviceId(deviceObj.getDeviceId());
        // The flag is sent as given, and the same operation code serves both enabling and
        // disabling.
        baseDeviceEdit.setEnable(enable);
        baseDeviceEdit.setUsername(HELPER.getUsername());
        baseDeviceEdit.setHomeCreator(HELPER.getCreator());
        baseDeviceEdit.setHomeId(HELPER.getHomeId());
        baseDeviceEdit.setSysDevice(MobileUtil.getSysDeviceInfo(PrivovelApp.getInstance()));
        HELPER.sendHomeCmd(baseDeviceEdit);
    }


    public static void resetDevice(DeviceObj deviceObj) {//重置设备
        BaseResetCommand baseResetCommand = new BaseResetCommand();
        // Reset uses a literal code string instead of an OpDeviceEnum name and omits home id,
        // username, creator and system device info.
        baseResetCommand.setResetCode("DEVICE_RESET");
        baseResetCommand.setDeviceId(deviceObj.getDeviceId());
        SmartHomeApp.getIntanceHelper().sendHomeCmd(baseResetCommand);
    }


    /**
     * 设置设备方向
     *
     * @param deviceObj 设备
     * @param direction 方向
     */
    public static void deviceDirectionSet(DeviceObj deviceObj, int direction) {
        MinaHelper HELPER = SmartHomeApp.getIntanceHelper();
        BaseDeviceEdit baseDeviceEdit = new BaseDeviceEdit();
        baseDeviceEdit.setEditDevice(OpDeviceEnum.OP_DEVICE_SET_DIRECTION.name());
        baseDeviceEdit.setDeviceId(deviceObj.getDeviceId());
        // The direction value is passed through without a range check.
        baseDeviceEdit.setDirection(direction);
        baseDeviceEdit.setUsername(HELPER.getUsername());
        baseDeviceEdit.setHomeCreator(HELPER.getCreator());
        baseDeviceEdit.setHomeId(HELPER.getHomeId());
        baseDeviceEdit.setSysDevice(MobileUtil.getSysDeviceInfo(PrivovelApp.getInstance()));
        HELPER.sendHomeCmd(baseDeviceEdit);
    }
}
