/*
 * Keeps static, application-wide registries of callback objects, one HashSet per kind of event,
 * and passes each incoming event to every callback registered for that kind. Code that produces an
 * event calls the matching do... method (or rcKeysOpHardwareResultHandle or onPrivilegeCheck).
 * That method walks the set and calls each listener synchronously on the caller's thread, in
 * HashSet iteration order, which is unspecified. Consumers register with an add... method and stop
 * receiving events only through the matching remove... call with an equal instance, or through
 * clearAllListener. The sets are the only state and are shared by every caller of the class.
 */
package com.privovel.wsn.smarthome.listener;

import com.privovel.smartcar.listener.ICarAlarmNoticeListener;
import com.privovel.smartcar.listener.ICarEditListener;
import com.privovel.smartcar.listener.ICarLoginListener;
import com.privovel.smartcar.listener.ICarNoticeListener;
import com.privovel.smartcar.listener.ICarUploadLocationListener;
import com.privovel.smartcar.obj.BaseCarAppLogin;
import com.privovel.smartcar.obj.BaseCarEdit;
import com.privovel.smartcar.obj.CarAlarmNotice;
import com.privovel.smartcar.obj.CarNotice;
import com.privovel.smartcar.obj.CarUploadLocation;
import com.privovel.wsn.smarthome.fragment.IPrivilegeCheck;
import com.privovel.wsn.smarthome.obj.BaseAcctAdmin;
import com.privovel.wsn.smarthome.obj.BaseAppLogin;
import com.privovel.wsn.smarthome.obj.BaseBluetoothCommand;
import com.privovel.wsn.smarthome.obj.BaseDelayTimeCommand;
import com.privovel.wsn.smarthome.obj.BaseDeviceAuthorizeAdmin;
import com.privovel.wsn.smarthome.obj.BaseDeviceEdit;
import com.privovel.wsn.smarthome.obj.BaseDeviceWorktime;
import com.privovel.wsn.smarthome.obj.BaseHomeAdminPurview;
import com.privovel.wsn.smarthome.obj.BaseHomeOrgUnitAdmin;
import com.privovel.wsn.smarthome.obj.BaseLogCameraCommand;
import com.privovel.wsn.smarthome.obj.BaseRCEdit;
import com.privovel.wsn.smarthome.obj.BaseRCKeysOpHardwareResult;
import com.privovel.wsn.smarthome.obj.BaseTemperatureResult;
import com.privovel.wsn.smarthome.obj.HomeManage;
import com.privovel.wsn.smarthome.obj.StateObj;

import java.util.HashSet;
import java.util.Set;

public class MessageHelper {
    /**
     * Because every field is static, a registration outlives the object that made it and keeps
     * that listener reachable until it is removed or cleared. Each set compares listeners by
     * equals/hashCode, so adding the same instance twice keeps one entry, and that entry is
     * notified once per event.
     */
    private static Set<IOpCodeMessageListener> msgListeners = new HashSet<>();
    private static Set<ICmdListener> cmdListeners = new HashSet<>();
    private static Set<IAcctListener> acctListeners = new HashSet<>();
    private static Set<ISceneCmdListener> sceneCmdListeners = new HashSet<>();
    private static Set<ISpaceListener> spaceListeners = new HashSet<>();
    private static Set<IAdminListener> adminListeners = new HashSet<>();
    private static Set<IHomeOrgUnitListener> homeOrgUnitListeners = new HashSet<>();
    private static Set<IHomeAdminPurviewListener> homeAdminPurviewListeners = new HashSet<>();
    private static Set<IHomeListener> homeManageListeners = new HashSet<>();
    private static Set<IOperaListener> operaListeners = new HashSet<>();
    private static Set<IBatteryListener> batteryListeners = new HashSet<>();
    private static Set<IRCKeyListener> keyListeners = new HashSet<>();
    private static Set<IRCKeysOpHardwareResultListener> keysOpHardwareResultListeners = new HashSet<>();
    private static Set<IGatewayListener> gatewayListeners = new HashSet<>();
    private static Set<ITmperatureListener> iTmperatureListeners = new HashSet<>();
    /**
     * This field has the same name as the interface type IWorkTimeListener; Java tells them apart
     * by context, so in the loops below the first occurrence is the type and the second is this
     * set. The same holds for IBaseDeviceEditListener on the next line.
     */
    private static Set<IWorkTimeListener> IWorkTimeListener = new HashSet<>();
    private static Set<IBaseDeviceEditListener> IBaseDeviceEditListener = new HashSet<>();
    private static Set<IPrivilegeCheck> IPrivilegeCheckListeners = new HashSet<>();
    private static Set<IBluetoothListener> bluetoothListeners = new HashSet<>();
    private static Set<IDelayTimeListener> delayTimeListeners = new HashSet<>();
    private static Set<IDeviceAuthorizeAdminListener> deviceAuthorizeAdminListeners = new HashSet<>();
    private static Set<ILogCameraListener> logCameraListeners = new HashSet<>();
    private static Set<ICarNoticeListener> carNoticeListeners = new HashSet<>();
    private static Set<ICarLoginListener> carLoginListeners = new HashSet<>();
    private static Set<ICarEditListener> carEditListeners = new HashSet<>();
    private static Set<ICarUploadLocationListener> carLocationListeners = new HashSet<>();
    private static Set<ICarAlarmNoticeListener> carAlarmNoticeListeners = new HashSet<>();

