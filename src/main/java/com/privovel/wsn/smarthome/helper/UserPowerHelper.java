/*
 * Answers permission questions for the current user. Privilege strings are comma-separated
 * operation ids: hasPower checks one id, and the has*Power methods check whether any id from a
 * group is present. getOneselfRole derives a role by comparing the username with the home creator
 * and then reading the role id of the purview bean. getAllowOperatorMessage combines that role
 * with hasPower to produce a refusal text, or an empty string when the action is allowed.
 * getLocalBlueDevicePermission checks the user's local Bluetooth devices against the home's device
 * ids.
 */
package com.privovel.wsn.smarthome.helper;

import com.privovel.wsn.smarthome.app.SmartHomeApp;
import com.privovel.wsn.smarthome.enums.RoleLevelEnum;
import com.privovel.wsn.smarthome.enums.UserRoleOpEnum;
import com.privovel.wsn.smarthome.obj.UserPurviewBean;
import com.privovel.wsn.smarthome.util.StringUtils;

import java.util.List;

public class UserPowerHelper {
    /**
     * Returned by getAllowOperatorMessage to mean that the action is allowed.
     */
    public static final String EMPTY = "";

    /**
     * Splits on commas and compares each piece exactly with the op id as text, with no trimming.
     * For example, "3,12" with id 12 matches "12" and returns true, but "3, 12" yields " 12" and
     * returns false. An input that StringUtils.isEmpty treats as empty returns false.
     */
    public static boolean hasPower(String adminPrivilege, UserRoleOpEnum oprationEnum){
        boolean operation =false;
        if (!StringUtils.isEmpty(adminPrivilege)) {
            int operatorId = oprationEnum.getOpId();
            String[] adminPrivileges = adminPrivilege.split(",");
            for (String adminP:adminPrivileges) {
                if(adminP.equals(String.valueOf(operatorId))){
                    operation = true;
                    break;
                }
            }
        }
        return operation;
    }

    /**
     * True if any one of the add, rename, edit or delete space ids is present, using the same
     * exact split matching as hasPower.
     */
    public static boolean hasSpacePower(String adminPrivilege){
        boolean hasSpacePower =false;
        if (!StringUtils.isEmpty(adminPrivilege)){
            String[] adminPrivileges = adminPrivilege.split(",");
            for (String adminP:adminPrivileges) {
                if(adminP.equals(String.valueOf(UserRoleOpEnum.ADD_SPACE.getOpId())) ||
                adminP.equals(String.valueOf(UserRoleOpEnum.RENAME_SPACE.getOpId())) ||
                adminP.equals(String.valueOf(UserRoleOpEnum.EDIT_SPACE.getOpId())) ||
                        adminP.equals(String.valueOf(UserRoleOpEnum.DELETE_SPACE.getOpId()))){
                    hasSpacePower = true;
                    break;
                }
            }
        }
        return hasSpacePower;
    }

    /**
     * Same matching as hasSpacePower, applied to the four scene operation ids.
     */
    public static boolean hasScenePower(String adminPrivilege){
        boolean hasSpacePower =false;
        if (!StringUtils.isEmpty(adminPrivilege)) {
            String[] adminPrivileges = adminPrivilege.split(",");
            for (String adminP : adminPrivileges) {
                if (adminP.equals(String.valueOf(UserRoleOpEnum.ADD_SCENE.getOpId())) ||
                        adminP.equals(String.valueOf(UserRoleOpEnum.RENAME_SCENE.getOpId())) ||
                        adminP.equals(String.valueOf(UserRoleOpEnum.EDIT_SCENE.getOpId())) ||
                        adminP.equals(String.valueOf(UserRoleOpEnum.DELETE_SCENE.getOpId()))) {
                    hasSpacePower = true;
                    break;
                }
            }
        }
        return hasSpacePower;
    }

    /**
     * Same matching, applied to the add, rename, reset and delete device ids.
     */
    public static boolean hasDevicePower(String adminPrivilege){
        boolean hasSpacePower =false;
        if (!StringUtils.isEmpty(adminPrivilege)) {
            String[] adminPrivileges = adminPrivilege.split(",");
            for (String adminP : adminPrivileges) {
                if (adminP.equals(String.valueOf(UserRoleOpEnum.ADD_DEVICE.getOpId())) ||
                        adminP.equals(String.valueOf(UserRoleOpEnum.RENAME_DEVICE.getOpId())) ||
                        adminP.equals(String.valueOf(UserRoleOpEnum.RESET_DEVICE.getOpId())) ||
                        adminP.equals(String.valueOf(UserRoleOpEnum.DELETE_DEVICE.getOpId()))) {
                    hasSpacePower = true;
                    break;
                }
            }
        }
        return hasSpacePower;
    }

    /**
     * Same matching over seven user-management ids. Any single one of them grants account power.
     */
    public static boolean hasAccountPower(String adminPrivilege){
        boolean hasSpacePower =false;
        if (!StringUtils.isEmpty(adminPrivilege)) {
            String[] adminPrivileges = adminPrivilege.split(",");
            for (String adminP : adminPrivileges) {
                if (adminP.equals(String.valueOf(UserRoleOpEnum.ADD_USER.getOpId())) ||
                        adminP.equals(String.valueOf(UserRoleOpEnum.USER_AUTHORIZE.getOpId())) ||
                        adminP.equals(String.valueOf(UserRoleOpEnum.CAMERA_SWITCH_AUTHORIZE.getOpId())) ||
                        adminP.equals(String.valueOf(UserRoleOpEnum.USER_DEADLINE.getOpId())) ||
                        adminP.equals(String.valueOf(UserRoleOpEnum.USER_REMARK.getOpId())) ||
                        adminP.equals(String.valueOf(UserRoleOpEnum.CHANGE_USER_ORG_UNIT.getOpId())) ||
                        adminP.equals(String.valueOf(UserRoleOpEnum.DELETE_USER.getOpId()))) {
                    hasSpacePower = true;
                    break;
                }
            }
        }
        return hasSpacePower;
    }

