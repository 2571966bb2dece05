/*
 * Receives push messages and connection events from the CIM client and routes them to the app.
 * Each incoming text message is first classified by dispatchMessage, which tests it for marker
 * substrings in a fixed order, parses it with fastjson into the matching Base* object and hands it
 * to a MessageHelper handler. Only after that is the raw text forwarded to every listener
 * registered in CIMListenerManager. Login and device command messages also update device state
 * held in the app-wide MinaHelper, but only when their home id matches the helper's. The
 * connection and network callbacks fan out to the same listeners.
 */
package com.privovel.wsn.smarthome.receiver;

import android.net.NetworkInfo;

import com.alibaba.fastjson.JSON;
import com.galvanix.cim.client.android.CIMEnventListenerReceiver;
import com.galvanix.cim.client.android.CIMListenerManager;
import com.privovel.app.util.LogerUtil;
import com.privovel.app.util.TabNoticeUtil;
import com.privovel.wsn.smarthome.app.OpDeviceEnum;
import com.privovel.wsn.smarthome.app.SmartHomeApp;
import com.privovel.wsn.smarthome.helper.MinaHelper;
import com.privovel.wsn.smarthome.listener.MessageHelper;
import com.privovel.wsn.smarthome.obj.BaseAcctAdmin;
import com.privovel.wsn.smarthome.obj.BaseAlarmCommand;
import com.privovel.wsn.smarthome.obj.BaseAppLogin;
import com.privovel.wsn.smarthome.obj.BaseBatteryCommand;
import com.privovel.wsn.smarthome.obj.BaseBluetoothCommand;
import com.privovel.wsn.smarthome.obj.BaseCommand;
import com.privovel.wsn.smarthome.obj.BaseDelayTimeCommand;
import com.privovel.wsn.smarthome.obj.BaseDepartmentEdit;
import com.privovel.wsn.smarthome.obj.BaseDeviceAuthorizeAdmin;
import com.privovel.wsn.smarthome.obj.BaseDeviceEdit;
import com.privovel.wsn.smarthome.obj.BaseDeviceWorktime;
import com.privovel.wsn.smarthome.obj.BaseGatewayEdit;
import com.privovel.wsn.smarthome.obj.BaseHomeAdminPurview;
import com.privovel.wsn.smarthome.obj.BaseHomeOrgUnitAdmin;
import com.privovel.wsn.smarthome.obj.BaseListBattery;
import com.privovel.wsn.smarthome.obj.BaseListDepartment;
import com.privovel.wsn.smarthome.obj.BaseListGateway;
import com.privovel.wsn.smarthome.obj.BaseListRCKey;
import com.privovel.wsn.smarthome.obj.BaseListScene;
import com.privovel.wsn.smarthome.obj.BaseLogCameraCommand;
import com.privovel.wsn.smarthome.obj.BaseOpResult;
import com.privovel.wsn.smarthome.obj.BaseRCCommand;
import com.privovel.wsn.smarthome.obj.BaseRCEdit;
import com.privovel.wsn.smarthome.obj.BaseRCKeysOpHardwareResult;
import com.privovel.wsn.smarthome.obj.BaseSceneCommand;
import com.privovel.wsn.smarthome.obj.BaseSceneEdit;
import com.privovel.wsn.smarthome.obj.BaseTemperatureResult;
import com.privovel.wsn.smarthome.obj.HomeManage;
import com.privovel.wsn.smarthome.obj.StateObj;

import java.util.Map;

public final class CustomCIMMessageReceiver extends CIMEnventListenerReceiver {

	@Override
	public void onMessageReceived(String msg) {
		// Dispatch runs before the listeners are called. Because dispatchMessage catches its own
		// exceptions, a malformed message still reaches the listeners.
		dispatchMessage(msg);
		// An exception from one listener ends the loop, so listeners later in the list miss this
		// message, but the exception is not rethrown to the caller.
		try {
			// The listener list is fetched again, and its size re-read, on every pass rather than
			// being cached before the loop.
			for (int i = 0; i < CIMListenerManager.getCIMListeners().size(); i++) {
				CIMListenerManager.getCIMListeners().get(i)
						.onMessageReceived(msg);
			}
		} catch (Exception ee) {
			ee.printStackTrace();
		}
	}

