/*
 * Receives connection and message broadcasts, maps each intent action to the matching
 * OnCIMMessageListener method, and forwards that call to every listener from
 * CarListenerManager.getCIMListeners(). Incoming message text is also parsed as JSON with fastjson
 * before it is forwarded. Text holding a carCmdType key becomes a command routed to a
 * MessageHelper handler by its type, and text holding carNoticeType becomes a CarNotice. Send
 * failures reach listeners as onMessageSentFailed, while send-success and uncaught-exception
 * broadcasts are accepted and do nothing.
 */
package com.privovel.car.im;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.alibaba.fastjson.JSON;
import com.galvanix.cim.client.android.OnCIMMessageListener;
import com.privovel.app.util.LogerUtil;
import com.privovel.app.util.TabNoticeUtil;
import com.privovel.smartcar.enums.CarCmdEnum;
import com.privovel.smartcar.obj.BaseCarAppLogin;
import com.privovel.smartcar.obj.BaseCarEdit;
import com.privovel.smartcar.obj.BaseCmdObj;
import com.privovel.smartcar.obj.CarAlarmNotice;
import com.privovel.smartcar.obj.CarNotice;
import com.privovel.smartcar.obj.CarUploadLocation;
import com.privovel.wsn.smarthome.listener.MessageHelper;
import com.privovel.wsn.smarthome.util.StringUtils;

public final class CarMessageReceiver extends BroadcastReceiver implements OnCIMMessageListener {

	/**
	 * Holds the context of the latest broadcast; dispatchMessage passes it to TabNoticeUtil when
	 * an alarm arrives.
	 */
	public Context context;

	@Override
	public void onReceive(Context ctx, Intent intent) {
		this.context = ctx;
		// Each branch compares the action with a CarConnectorManager constant and reads the extras
		// that action carries: "exception" as a Serializable, "message" as a string, or a
		// connection-status boolean. Actions not listed have no effect.
		String action = intent.getAction();
		if (action.equals(CarConnectorManager.ACTION_NETWORK_CHANGED)) {
			// The active network is read when the broadcast arrives and may be null when no
			// network is up; it is passed on unchanged.
			ConnectivityManager conectMgr = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo netInfo = conectMgr.getActiveNetworkInfo();
			onNetworkChanged(netInfo);
		} else if (action.equals(CarConnectorManager.ACTION_CONNECTION_CLOSED)) {
			onConnectionClosed();
		} else if (action.equals(CarConnectorManager.ACTION_CONNECTION_FAILED)) {
			onConnectionFailed((Exception) intent.getSerializableExtra("exception"));
		} else if (action.equals(CarConnectorManager.ACTION_CONNECTION_SUCCESS)) {
			onConnectionSucceed();
		} else if (action.equals(CarConnectorManager.ACTION_MESSAGE_RECEIVED)) {
			onMessageReceived(intent.getStringExtra("message"));
		} else if (action.equals(CarConnectorManager.ACTION_SENT_FAILED)) {
			onSentFailed((Exception) intent.getSerializableExtra("exception"), intent.getStringExtra("message"));
		} else if (action.equals(CarConnectorManager.ACTION_SENT_SUCCESS)) {
			onSentSucceed(intent.getStringExtra("message"));
		} else if (action.equals(CarConnectorManager.ACTION_UNCAUGHT_EXCEPTION)) {
			onUncaughtException((Exception) intent.getSerializableExtra("exception"));
		}  else if (action.equals(CarConnectorManager.ACTION_CONNECTION_STATUS)) {
			// The status extra is keyed by CarPushManager.KEY_CIM_CONNECTION_STATUS; a missing
			// extra reads as disconnected.
			onConnectionStatus(intent.getBooleanExtra(CarPushManager.KEY_CIM_CONNECTION_STATUS,false));
		}
	}