    /**
     * Passes the same message object to every registered listener in turn. If a listener throws,
     * the exception leaves this method and the listeners not yet reached are skipped. With an
     * empty set the call does nothing.
     */
    public static void doOpCodeMessageReceived(Object message){
        // Holds for every dispatch loop in this class: a callback must not add or remove listeners
        // of the set being walked, because changing a HashSet during iteration makes its iterator
        // throw ConcurrentModificationException.
        for(IOpCodeMessageListener l : msgListeners){
            l.opCodeMessageReceived(message);
        }
    }

    /**
     * The set also stores null, and the next dispatch would then throw NullPointerException when
     * calling it, so callers must pass a non-null listener; this applies to every add... method.
     */
    public static void addMsgListener(IOpCodeMessageListener listener){
        msgListeners.add(listener);
    }

    /**
     * Removal matches by equals, so the caller must pass the instance it registered; an unknown or
     * already removed listener leaves the set unchanged. Any exception is printed and swallowed
     * here and in the other wrapped removals, so they never fail the caller.
     */
    public static void removeMsgListener(IOpCodeMessageListener listener){
        try {
            msgListeners.remove(listener);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public static void addSceneListener(ISceneCmdListener listener){
        sceneCmdListeners.add(listener);
    }

    public static void removeSceneListener(ISceneCmdListener listener){
        try {
            sceneCmdListeners.remove(listener);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * No filtering happens here: every ICmdListener receives every name and state pair, whatever
     * the name.
     */
    public static void doCmdReceived(String name,  StateObj state){
        for(ICmdListener item :
                cmdListeners){
            item.cmdReceived(name, state);
        }
    }

    public static void addListener(ICmdListener listener){
        cmdListeners.add(listener);
    }

    public static void removeListener(ICmdListener listener){
            // Unlike the wrapped removals, this one has no try block, so an exception here would
            // reach the caller; the same is true of the unwrapped removals further down.
            cmdListeners.remove(listener);
    }

    public static void addAcctListener(IAcctListener listener){
        acctListeners.add(listener);
    }

    public static void removeAcctListener(IAcctListener listener){
        acctListeners.remove(listener);
    }

    /**
     * Every account listener receives the same BaseAppLogin instance, so a change one listener
     * makes to it is seen by the listeners called after it.
     */
    public static void doAcctLogin(BaseAppLogin login){
        for(IAcctListener item :
                acctListeners){
            item.acctLogin(login);
        }
    }

    /**
     * The payload is an untyped Object, so each listener has to check and cast it itself.
     * doSpaceCmd, doBatteryMsg, doRCMsg and doListGateway work the same way.
     */
    public static void doSceneCmdOrEdit(Object object){
        for(ISceneCmdListener item :
                sceneCmdListeners){
            item.handleSceneCmdOrEdit(object);
        }
    }

    public static void addSpaceListener(ISpaceListener listener){
        spaceListeners.add(listener);
    }

    public static void removeSpaceListener(ISpaceListener listener){
        try {
            spaceListeners.remove(listener);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public static void doSpaceCmd(Object object){
        for(ISpaceListener item :
                spaceListeners){
            item.doSpace(object);
        }
    }

    public static void addAdminListener(IAdminListener listener){
        adminListeners.add(listener);
    }

    public static void removeAdminListener(IAdminListener listener){
        try {
            adminListeners.remove(listener);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public static void addHomeManageListener(IHomeListener listener){
        homeManageListeners.add(listener);
    }

    /**
     * Counterpart of addHomeManageListener; it removes from the same set that doHomeManegeCmd
     * walks.
     */
    public static void removeHomeManageListenerr(IHomeListener listener){
        try {
            homeManageListeners.remove(listener);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public static void addHomeOrgUnitListener(IHomeOrgUnitListener listener){
        homeOrgUnitListeners.add(listener);
    }

    public static void removeHomeOrgUnitListener(IHomeOrgUnitListener listener){
        try {
            homeOrgUnitListeners.remove(listener);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public static void addHomeAdminPurviewListener(IHomeAdminPurviewListener listener){
        homeAdminPurviewListeners.add(listener);
    }

    public static void removeHomeAdminPurviewListener(IHomeAdminPurviewListener listener){
        try {
            homeAdminPurviewListeners.remove(listener);
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * Reaches only listeners added through addAdminListener.
     */
    public static void doAdminCmd(BaseAcctAdmin admin){
        for(IAdminListener item :
                adminListeners){
            item.handleAdmin(admin);
        }
    }

    /**
     * Reaches only listeners added through addHomeManageListener.
     */
    public static void doHomeManegeCmd(HomeManage homeManage){
        for(IHomeListener item :
                homeManageListeners){
            item.handleHomeManage(homeManage);
        }
    }

    public static void doHomeOrgUnitCmd(BaseHomeOrgUnitAdmin admin){
        for(IHomeOrgUnitListener item :
                homeOrgUnitListeners){
            item.handleHomeOrgUnit(admin);
        }
    }

    public static void doHomeAdminPurviewCmd(BaseHomeAdminPurview admin){
        for(IHomeAdminPurviewListener item :
                homeAdminPurviewListeners){
            item.handleHomeAdminPurview(admin);
        }
    }

    /**
     * Listeners added here are the ones doReply notifies with a BaseRCEdit.
     */
    public static void addOperaLisener(IOperaListener listener){
        operaListeners.add(listener);
    }

    public static void removeOperaLisener(IOperaListener listener){
        operaListeners.remove(listener);
    }

    /**
     * Despite its name, this dispatches to the opera listener set, calling handleBaseRCEdit on
     * each.
     */
    public static void doReply(BaseRCEdit edit){
        for(IOperaListener item :
                operaListeners){
            item.handleBaseRCEdit(edit);
        }
    }

    public static void addBatteryListener(IBatteryListener listener){
        batteryListeners.add(listener);
    }

    public static void removeBatteryListener(IBatteryListener listener){
        batteryListeners.remove(listener);
    }

    /**
     * The listener method has the same name as this dispatcher, doBatteryMsg, and receives the
     * object unchanged.
     */
    public static void doBatteryMsg(Object batteryObject){
        for(IBatteryListener item :
                batteryListeners){
            item.doBatteryMsg(batteryObject);
        }
    }

    public static void addRCKeyListener(IRCKeyListener listener){
        // The contains check makes a repeated registration of an equal listener a no-op before add
        // is reached; HashSet.add alone would also leave the set unchanged.
        if(!keyListeners.contains(listener)) {
            keyListeners.add(listener);
        }
    }

    public static void removeRCKeyListener(IRCKeyListener listener){
        try {
            keyListeners.remove(listener);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public static void doRCMsg(Object object){
        for(IRCKeyListener item :
                keyListeners){
            item.handleRCMsg(object);
        }
    }

    public static void addRCKeysOpHardwareResultListener(IRCKeysOpHardwareResultListener listener){
        if(!keysOpHardwareResultListeners.contains(listener)) {
            keysOpHardwareResultListeners.add(listener);
        }
    }

    public static void removeRCKeysOpHardwareResultListener(IRCKeysOpHardwareResultListener listener){
        try {
            keysOpHardwareResultListeners.remove(listener);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Uses the same fan-out as the do... methods under a different name, and reaches only
     * listeners added through addRCKeysOpHardwareResultListener.
     */
    public static void rcKeysOpHardwareResultHandle(BaseRCKeysOpHardwareResult rcKeysOpHardwareResult){
        for(IRCKeysOpHardwareResultListener item :
                keysOpHardwareResultListeners){
            item.rcKeysOpHardwareResultReceived(rcKeysOpHardwareResult);
        }
    }

    public static void addGatewayListener(IGatewayListener listener){
        gatewayListeners.add(listener);
    }

    public static void removeGatewayListener(IGatewayListener listener){
        gatewayListeners.remove(listener);
    }

    /**
     * Each gateway listener gets the raw object; nothing here interprets it as a list.
     */
    public static void doListGateway(Object object){
        for(IGatewayListener item :
                gatewayListeners){
            item.doListGateway(object);
        }
    }

    public static void addITListener(ITmperatureListener listener){
            iTmperatureListeners.add(listener);

    }

    public static void removeITListener(ITmperatureListener listener){
            iTmperatureListeners.remove(listener);
    }


    /**
     * Each registered ITmperatureListener receives the same BaseTemperatureResult through
     * tmperatureReceived.
     */
    public static void doITListener(BaseTemperatureResult result){
        for (ITmperatureListener itListener : iTmperatureListeners) {
            itListener.tmperatureReceived(result);
        }
    }



    public static void addIWorkTimeListener(IWorkTimeListener listener){
        IWorkTimeListener.add(listener);

    }

    public static void removeIWorkTimeListener(IWorkTimeListener listener){
        IWorkTimeListener.remove(listener);
    }


    /**
     * Walks the set held in the field IWorkTimeListener and hands each entry the
     * BaseDeviceWorktime through workTimeReceived.
     */
    public static void doIWorkTimeListener(BaseDeviceWorktime result){
        for (IWorkTimeListener itListener : IWorkTimeListener) {
            itListener.workTimeReceived(result);
        }
    }


    public static void addBaseDEListener(IBaseDeviceEditListener listener){
        IBaseDeviceEditListener.add(listener);

    }

    public static void removeBaseDEListener(IBaseDeviceEditListener listener){
        IBaseDeviceEditListener.remove(listener);

    }

    /**
     * Notifies listeners added through addBaseDEListener with the BaseDeviceEdit through
     * deviceEditReceived.
     */
    public static void doBaseDEListenerListener(BaseDeviceEdit result){
        for (IBaseDeviceEditListener itListener : IBaseDeviceEditListener) {
            itListener.deviceEditReceived(result);
        }
    }

    public static void removePrivilegeListener(IPrivilegeCheck listener) {
        IPrivilegeCheckListeners.remove(listener);

    }

    public static void addPrivilegeListener(IPrivilegeCheck listener) {
        IPrivilegeCheckListeners.add(listener);
    }

    /**
     * Carries no payload: it only signals each registered IPrivilegeCheck, so any data a listener
     * needs has to come from somewhere other than this call.
     */
    public static void onPrivilegeCheck() {
        for (IPrivilegeCheck listener : IPrivilegeCheckListeners) {
            listener.onPrivilegeCheck();
        }
    }


    /**
     * Bluetooth commands are dispatched before the add and remove methods are declared, but the
     * order of declaration has no effect; only registration order at run time matters.
     */
    public static void doBluetoothReceived(BaseBluetoothCommand command){
        for(IBluetoothListener item :
                bluetoothListeners){
            item.bluetoothReceived(command);
        }
    }

    public static void addBluetoothListener(IBluetoothListener listener) {
        bluetoothListeners.add(listener);
    }

    public static void removeBluetoothListener(IBluetoothListener listener) {
        try {
            bluetoothListeners.remove(listener);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Each delay-time listener receives the same BaseDelayTimeCommand instance.
     */
    public static void doDelayTimeReceived(BaseDelayTimeCommand command){
        for(IDelayTimeListener item :
                delayTimeListeners){
            item.delayTimeReceived(command);
        }
    }

    public static void addDelayTimeListener(IDelayTimeListener listener) {
        delayTimeListeners.add(listener);
    }

    public static void removeDelayTimeListener(IDelayTimeListener listener) {
        try {
            delayTimeListeners.remove(listener);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Reaches only listeners added through addDeviceAuthorizeAdminListener, calling
     * handleDeviceAuthorizeAdmin.
     */
    public static void doDeviceAuthorizeAdminReceived(BaseDeviceAuthorizeAdmin authorizeAdmin){
        for(IDeviceAuthorizeAdminListener item :
                deviceAuthorizeAdminListeners){
            item.handleDeviceAuthorizeAdmin(authorizeAdmin);
        }
    }

    public static void addDeviceAuthorizeAdminListener(IDeviceAuthorizeAdminListener listener) {
        deviceAuthorizeAdminListeners.add(listener);
    }

    public static void removeDeviceAuthorizeAdminListener(IDeviceAuthorizeAdminListener listener) {
        try {
            deviceAuthorizeAdminListeners.remove(listener);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Each log-camera listener receives the command through handleLogCamera.
     */
    public static void doLogCameraReceived(BaseLogCameraCommand baseLogCameraCommand){
        for(ILogCameraListener item :
                logCameraListeners){
            item.handleLogCamera(baseLogCameraCommand);
        }
    }

    public static void addLogCameraListener(ILogCameraListener listener) {
        logCameraListeners.add(listener);
    }

    public static void removeLogCameraListener(ILogCameraListener listener) {
        try {
            logCameraListeners.remove(listener);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * The car event methods from here on follow the same add, remove and dispatch pattern, using
     * listener types from the smartcar package.
     */
    public static void doCarLoginReceived(BaseCarAppLogin baseCarAppLogin){
        for(ICarLoginListener item :
                carLoginListeners){
            item.carLoginReceived(baseCarAppLogin);
        }
    }

    public static void addCarLoginListener(ICarLoginListener listener) {
        carLoginListeners.add(listener);
    }

    public static void removeCarLoginListener(ICarLoginListener listener) {
        try {
            carLoginListeners.remove(listener);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public static void doCarEditReceived(BaseCarEdit baseCarEdit){
        for(ICarEditListener item :
                carEditListeners){
            item.carEditReceived(baseCarEdit);
        }
    }

    public static void addCarEditListener(ICarEditListener listener) {
        carEditListeners.add(listener);
    }

    public static void removeCarEditListener(ICarEditListener listener) {
        try {
            carEditListeners.remove(listener);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Location uploads go to the set filled by addCarLocationListener.
     */
    public static void doCarLocationReceived(CarUploadLocation carUploadLocation){
        for(ICarUploadLocationListener item :
                carLocationListeners){
            item.carUploadLocationReceived(carUploadLocation);
        }
    }

    public static void addCarLocationListener(ICarUploadLocationListener listener) {
        carLocationListeners.add(listener);
    }

    public static void removeCarLocationListener(ICarUploadLocationListener listener) {
        try {
            carLocationListeners.remove(listener);
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * Notices and alarm notices have separate sets, so a listener for one does not receive the
     * other.
     */
    public static void doCarNoticeReceived(CarNotice carNotice){
        for(ICarNoticeListener item :
                carNoticeListeners){
            item.carNoticeReceived(carNotice);
        }
    }

    public static void addCarNoticeListener(ICarNoticeListener carNoticeEditListener) {
        carNoticeListeners.add(carNoticeEditListener);
    }

    public static void removeCarNoticeListener(ICarNoticeListener carNoticeEditListener) {
        try {
            carNoticeListeners.remove(carNoticeEditListener);
        }catch (Exception e){
            e.printStackTrace();
        }
    }



    public static void doCarAlarmNoticeReceived(CarAlarmNotice carAlarmNotice){
        for(ICarAlarmNoticeListener item :
                carAlarmNoticeListeners){
            item.carAlarmNoticeReceived(carAlarmNotice);
        }
    }

    public static void addCarAlarmNoticeListener(ICarAlarmNoticeListener carAlarmNoticeListener) {
        carAlarmNoticeListeners.add(carAlarmNoticeListener);
    }

    public static void removeCarAlarmNoticeListener(ICarAlarmNoticeListener carAlarmNoticeListener) {
        try {
            carAlarmNoticeListeners.remove(carAlarmNoticeListener);
        }catch (Exception e){
            e.printStackTrace();
        }
    }



    /**
     * Empties every registry in this class, so each later dispatch reaches no one until listeners
     * register again. All the clear calls share one try block: if one of them threw, the sets
     * after it would stay uncleared and the exception would only be printed.
     */
    public static void clearAllListener(){
        try {
            msgListeners.clear();
            cmdListeners.clear();
            acctListeners.clear();
            sceneCmdListeners.clear();
            spaceListeners.clear();
            adminListeners.clear();
            homeOrgUnitListeners.clear();
            homeAdminPurviewListeners.clear();
            homeManageListeners.clear();
            operaListeners.clear();
            batteryListeners.clear();
            keyListeners.clear();
            gatewayListeners.clear();
            iTmperatureListeners.clear();
            IWorkTimeListener.clear();
            IBaseDeviceEditListener.clear();
            IPrivilegeCheckListeners.clear();
            bluetoothListeners.clear();
            delayTimeListeners.clear();
            deviceAuthorizeAdminListeners.clear();
            logCameraListeners.clear();
            keysOpHardwareResultListeners.clear();
            carLoginListeners.clear();
            carEditListeners.clear();
            carLocationListeners.clear();
            carNoticeListeners.clear();
            carAlarmNoticeListeners.clear();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

}