	@Override
	public void onMessageSentFailed(String msg) {
		// Unlike onMessageReceived, this loop has no catch, so an exception from a listener
		// propagates to the caller and the remaining listeners are skipped.
		for (int i = 0; i < CIMListenerManager.getCIMListeners().size(); i++) {
			CIMListenerManager.getCIMListeners().get(i)
					.onMessageSentFailed(msg);
		}
	}

	/**
	 * 消息处理器
	 */
	private void dispatchMessage(String commandStr) {
		// Branches are tested top to bottom with plain substring matches on the raw JSON text, and
		// the first match wins. A message carrying several markers is handled only by the earliest
		// branch, so a new type must be placed where no earlier marker already captures it.
		try {
			// Fetched once per message; only the acctCode and cmdCode branches use it, to filter
			// by home id and to update devices.
			MinaHelper helper = SmartHomeApp.getIntanceHelper();
			if (commandStr.contains("acctCode")) {
				BaseAppLogin baseAppLogin = JSON.parseObject(commandStr,
						BaseAppLogin.class);
				// A null parse result or a login for another home skips both steps and only prints
				// a line. Otherwise the helper's devices are set from the login before the login
				// is passed on.
				if(baseAppLogin!=null&&baseAppLogin.getHomeId()==helper.getHomeId()){
					helper.setDevices(baseAppLogin);
					MessageHelper.doAcctLogin(baseAppLogin);	
				}else{
					System.out.println("==================acctCode:不同个HomeID=================================");
				}
				
			} else if (commandStr.contains("editHomeCode")) {
				HomeManage homeManage = JSON.parseObject(commandStr,
						HomeManage.class);
				MessageHelper.doHomeManegeCmd(homeManage);
			} 
			
			else if (commandStr.contains("cmdCode")) {
				BaseCommand baseCmd = JSON.parseObject(commandStr,
						BaseCommand.class);

				// Same home id filter as the login branch: commands for another home change no
				// device state and reach no handler.
				if(baseCmd!=null&&baseCmd.getHomeId()==helper.getHomeId()){
					
					Map<String, StateObj> mapCmd = baseCmd.getCmdMap();
					// Each key is a device id in text form, so key "12" updates device 12 and then
					// notifies handlers with the same state. A non-numeric key throws
					// NumberFormatException into the outer catch, leaving earlier entries applied
					// and later ones skipped. A null map throws there as well.
					for (String key : mapCmd.keySet()) {
						helper.updateDevice(Integer.parseInt(key),
								mapCmd.get(key));
						MessageHelper.doCmdReceived(key, mapCmd.get(key));
					}
				}else{
					System.out.println("==================cmdCode: 不同个HomeID=================================");
				}
				
			} 
			else if (commandStr.contains("bluetoothCode")) {
				BaseBluetoothCommand obj = JSON.parseObject(commandStr, BaseBluetoothCommand.class);
				MessageHelper.doBluetoothReceived(obj);
			} 
			
			
			else if (commandStr.contains("delayTimeCode")) {
				BaseDelayTimeCommand obj = JSON.parseObject(commandStr, BaseDelayTimeCommand.class);
				MessageHelper.doDelayTimeReceived(obj);
			} 
			else if (commandStr.contains("alarmCodeType")) {
				// The alarm content is shown as a local notification instead of going through
				// MessageHelper.
				BaseAlarmCommand obj = JSON.parseObject(commandStr, BaseAlarmCommand.class);  
				TabNoticeUtil.sendNoticeSmartHomeCommon(context,"家居电量报警通知", obj.getContent()); 
			} 
			
			else if (commandStr.contains("sceneCmd")) {
				BaseSceneCommand baseSceneCommand = JSON.parseObject(
						commandStr, BaseSceneCommand.class);
				// Scene commands, scene lists and scene edits all go to the same handler, each
				// with its own parsed type.
				MessageHelper.doSceneCmdOrEdit(baseSceneCommand);
			} else if (commandStr.contains("listScene")) {
				BaseListScene baseListScene = JSON.parseObject(commandStr,
						BaseListScene.class);
				MessageHelper.doSceneCmdOrEdit(baseListScene);
			} else if (commandStr.contains("editScene")) {
				BaseSceneEdit baseListScene = JSON.parseObject(commandStr,
						BaseSceneEdit.class);
				MessageHelper.doSceneCmdOrEdit(baseListScene);
			} else if (commandStr.contains("opCode")
					&& commandStr.contains("note")) {
				// Both substrings must appear, so an opCode message without note falls through to
				// the later branches.
				BaseOpResult baseCmdOp = JSON.parseObject(commandStr,
						BaseOpResult.class);
				MessageHelper.doOpCodeMessageReceived(baseCmdOp);
			} else if (commandStr.contains("listDepartment")) {
				BaseListDepartment baseListDepartment = JSON.parseObject(
						commandStr, BaseListDepartment.class);
				// Department lists and department edits share doSpaceCmd.
				MessageHelper.doSpaceCmd(baseListDepartment);
			} else if (commandStr.contains("editDepartment")) {
				BaseDepartmentEdit baseDepartmentEdit = JSON.parseObject(
						commandStr, BaseDepartmentEdit.class);
				MessageHelper.doSpaceCmd(baseDepartmentEdit);
			} else if (commandStr.contains("adminCode")) {
				BaseAcctAdmin baseAcctAdmin = JSON.parseObject(commandStr,
						BaseAcctAdmin.class);
				MessageHelper.doAdminCmd(baseAcctAdmin);
			} else if (commandStr.contains("homeOrgUnitCode")) {
				BaseHomeOrgUnitAdmin baseHomeOrgUnitAdmin = JSON.parseObject(
						commandStr, BaseHomeOrgUnitAdmin.class);
				MessageHelper.doHomeOrgUnitCmd(baseHomeOrgUnitAdmin);

			} else if (commandStr.contains("homeAdminPurviewCode")) {
				BaseHomeAdminPurview baseHomeAdminPurview = JSON.parseObject(
						commandStr, BaseHomeAdminPurview.class);
				MessageHelper.doHomeAdminPurviewCmd(baseHomeAdminPurview);

			} else if (commandStr.contains("deviceAuthorizeCode")) {
				BaseDeviceAuthorizeAdmin baseDeviceAuthorizeAdmin = JSON
						.parseObject(commandStr, BaseDeviceAuthorizeAdmin.class);
				MessageHelper
						.doDeviceAuthorizeAdminReceived(baseDeviceAuthorizeAdmin);
			} 
			
			
	
			else if (commandStr.contains("editRC")) {
				BaseRCEdit obj = JSON.parseObject(commandStr, BaseRCEdit.class);
				MessageHelper.doReply(obj);
			} 
			
			
			else if (commandStr.contains("listBattery")) {
				BaseListBattery baseListBattery = JSON.parseObject(commandStr, BaseListBattery.class);
				MessageHelper.doBatteryMsg(baseListBattery);
			} 
			else if (commandStr.contains(OpDeviceEnum.OP_DEVICE_GET_BATTERY.name())) {
				BaseBatteryCommand baseBatteryCommand = JSON.parseObject(commandStr, BaseBatteryCommand.class);
				MessageHelper.doBatteryMsg(baseBatteryCommand);
			} 
			else if (commandStr.contains("listRCKey")) {
				BaseListRCKey listKey = JSON.parseObject(commandStr,
						BaseListRCKey.class);
				// RC key lists and, further down, rcCode commands share doRCMsg.
				MessageHelper.doRCMsg(listKey);
			}
			else if (commandStr.contains("rcKeysOp")) {
				BaseRCKeysOpHardwareResult baseQryRCKeyMatch = JSON
						.parseObject(commandStr,
								BaseRCKeysOpHardwareResult.class);
				// rcKeysOp is tested before rcCode, so a key operation result that also mentions
				// rcCode is handled here.
				MessageHelper.rcKeysOpHardwareResultHandle(baseQryRCKeyMatch);
			} 
			
			
			else if (commandStr.contains("listGateway")) {
				BaseListGateway listKey = JSON.parseObject(commandStr,
						BaseListGateway.class);
				// Gateway lists and gateway edits share doListGateway.
				MessageHelper.doListGateway(listKey);
			}
			else if (commandStr.contains("editGateway")) {
				BaseGatewayEdit baseGatewayEdit = JSON.parseObject(commandStr,
						BaseGatewayEdit.class);
				MessageHelper.doListGateway(baseGatewayEdit);
			} 
			
			else if (commandStr.contains("rcCode")) {
				BaseRCCommand rcCommand = JSON.parseObject(commandStr,
						BaseRCCommand.class);
				MessageHelper.doRCMsg(rcCommand); 
			}
			else if (commandStr.contains("temperatureCode")) {
				BaseTemperatureResult baseTemperatureResult = JSON.parseObject(commandStr,
						BaseTemperatureResult.class);
				MessageHelper.doITListener(baseTemperatureResult); 
				
			}
			else if(commandStr.contains("worktimeCfgCode")){
				BaseDeviceWorktime baseDeviceWorktime = JSON.parseObject(
						commandStr, BaseDeviceWorktime.class);
				MessageHelper.doIWorkTimeListener(baseDeviceWorktime);
			}
			else if(commandStr.contains("editDevice")){
				BaseDeviceEdit baseDeviceEdit = JSON.parseObject(
						commandStr, BaseDeviceEdit.class);
				MessageHelper.doBaseDEListenerListener(baseDeviceEdit);
			}
			else if(commandStr.contains("logCameraDevice")){
				BaseLogCameraCommand obj = JSON.parseObject(commandStr, BaseLogCameraCommand.class);
				MessageHelper.doLogCameraReceived(obj);
			}
			else {
				// Unmatched messages are only printed here. onMessageReceived still forwards them
				// to the listeners.
				System.out.println("未处理命令： " + commandStr);
			}
		} catch (Exception e) {
			if (e != null) {
				// A parse or handler failure in any branch ends here. The raw command text is
				// logged together with the exception, and nothing is rethrown.
				LogerUtil.post(
						e,
						new StringBuilder()
								.append("【家居普通异常错误:命令解析错误】commandStr:")
								.append(commandStr).toString() + "");
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onNetworkChanged(NetworkInfo info) {
		// Network changes are only forwarded. As with the other connection callbacks, no catch
		// protects the loop.
		for (int i = 0; i < CIMListenerManager.getCIMListeners().size(); i++) {
			CIMListenerManager.getCIMListeners().get(i)
					.onNetworkChanged(info);
		}
	}

	 
	@Override
	public void onConnectionSucceed() {
		for (int i = 0; i < CIMListenerManager.getCIMListeners().size(); i++) {
			CIMListenerManager.getCIMListeners().get(i).onConnectionSucceed();
		}
	}

	@Override
	public void onConnectionFailed(Exception e) {
		// The base class handles the failure first, and only then are the listeners told, in list
		// order.
		super.onConnectionFailed(e);
		for (int i = 0; i < CIMListenerManager.getCIMListeners().size(); i++) {
			CIMListenerManager.getCIMListeners().get(i).onConnectionFailed(e);
		}
	}

	@Override
	public void onConnectionStatus(boolean isConnected) {
		for (int i = 0; i < CIMListenerManager.getCIMListeners().size(); i++) {
			CIMListenerManager.getCIMListeners().get(i).onConnectionStatus(isConnected);
		}
		
	}

	@Override
	public void onConnectionClosed() {
		for (int i = 0; i < CIMListenerManager.getCIMListeners().size(); i++) {
			CIMListenerManager.getCIMListeners().get(i).onConnectionClosed();
		}
	}
 

}