	/**
	 *
	 * @param message  消息体
	 */
	private void dispatchMessage(String message){
		// The routing key is found by a plain substring test before any parsing, so text that
		// mentions carCmdType anywhere, even inside a value, is treated as a command, and
		// carCmdType is checked before carNoticeType. Parse and handler exceptions are caught
		// below, so a bad message does not stop the listener forwarding in onMessageReceived.
		try {
			if(message.contains("carCmdType")){
				// 命令体
				BaseCmdObj cmd = JSON.parseObject(message, BaseCmdObj.class);
				// The text is parsed twice: first into BaseCmdObj only to read the command type,
				// then again into the concrete class for that type. A missing or empty type drops
				// the message silently, and so does a type matching no branch.
				if(cmd != null && !StringUtils.isEmpty(cmd.getCarCmdType())){
					String cmdType = cmd.getCarCmdType();
					if(cmdType.equals(CarCmdEnum.CAR_LOGIN.getCmdType())) {
						BaseCarAppLogin obj = JSON.parseObject(message, BaseCarAppLogin.class);
						MessageHelper.doCarLoginReceived(obj);
					}else if(
							cmdType.equals(CarCmdEnum.CAR_DEVICE_SWITCHES_SWITCH.getCmdType()) ||
							cmdType.equals(CarCmdEnum.CAR_DEVICE_ENABLE_SHAKE_ALARM.getCmdType()) ||
							cmdType.equals(CarCmdEnum.CAR_DEVICE_ENABLE_FENCE_ALARM.getCmdType()) ||
							cmdType.equals(CarCmdEnum.CAR_DEVICE_ENABLE_BATTERY_DEMOLISHED_ALARM.getCmdType()) ||
							cmdType.equals(CarCmdEnum.CAR_ALARM_DISTANCE_SET.getCmdType()) ||
							cmdType.equals(CarCmdEnum.CAR_DEVICE_RESTART.getCmdType()) ||
							cmdType.equals(CarCmdEnum.CAR_DEVICE_RESET.getCmdType()) ||
							cmdType.equals(CarCmdEnum.CAR_CHECK_FIRMWARE_UPDATE.getCmdType()) ||
							cmdType.equals(CarCmdEnum.CAR_DEVICE_STATUS_INFO_READ.getCmdType()) ||
							cmdType.equals(CarCmdEnum.CAR_DEVICE_DELETE.getCmdType())
					){
							// These ten device-edit command types share one payload class,
							// BaseCarEdit, and one handler.
							BaseCarEdit obj = JSON.parseObject(message, BaseCarEdit.class);
							MessageHelper.doCarEditReceived(obj);
					} else if(cmdType.equals(CarCmdEnum.CAR_UPLOAD_POSITION.getCmdType())) {
						CarUploadLocation obj = JSON.parseObject(message, CarUploadLocation.class);
						MessageHelper.doCarLocationReceived(obj);
					} else if(cmdType.equals(CarCmdEnum.CAR_ALARM_INFO.getCmdType())) {
						// An alarm both posts a visible notice with a fixed title and goes to
						// MessageHelper; the notice is posted first, so if posting throws, the
						// helper is not called.
						CarAlarmNotice obj = JSON.parseObject(message, CarAlarmNotice.class);
						//报警信息
						TabNoticeUtil.sendCarAlarmNotice(context,"电动车报警通知",obj);
						MessageHelper.doCarAlarmNoticeReceived(obj);
					}
				}
			}else if(message.contains("carNoticeType")){
				//通知
				CarNotice carNotice = JSON.parseObject(message, CarNotice.class);
				// A notice without a type is dropped.
				if (carNotice != null && !StringUtils.isEmpty(carNotice.getCarNoticeType())){
					MessageHelper.doCarNoticeReceived(carNotice);
				}
			}else{
				// Text matching neither key is only printed to standard output.
				System.out.println("未处理命令： " + message);
			}
		} catch (Exception e) {
			if(e != null) {
				// The raw failing text is attached to the report sent through LogerUtil so the bad
				// command can be inspected.
				String rollbackMessage ="【电动车普通异常错误:命令解析错误】commandStr:"+message;
				LogerUtil.post(e, rollbackMessage+"");
				e.printStackTrace();
			}
		}
	}

	private void onSentSucceed(String message) {

	}

	/**
	 * The exception is dropped here; listeners receive only the message text.
	 */
	private void onSentFailed(Exception exception, String message) {
		onMessageSentFailed(message);
	}

	private void onUncaughtException(Throwable exception) {

	}

	@Override
	public void onMessageReceived(String message) {
		// Dispatch runs before listeners are told, so MessageHelper handlers see each message
		// first. An exception from any listener ends the loop, so later listeners miss that
		// message; it is printed and swallowed here.
		dispatchMessage(message);
		try {
			for (int i = 0; i < CarListenerManager.getCIMListeners().size(); i++) {
				CarListenerManager.getCIMListeners().get(i).onMessageReceived(message);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onMessageSentFailed(String message) {
		// Same fan-out as the callbacks below: listeners are called in list order, and
		// getCIMListeners() is read again for the size check and for each element.
		for (int i = 0; i < CarListenerManager.getCIMListeners().size(); i++) {
			CarListenerManager.getCIMListeners().get(i).onMessageSentFailed(message);
		}
	}

	@Override
	public void onNetworkChanged(NetworkInfo netInfo) {
		for (int i = 0; i < CarListenerManager.getCIMListeners().size(); i++) {
			CarListenerManager.getCIMListeners().get(i).onNetworkChanged(netInfo);
		}
	}

	@Override
	public void onConnectionSucceed() {
		for (int i = 0; i < CarListenerManager.getCIMListeners().size(); i++) {
			CarListenerManager.getCIMListeners().get(i).onConnectionSucceed();
		}
	}

	@Override
	public void onConnectionFailed(Exception exception) {
		for (int i = 0; i < CarListenerManager.getCIMListeners().size(); i++) {
			CarListenerManager.getCIMListeners().get(i).onConnectionFailed(exception);
		}
	}
	
	@Override
	public void onConnectionStatus(boolean isConnected) {
		for (int i = 0; i < CarListenerManager.getCIMListeners().size(); i++) {
			CarListenerManager.getCIMListeners().get(i).onConnectionStatus(isConnected);
		}
	}
	

	@Override
	public void onConnectionClosed() {
		for (int i = 0; i < CarListenerManager.getCIMListeners().size(); i++) {
			CarListenerManager.getCIMListeners().get(i).onConnectionClosed();
		}
	}

}
