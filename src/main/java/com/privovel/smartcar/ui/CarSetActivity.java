/*
 * Settings screen for one vehicle tracker, received as the "userCarDeviceObj" intent extra. It
 * shows the tracker's status and switch states and turns each tap into one of two things: an HTTP
 * rename request, or a BaseCarEdit command sent through SmartHomeApp's helper. Command replies
 * come back through carEditReceived, which is registered with MessageHelper in onCreate and
 * removed in onDestroy. Each reply is posted to the handler, which hides the loading dialog,
 * writes confirmed values into userCarDeviceObj and repaints the matching view. Every action reads
 * the device's IMEI and creator from that shared object, and toggles only change on screen once a
 * reply confirms them.
 */
package com.privovel.smartcar.ui;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.duowan.mobile.netroid.listener.CustomListener;
import com.duowan.mobile.netroid.request.request.CustomStringRequest;
import com.privovel.app.R;
import com.privovel.app.util.AccountUtil;
import com.privovel.app.util.SignKeyHelp;
import com.privovel.app.view.dialog.DialogView;
import com.privovel.smartcar.enums.CarCmdEnum;
import com.privovel.smartcar.listener.ICarEditListener;
import com.privovel.smartcar.obj.BaseCarEdit;
import com.privovel.smartcar.obj.CarStatusInfo;
import com.privovel.smartcar.obj.UserCarDeviceObj;
import com.privovel.wsn.smarthome.app.SmartHomeApp;
import com.privovel.wsn.smarthome.bean.BaseBean;
import com.privovel.wsn.smarthome.dialog.ModifyItemNoteDialog;
import com.privovel.wsn.smarthome.dialog.PromptMessageDialog;
import com.privovel.wsn.smarthome.listener.MessageHelper;
import com.privovel.wsn.smarthome.net.http.SmartHomeConstant;
import com.privovel.wsn.smarthome.ui.HttpBaseActivity;
import com.privovel.wsn.smarthome.util.StringUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class CarSetActivity extends HttpBaseActivity implements View.OnClickListener, ICarEditListener{
	/**
	 * The what value carEditReceived puts on each message, and the only case the handler acts on.
	 */
	public static final int BASE_CAR_DEVICE_EEDIT = 1000;//车辆编辑结果的消息ID
	/**
	 * Set as the rename request's tag and given to its listener, so that request can be told apart
	 * in requestQueue.
	 */
	protected static final String REQUESTS_CAR_DEVICE_RENAME_CAR_TAG = "RequestCarDeviceRename";
	
	/**
	 * The screen's local copy of the device state, assigned only when the intent extra is valid.
	 * Every command builder reads from it, and confirmed replies write back into it.
	 */
	private UserCarDeviceObj userCarDeviceObj;
	private Button btDeviceUuid;
	private Button btDeviceName;
	private Button btCarPower;
	private Button btDeviceBatteryStatus;
	
	private ImageView deviceSwitchesSwitch;//电动车电源
	private ImageView deviceEnableShakeAlarm;//预设震动报警开关
	private ImageView deviceEnableFenceAlarm;//预设电子围栏报警开关
	private ImageView deviceEnableBatteryDemolishedAlarm;//预设电动车电池拆除报警开关
	private Button btDeviceBatteryPower;
	private Button btDeviceBatteryVoltager;
	/**
	 * Shows the alarm distance in metres, filled by initData and updated again after a confirmed
	 * CAR_ALARM_DISTANCE_SET reply.
	 */
	private TextView alarmDistanceView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_car_set);
		Intent intent = getIntent();
		Serializable mSerializable = intent.getSerializableExtra("userCarDeviceObj");
		// A missing extra or one of another type finishes the screen at once. Then no view is
		// bound and no listener is registered, though onDestroy still calls removeCarEditListener.
		if (mSerializable == null || !(mSerializable instanceof UserCarDeviceObj)) {
			finish();
		} else {
			this.userCarDeviceObj = (UserCarDeviceObj) mSerializable;
			TextView title = (TextView) findViewById(R.id.title_set);
			btDeviceUuid = (Button) findViewById(R.id.bt_device_uuid);
			btDeviceName = (Button) findViewById(R.id.bt_device_name);
			deviceSwitchesSwitch = (ImageView) findViewById(R.id.iv_device_switches_switch);
			deviceEnableShakeAlarm = (ImageView) findViewById(R.id.iv_device_enable_shake_alarm);
			deviceEnableFenceAlarm = (ImageView) findViewById(R.id.iv_device_enable_fence_alarm);
			deviceEnableBatteryDemolishedAlarm = (ImageView) findViewById(R.id.iv_device_enable_battery_demolished_alarm);
			alarmDistanceView = (TextView) findViewById(R.id.tv_alarm_distance);
			btCarPower = (Button) findViewById(R.id.bt_car_power);
			btDeviceBatteryStatus = (Button) findViewById(R.id.bt_device_battery_status);
			btDeviceBatteryPower = (Button) findViewById(R.id.bt_device_battery_power);
			btDeviceBatteryVoltager = (Button) findViewById(R.id.bt_device_battery_voltage);
			
			title.setText("【" + userCarDeviceObj.getCarName() + "】设置");
			// Must come after every findViewById above, because initData writes into all of these
			// fields.
			initData();
			
			findViewById(R.id.title_back).setOnClickListener(this);
			findViewById(R.id.bt_device_restart).setOnClickListener(this);
			findViewById(R.id.ly_alarm_distance).setOnClickListener(this);
			findViewById(R.id.bt_device_check_firmware_update).setOnClickListener(this);
			btDeviceName.setOnClickListener(this);
			findViewById(R.id.bt_device_reset).setOnClickListener(this);
			deviceSwitchesSwitch.setOnClickListener(this);
			deviceEnableShakeAlarm.setOnClickListener(this);
			deviceEnableFenceAlarm.setOnClickListener(this);
			deviceEnableBatteryDemolishedAlarm.setOnClickListener(this);
			findViewById(R.id.bt_device_delete).setOnClickListener(this);
			findViewById(R.id.bt_device_account_manage).setOnClickListener(this);
			findViewById(R.id.bt_device_status_refresh).setOnClickListener(this);
			// Registered last, once all views exist, so that a reply to any command sent from this
			// screen reaches carEditReceived.
			MessageHelper.addCarEditListener(this);
		}
	}
	
	/**
	 * 初始化数据
	 */
	private void initData(){
		// Runs at creation and again after a status-refresh reply. Every text and icon is rebuilt
		// from userCarDeviceObj, so it shows whatever that object currently holds.
		btCarPower.setText("电动车电量："+userCarDeviceObj.getPower()+"%");
		// A spare battery status of exactly 1 reads as charging; any other value, including 0,
		// reads as not charging.
		btDeviceBatteryStatus.setText("备用电池状态："+(userCarDeviceObj.getSpareBatteryStatus()==1?"充电中...":"未充电"));
		btDeviceBatteryPower.setText("备用电池电量："+userCarDeviceObj.getSpareBatteryPower()+"%");
		btDeviceBatteryVoltager.setText("备用电池电压："+userCarDeviceObj.getSpareBatteryVoltage()+"mv");
		btDeviceUuid.setText("设备IMEI："+userCarDeviceObj.getCarIeee());
		btDeviceName.setText("设备名称："+userCarDeviceObj.getCarName());
		alarmDistanceView.setText(userCarDeviceObj.getAlarmDistance()+"米");
		// Each icon uses irdevice_on when its flag is true and irdevice_off otherwise; the handler
		// repeats the same choice when a toggle is confirmed.
		deviceSwitchesSwitch.setBackgroundResource(userCarDeviceObj.isSwitchesEnable()?R.drawable.irdevice_on:R.drawable.irdevice_off);
		deviceEnableShakeAlarm.setBackgroundResource(userCarDeviceObj.isShakeEnable()?R.drawable.irdevice_on:R.drawable.irdevice_off);
		deviceEnableFenceAlarm.setBackgroundResource(userCarDeviceObj.isFenceEnable()?R.drawable.irdevice_on:R.drawable.irdevice_off);
		deviceEnableBatteryDemolishedAlarm.setBackgroundResource(userCarDeviceObj.isBatteryRemoveEnable()?R.drawable.irdevice_on:R.drawable.irdevice_off);
	}
	
	/**
	 * 处理命名点击事件
	 */
	private void deviceRenameOnclickHandle(){
		ModifyItemNoteDialog editNameDialog = new ModifyItemNoteDialog(CarSetActivity.this) {
			@Override
			protected void setItemRemark(String carDeviceNewName) {
				// An empty entry gets the "cannot be empty" toast. Otherwise the text is trimmed
				// and checked again. For example, " Car1 " while the current name is "Car1" trims
				// to an equal name, so it gets a toast and no request is sent.
				if(!StringUtils.isEmpty(carDeviceNewName)){
					carDeviceNewName = carDeviceNewName.trim();
					if (carDeviceNewName.length() == 0) {
						getToastor().showSingletonLongToast("名称长度要大于0");
					} else if (carDeviceNewName.equals(userCarDeviceObj.getCarName())) {
						getToastor().showSingletonLongToast("名称一样，无需修改");
					} else {
						saveDeviceRenamePostHandle(carDeviceNewName);
					}
				}else{
					getToastor().showSingletonLongToast("名称不能为空");
				}
			}
		};
		editNameDialog.show();
		editNameDialog.setTitle("设备重命名");
		editNameDialog.setContentHint("输入新的名称");
		// Pre-fills the current name so a small edit does not need a full retype.
		editNameDialog.setContent(userCarDeviceObj.getCarName());
	}
	
	/**
	 * 设备重命名请求入口
	 * @param carDeviceNewName 新的名称
	 */
	private void saveDeviceRenamePostHandle(final String carDeviceNewName) {
		
		// The rename endpoint gets a signature query string built from the logged-in user's SH
		// sign key. The device fields below travel as request parameters.
		String url = SmartHomeConstant.getRenameCarDeviceUrl() + "?" + SignKeyHelp.createSign(null, AccountUtil.getUser().getSignKeySH());
		Map<String, String> params = new HashMap<String, String>();
		params.put("carImei", userCarDeviceObj.getCarIeee());
		params.put("username", AccountUtil.getUser().getNumber());
		params.put("creator", userCarDeviceObj.getCreator());
		params.put("carNewName", carDeviceNewName);

		// Method code 1 is POST in the Volley-style Request.Method constants this library follows.
		CustomStringRequest customStringRequest = new CustomStringRequest(
				1,
				url,
				params,
				new CustomListener<String>(CarSetActivity.this, requestQueue,
						REQUESTS_CAR_DEVICE_RENAME_CAR_TAG, true) {
					@Override
					public void onSuccess(String response) {
						// A null parse result gets a generic retry toast. A true result commits
						// the name, and a false one shows the server's cause, or its note when
						// cause is null.
						BaseBean baseBean =JSON.parseObject(response, BaseBean.class);
						if (baseBean == null) {
							getToastor().showSingletonLongToast("设备重命名失败请重试");
						} else if (baseBean.getResult()) {
							getToastor().showSingletonLongToast("设备重命名成功");
							// The local name changes only after the server confirms it, so the
							// same-name check in the rename dialog always compares against a
							// confirmed name.
							userCarDeviceObj.setCarName(carDeviceNewName);
							btDeviceName.setText("设备名称："+userCarDeviceObj.getCarName());
						} else {
							String errorMsg = (baseBean.getCause() != null ? baseBean.getCause(): baseBean.getNote());
							getToastor().showSingletonLongToast(errorMsg);
						}
					}
				});
		// Tags the request with the same string given to its listener, so requests of this kind
		// can be matched in the queue.
		customStringRequest.setTag(REQUESTS_CAR_DEVICE_RENAME_CAR_TAG);
		requestQueue.add(customStringRequest); 
	}
	
	/**
	 * 设备重启处理
	 */
	private void deviceRestartOnclickHandle(){
		final String carIeee = userCarDeviceObj.getCarIeee();
		// The positive button ("取消") has a null listener and only closes the dialog. The command
		// goes out only from the negative button ("确定").
		PromptMessageDialog messageDialog = new PromptMessageDialog.Builder(this)
				.setTitle("重启").setMessage("确定要重启设备【"+carIeee+"】吗？")
				.setPositiveButton("取消", null)
				.setNegativeButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Every device command is built the same way: a command type, the user's
						// number, the device creator and the IMEI. It is handed to the app helper,
						// and a loading dialog stays up until the handler hides it when the reply
						// arrives.
						BaseCarEdit baseDeviceEdit = new BaseCarEdit();
						baseDeviceEdit.setCarCmdType(CarCmdEnum.CAR_DEVICE_RESTART.getCmdType());
						baseDeviceEdit.setUsername(AccountUtil.getUser().getNumber());
						baseDeviceEdit.setCreator(userCarDeviceObj.getCreator());
						baseDeviceEdit.setCarIeee(userCarDeviceObj.getCarIeee());
						SmartHomeApp.getIntanceHelper().sendCarCmd(baseDeviceEdit);
						DialogView.loadingShow(CarSetActivity.this, "数据提交中,请稍等...");
					}
				}).create();
		messageDialog.show();
	}
	
	private void deviceResetOnclickHandle(){
		final String carIeee = userCarDeviceObj.getCarIeee();
		// Same confirm-then-send flow as restart, but sends CAR_DEVICE_RESET; the handler toasts
		// its reply only when returnType is 1.
		PromptMessageDialog messageDialog = new PromptMessageDialog.Builder(this)
				.setTitle("重启").setMessage("确定要恢复出厂设备【"+carIeee+"】吗？")
				.setPositiveButton("取消", null)
				.setNegativeButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						BaseCarEdit baseDeviceEdit = new BaseCarEdit();
						baseDeviceEdit.setCarCmdType(CarCmdEnum.CAR_DEVICE_RESET.getCmdType());
						baseDeviceEdit.setUsername(AccountUtil.getUser().getNumber());
						baseDeviceEdit.setCreator(userCarDeviceObj.getCreator());
						baseDeviceEdit.setCarIeee(userCarDeviceObj.getCarIeee());
						SmartHomeApp.getIntanceHelper().sendCarCmd(baseDeviceEdit);
						DialogView.loadingShow(CarSetActivity.this, "数据提交中,请稍等...");
					}
				}).create();
		messageDialog.show();
	}
	
	private void deviceStatuseRefreshOnclickHandle(){
		// Sent without confirmation. Its reply carries a CarStatusInfo, which the handler copies
		// into userCarDeviceObj before redrawing the whole screen.
		BaseCarEdit baseDeviceEdit = new BaseCarEdit();
		baseDeviceEdit.setCarCmdType(CarCmdEnum.CAR_DEVICE_STATUS_INFO_READ.getCmdType());
		baseDeviceEdit.setUsername(AccountUtil.getUser().getNumber());
		baseDeviceEdit.setCreator(userCarDeviceObj.getCreator());
		baseDeviceEdit.setCarIeee(userCarDeviceObj.getCarIeee());
		SmartHomeApp.getIntanceHelper().sendCarCmd(baseDeviceEdit);
		DialogView.loadingShow(CarSetActivity.this, "数据提交中,请稍等...");
	}
	
	/**
	 * 设备电动车电源开关处理
	 */
	private void deviceSwitchesSwitchOnclickHandle(){
		BaseCarEdit baseDeviceEdit = new BaseCarEdit();
		baseDeviceEdit.setCarCmdType(CarCmdEnum.CAR_DEVICE_SWITCHES_SWITCH.getCmdType());
		baseDeviceEdit.setUsername(AccountUtil.getUser().getNumber());
		baseDeviceEdit.setCreator(userCarDeviceObj.getCreator());
		baseDeviceEdit.setCarIeee(userCarDeviceObj.getCarIeee());
		// Asks for the opposite of the current local flag, without changing that flag here. For
		// example, with switches enabled (true) this sends false. The icon stays "on" until a
		// reply with returnType 1 carries the new value, so a second tap before then sends false
		// again.
		baseDeviceEdit.setSwitchesSwitch(!userCarDeviceObj.isSwitchesEnable());
		SmartHomeApp.getIntanceHelper().sendCarCmd(baseDeviceEdit);
		DialogView.loadingShow(CarSetActivity.this, "数据提交中,请稍等...");
	}
	
	/**
	 * 设备预设震动报警开关
	 */
	private void deviceEnableShakeAlarmOnclick(){
		BaseCarEdit baseDeviceEdit = new BaseCarEdit();
		baseDeviceEdit.setCarCmdType(CarCmdEnum.CAR_DEVICE_ENABLE_SHAKE_ALARM.getCmdType());
		baseDeviceEdit.setUsername(AccountUtil.getUser().getNumber());
		baseDeviceEdit.setCreator(userCarDeviceObj.getCreator());
		baseDeviceEdit.setCarIeee(userCarDeviceObj.getCarIeee());
		// Same toggle rule for the shake alarm: it requests the opposite of the stored flag and
		// leaves the icon alone until a reply confirms.
		baseDeviceEdit.setShakeEnable(!userCarDeviceObj.isShakeEnable());
		SmartHomeApp.getIntanceHelper().sendCarCmd(baseDeviceEdit);
		DialogView.loadingShow(CarSetActivity.this, "数据提交中,请稍等...");
	}
	
	/**
	 * 设备预设电子围栏报警开关
	 */
	private void deviceEnableFenceAlarmOnclick(){
		BaseCarEdit baseDeviceEdit = new BaseCarEdit();
		baseDeviceEdit.setCarCmdType(CarCmdEnum.CAR_DEVICE_ENABLE_FENCE_ALARM.getCmdType());
		baseDeviceEdit.setUsername(AccountUtil.getUser().getNumber());
		baseDeviceEdit.setCreator(userCarDeviceObj.getCreator());
		baseDeviceEdit.setCarIeee(userCarDeviceObj.getCarIeee());
		// Same toggle rule for the fence alarm; the stored flag changes only when the handler gets
		// a reply with returnType 1.
		baseDeviceEdit.setFenceEnable(!userCarDeviceObj.isFenceEnable());
		SmartHomeApp.getIntanceHelper().sendCarCmd(baseDeviceEdit);
		DialogView.loadingShow(CarSetActivity.this, "数据提交中,请稍等...");
	}
	
	/**
	 * 预设电动车电池拆除报警开关
	 */
	private void deviceEnableBatteryDemolishedAlarmOnclick(){
		BaseCarEdit baseDeviceEdit = new BaseCarEdit();
		baseDeviceEdit.setCarCmdType(CarCmdEnum.CAR_DEVICE_ENABLE_BATTERY_DEMOLISHED_ALARM.getCmdType());
		baseDeviceEdit.setUsername(AccountUtil.getUser().getNumber());
		baseDeviceEdit.setCreator(userCarDeviceObj.getCreator());
		baseDeviceEdit.setCarIeee(userCarDeviceObj.getCarIeee());
		// Same toggle rule for the battery-removal alarm, confirmed only by a
		// CAR_DEVICE_ENABLE_BATTERY_DEMOLISHED_ALARM reply with returnType 1.
		baseDeviceEdit.setBatteryRemoveEnable(!userCarDeviceObj.isBatteryRemoveEnable());
		SmartHomeApp.getIntanceHelper().sendCarCmd(baseDeviceEdit);
		DialogView.loadingShow(CarSetActivity.this, "数据提交中,请稍等...");
	}
	
	/**
	 * 处理设备报警距离
	 */
	private void deviceAlarmDistanceOnclickHandle(){
		ModifyItemNoteDialog editNameDialog = new ModifyItemNoteDialog(CarSetActivity.this) {
			@Override
			protected void setItemRemark(String remark) {
				try {
					// An empty entry gets a toast and nothing is sent. "150" is parsed to 150 and
					// sent, and the text view shows "150米" only after the reply confirms it.
					if (!StringUtils.isEmpty(remark)) {
						BaseCarEdit baseDeviceEdit = new BaseCarEdit();
						baseDeviceEdit.setCarCmdType(CarCmdEnum.CAR_ALARM_DISTANCE_SET.getCmdType());
						baseDeviceEdit.setUsername(AccountUtil.getUser().getNumber());
						baseDeviceEdit.setCreator(userCarDeviceObj.getCreator());
						baseDeviceEdit.setCarIeee(userCarDeviceObj.getCarIeee());
						// Text that is not a valid int, such as a value beyond Integer.MAX_VALUE,
						// throws NumberFormatException before sendCarCmd runs. The catch below
						// turns it into a toast, and no loading dialog appears.
						baseDeviceEdit.setAlarmDistance(Integer.valueOf(remark));
						SmartHomeApp.getIntanceHelper().sendCarCmd(baseDeviceEdit);
						DialogView.loadingShow(CarSetActivity.this, "数据提交中,请稍等...");
					} else {
						getToastor().showSingletonLongToast("保存失败，请填写具体的报警距离");
					}
				} catch (NumberFormatException e) {
					e.printStackTrace();
					getToastor().showSingletonLongToast("时间填写错误...");
				}
			}
		};
		editNameDialog.show();
		editNameDialog.setTitle("设备报警距离设置");
		// Sets a numeric keyboard, which narrows what can be typed. Parsing can still fail, hence
		// the catch above.
		editNameDialog.setInputType(InputType.TYPE_CLASS_NUMBER);
		editNameDialog.setContentHint("输入新的报警距离");
	}
	
	private void checkFirmwareUpdateOnclickHandle(){
		BaseCarEdit baseDeviceEdit = new BaseCarEdit();
		baseDeviceEdit.setCarCmdType(CarCmdEnum.CAR_CHECK_FIRMWARE_UPDATE.getCmdType());
		baseDeviceEdit.setUsername(AccountUtil.getUser().getNumber());
		baseDeviceEdit.setCreator(userCarDeviceObj.getCreator());
		baseDeviceEdit.setCarIeee(userCarDeviceObj.getCarIeee());
		SmartHomeApp.getIntanceHelper().sendCarCmd(baseDeviceEdit);
		// The handler toasts the reply to this command whatever its returnType, as long as result
		// is true.
		DialogView.loadingShow(CarSetActivity.this, "固件更新检测中,请稍等...");
		
	}
	
	/**
	 * 设备删除处理
	 */
	private void deviceDeleteOnclickHandle(){
		final String carIeee = userCarDeviceObj.getCarIeee();
		// Same confirm flow as restart. A successful delete reply makes the handler finish this
		// screen.
		PromptMessageDialog messageDialog = new PromptMessageDialog.Builder(this)
				.setTitle("删除").setMessage("确定要删除设备【"+carIeee+"】吗？")
				.setPositiveButton("取消", null)
				.setNegativeButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						BaseCarEdit baseDeviceEdit = new BaseCarEdit();
						baseDeviceEdit.setCarCmdType(CarCmdEnum.CAR_DEVICE_DELETE.getCmdType());
						baseDeviceEdit.setUsername(AccountUtil.getUser().getNumber());
						baseDeviceEdit.setCreator(userCarDeviceObj.getCreator());
						baseDeviceEdit.setCarIeee(userCarDeviceObj.getCarIeee());
						SmartHomeApp.getIntanceHelper().sendCarCmd(baseDeviceEdit);
						DialogView.loadingShow(CarSetActivity.this, "数据提交中,请稍等...");
					}
				}).create();
		messageDialog.show();
	}
	@Override
	public void onClick(View v) {
		// Runs before every click dispatch, so the keyboard left by an edit dialog is closed
		// before the next action.
		hideSoftKeyboard();
		switch (v.getId()) {
		case R.id.title_back:
			finish();
			break;
		case R.id.bt_device_name:
			deviceRenameOnclickHandle();
			break;
		case R.id.bt_device_account_manage://账号管理
			Intent authorizeIntent = new Intent(this, CarAccountManegeActivity.class);
			// Hands the same device object to the account-management screen under the key this
			// screen itself reads.
			authorizeIntent.putExtra("userCarDeviceObj", userCarDeviceObj);
			startActivity(authorizeIntent);
			break;
		case R.id.bt_device_status_refresh://设备状态刷新
			deviceStatuseRefreshOnclickHandle();
			break;
		case R.id.iv_device_switches_switch://电动车电源开关
			deviceSwitchesSwitchOnclickHandle();
			break;
		case R.id.iv_device_enable_shake_alarm://预设震动报警开关
			deviceEnableShakeAlarmOnclick();
			break;
		case R.id.iv_device_enable_fence_alarm://预设电子围栏报警开关
			deviceEnableFenceAlarmOnclick();
			break;
		case R.id.iv_device_enable_battery_demolished_alarm://预设电池拆除报警开关
			deviceEnableBatteryDemolishedAlarmOnclick();
			break;
		case R.id.ly_alarm_distance:
			deviceAlarmDistanceOnclickHandle();
			break;
		case R.id.bt_device_restart://重启设置
			deviceRestartOnclickHandle();
			break;
		case R.id.bt_device_delete://删除
			deviceDeleteOnclickHandle();
			break;
		case R.id.bt_device_reset:
			deviceResetOnclickHandle();
			break;
		case R.id.bt_device_check_firmware_update:
			checkFirmwareUpdateOnclickHandle();
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onDestroy() {
		// Unregisters before super.onDestroy so MessageHelper stops calling back into a destroyed
		// screen.
		MessageHelper.removeCarEditListener(this);
		super.onDestroy();
		
	}

	@Override
	public void carEditReceived(BaseCarEdit baseDeviceEdit) {
		// Does no UI work directly. It only posts the reply to the handler, so view updates run on
		// the thread that created the handler when the activity was built.
		Message message = new Message();
		message.obj = baseDeviceEdit;
		message.what = BASE_CAR_DEVICE_EEDIT;
		handler.sendMessage(message);
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			// Drops replies once finishing has begun, for example any reply that arrives after a
			// successful delete called finish.
			if (isFinishing()) {
				return;
			}
			switch (msg.what) {
			case BASE_CAR_DEVICE_EEDIT: {
				// Hidden for every reply, success or failure, to match the loadingShow that each
				// command sends.
				DialogView.loadingHide();
				BaseCarEdit baseDeviceEdit = (BaseCarEdit) msg.obj;
				String editDevice = baseDeviceEdit.getCarCmdType();
				if (!baseDeviceEdit.isResult()) {
					// A failed reply shows its own message, or a generic failure text when the
					// message is null. The stored state is not touched.
					getToastor().showSingletonLongToast(baseDeviceEdit.getMessage() != null ? baseDeviceEdit.getMessage() : "电动车操作处理失败");
				} else {
					int returnType = baseDeviceEdit.getReturnType();
					// The first seven branches require returnType 1. A successful reply to one of
					// those commands with any other returnType changes nothing: the loading dialog
					// is hidden and no toast appears. The last three branches do not check
					// returnType.
					if (returnType == 1 && editDevice.equals(CarCmdEnum.CAR_DEVICE_SWITCHES_SWITCH.getCmdType())) {
						// The new state comes from the reply, not from the value that was
						// requested, so the screen shows what the device reports.
						userCarDeviceObj.setSwitchesEnable(baseDeviceEdit.isSwitchesSwitch());
						deviceSwitchesSwitch.setBackgroundResource(userCarDeviceObj.isSwitchesEnable()?R.drawable.irdevice_on:R.drawable.irdevice_off);
						getToastor().showSingletonLongToast(baseDeviceEdit.getMessage());
					} else if (returnType == 1 && editDevice.equals(CarCmdEnum.CAR_DEVICE_ENABLE_SHAKE_ALARM.getCmdType())) {
						userCarDeviceObj.setShakeEnable(baseDeviceEdit.isShakeEnable());
						deviceEnableShakeAlarm.setBackgroundResource(userCarDeviceObj.isShakeEnable()?R.drawable.irdevice_on:R.drawable.irdevice_off);
						getToastor().showSingletonLongToast(baseDeviceEdit.getMessage());
					} else if (returnType == 1 && editDevice.equals(CarCmdEnum.CAR_DEVICE_ENABLE_FENCE_ALARM.getCmdType())) {
						userCarDeviceObj.setFenceEnable(baseDeviceEdit.isFenceEnable());
						deviceEnableFenceAlarm.setBackgroundResource(userCarDeviceObj.isFenceEnable()?R.drawable.irdevice_on:R.drawable.irdevice_off);
						getToastor().showSingletonLongToast(baseDeviceEdit.getMessage());
					} else if (returnType == 1 && editDevice.equals(CarCmdEnum.CAR_DEVICE_ENABLE_BATTERY_DEMOLISHED_ALARM.getCmdType())) {
						userCarDeviceObj.setBatteryRemoveEnable(baseDeviceEdit.isBatteryRemoveEnable());
						deviceEnableBatteryDemolishedAlarm.setBackgroundResource(userCarDeviceObj.isBatteryRemoveEnable()?R.drawable.irdevice_on:R.drawable.irdevice_off);
						getToastor().showSingletonLongToast(baseDeviceEdit.getMessage());
					} else if (returnType == 1 && editDevice.equals(CarCmdEnum.CAR_ALARM_DISTANCE_SET.getCmdType())) {
						// The distance comes from the reply, and the label is rebuilt with the
						// same "米" suffix initData uses.
						userCarDeviceObj.setAlarmDistance(baseDeviceEdit.getAlarmDistance());
						alarmDistanceView.setText(userCarDeviceObj.getAlarmDistance()+"米");
						getToastor().showSingletonLongToast(baseDeviceEdit.getMessage());
					} else if(returnType == 1 && editDevice.equals(CarCmdEnum.CAR_DEVICE_RESTART.getCmdType())){
						getToastor().showSingletonLongToast(baseDeviceEdit.getMessage());
					}else if(returnType == 1 && editDevice.equals(CarCmdEnum.CAR_DEVICE_RESET.getCmdType())){
						getToastor().showSingletonLongToast(baseDeviceEdit.getMessage());
					}else if (editDevice.equals(CarCmdEnum.CAR_CHECK_FIRMWARE_UPDATE.getCmdType())) {
						getToastor().showSingletonLongToast(baseDeviceEdit.getMessage());
					}else if (editDevice.equals(CarCmdEnum.CAR_DEVICE_DELETE.getCmdType())) {
						getToastor().showSingletonLongToast(baseDeviceEdit.getMessage());
						// Closes the settings screen after a delete is confirmed, since the device
						// it shows is gone.
						finish();
					}else if (editDevice.equals(CarCmdEnum.CAR_DEVICE_STATUS_INFO_READ.getCmdType())) {
						CarStatusInfo carStatusInfo = baseDeviceEdit.getCarStatusInfo();
						// A reply without status info leaves the screen as it was. Otherwise five
						// fields are copied and initData redraws everything, while name, distance
						// and alarm flags keep their stored values.
						if(carStatusInfo != null){
							userCarDeviceObj.setSwitchesEnable(carStatusInfo.isSwitchesEnable());
							userCarDeviceObj.setPower(carStatusInfo.getPower());
							userCarDeviceObj.setSpareBatteryPower(carStatusInfo.getSpareBatteryPower());
							userCarDeviceObj.setSpareBatteryStatus(carStatusInfo.getSpareBatteryStatus());
							userCarDeviceObj.setSpareBatteryVoltage(carStatusInfo.getSpareBatteryVoltage());
							initData();
						}
					}
				}
				break;
			}
			default: {
				break;
			}
			}
		};
	};
}