    /**
     * Precedence runs creator, then admin, security and cleaners, then user. A username equal to
     * the creator wins even if the bean's roleId is admin. Without a bean, a non-creator falls
     * back to the user role.
     */
    public static int getOneselfRole(){
        int role = RoleLevelEnum.ROLE_USER.getRoleLevel();//默认是普通用户的角色
        UserPurviewBean userPurviewBean = SmartHomeApp.getIntanceHelper().getUserPurviewBean();//当前人的权限信息
        String curUsername = SmartHomeApp.getIntanceHelper().getUsername();
        String HomeCreator = SmartHomeApp.getIntanceHelper().getCreator();
        if(!StringUtils.isEmpty(curUsername)
                && !StringUtils.isEmpty(HomeCreator)
                && HomeCreator.equals(curUsername)){
            role = RoleLevelEnum.ROLE_CREATOR.getRoleLevel();
        }else if(userPurviewBean != null
                && userPurviewBean.getRoleId() == RoleLevelEnum.ROLE_ADMIN.getRoleLevel()){
            role = RoleLevelEnum.ROLE_ADMIN.getRoleLevel();
        }else if(userPurviewBean != null
                && userPurviewBean.getRoleId() == RoleLevelEnum.ROLE_SECURITY.getRoleLevel()){
            role = RoleLevelEnum.ROLE_SECURITY.getRoleLevel();
        }else if(userPurviewBean != null
                && userPurviewBean.getRoleId() == RoleLevelEnum.ROLE_CLEANERS.getRoleLevel()){
            role = RoleLevelEnum.ROLE_CLEANERS.getRoleLevel();
        }
        return role;
    }

    /**
     * The creator always gets EMPTY and plain users always get a refusal. The three roles accepted
     * by isNeedRoleVerify are checked against their privilege string.
     */
    public static String getAllowOperatorMessage(UserRoleOpEnum oprationEnum){
        String msg = EMPTY;
        int role = getOneselfRole();
        if(role == RoleLevelEnum.ROLE_CREATOR.getRoleLevel()){
            msg = EMPTY;//是创建者
        }else if(isNeedRoleVerify(role)){
            // This branch is reached only after getOneselfRole matched a role id on a non-null
            // bean, but the bean is read again here.
            UserPurviewBean userPurviewBean = SmartHomeApp.getIntanceHelper().getUserPurviewBean();//当前人的权限信息
            boolean operation = UserPowerHelper.hasPower(userPurviewBean.getAdminPrivilege(), oprationEnum);
            if(operation){
                msg = EMPTY;
            }else{
                msg = "抱歉，该权限已被创建者屏蔽";
            }
        }else{
            msg = "抱歉，普通用户没有权限操作该设置";//不是管理员
        }
        return msg;
    }


    /**
     * True only for admin, security and cleaners. Creator and user return false, so
     * getAllowOperatorMessage never checks privileges for them.
     */
    public static boolean isNeedRoleVerify(int role){
        boolean isNeedverify = false;
        if(role == RoleLevelEnum.ROLE_ADMIN.getRoleLevel()
                || role == RoleLevelEnum.ROLE_SECURITY.getRoleLevel()
                || role == RoleLevelEnum.ROLE_CLEANERS.getRoleLevel()){
            isNeedverify = true;
        }
        return isNeedverify;
    }

    /**
     * False when either name is empty. Otherwise it is an exact, case-sensitive comparison with
     * the stored creator.
     */
    public static boolean isHomeCreator(String curUsername){
        String HomeCreator = SmartHomeApp.getIntanceHelper().getCreator();
        return !StringUtils.isEmpty(curUsername)
                && !StringUtils.isEmpty(HomeCreator)
                && HomeCreator.equals(curUsername);
    }

    /**
     * Same rule as isHomeCreator, but compared with the logged-in username.
     */
    public static boolean isOneself(String curUsername){
        String myUsername = SmartHomeApp.getIntanceHelper().getUsername();
        return !StringUtils.isEmpty(curUsername)&&!StringUtils.isEmpty(myUsername)&&myUsername.equals(curUsername);
    }

    /**
     * The creator always passes. Anyone else passes only when their Bluetooth device list is
     * non-empty and every id in it appears in the home's device ids.
     */
    public static boolean getLocalBlueDevicePermission(){
        MinaHelper minaHelper = SmartHomeApp.getIntanceHelper();
        String username = minaHelper.getUsername();
        if (UserPowerHelper.isHomeCreator(username)) {
            return true;//创建者自动拥有本地蓝牙权限
        }else {
            List<Integer> userBlueDeviceIds = minaHelper.getUserBlueDeviceIds();
            if (userBlueDeviceIds == null||userBlueDeviceIds.isEmpty()){
                return false;
            }
            boolean havePermission = false;
            List<Integer> deviceIds = minaHelper.getDeviceIds();
            // One missing id clears the flag and stops the loop. For example, user ids [4,7]
            // against home ids [4,5] set the flag true at 4 and then false at 7.
            for (Integer deviceId : userBlueDeviceIds) {
                if (deviceIds.contains(deviceId)) {
                    if (!havePermission) {
                        havePermission = true;
                    }
                }else {
                    havePermission = false;
                    break;
                }

            }
            return havePermission;//本地蓝牙设备全部为用户自身可有，家庭中有权限才证明用户有权限
        }
    }
}
