/*
 * Runs an infrared remote screen for an air conditioner. It reads a device and a key group from
 * the fragment arguments, enables only the buttons whose key has a learned code, and turns each
 * click into a remote command sent through the shared MinaHelper. onCreateView must run before
 * onActivityCreated, because initview looks its views up in rootView. initview ends by calling
 * checkKeyEnable, which in turn calls changeRCGroupStatus to show temperature, power, wind, mode
 * and timer from the group's status bean. The isSwitch flag is written only by
 * changeRCGroupStatus, and it gates every button except power. The overridden refreshRemoteKey,
 * handleRemoteListKey and getRCKeyGroupItem let the current key group be swapped or read after
 * creation.
 */
package com.privovel.wsn.smarthome.fragment;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privovel.app.R;
import com.privovel.wsn.smarthome.app.SmartHomeApp;
import com.privovel.wsn.smarthome.bean.RcTemplatebean;
import com.privovel.wsn.smarthome.bean.WsnDeviceRCStatusBean;
import com.privovel.wsn.smarthome.helper.MinaHelper;
import com.privovel.wsn.smarthome.obj.BaseRCCommand;
import com.privovel.wsn.smarthome.obj.DeviceObj;
import com.privovel.wsn.smarthome.obj.RCKeyGroupItem;
import com.privovel.wsn.smarthome.obj.RCKeyObj;
import com.privovel.wsn.smarthome.util.MobileUtil;
import com.privovel.wsn.smarthome.util.SmartHomeNotifier;
import com.zxfe.smarthome.common.Toastor;

import java.io.Serializable;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

/**
 * A single onClick serves all fourteen buttons and tells them apart by view id.
 */
public class TremoteAirFragment extends BaseInfraredRemoteFragment implements View.OnClickListener{
	private RelativeLayout layout_air_info;
	private ImageButton remote_air_ivadd, remote_air_ivdown;
	private Button bt_remote_timer, bt_remote_switch, bt_remote_mode, bt_remote_swing_wind, wind_direct,
			bt_remote_sleep,bt_remote_strong;
	private TextView top_remote_timer,remote_air_ivstandard,remote_air_tvtemperature;
	private TextView txtempeindoor,remote_air_power_switch;
	private ImageButton remote_air_btup,remote_air_btdown;
	private Button remote_air_ivspeed,bt_remote_clean,bt_remote_digital_display,bt_remote_economical;
	

	/**
	 * Supplies the device id for every command; onResume finishes the activity while it is null.
	 */
	private DeviceObj deviceObj;
	/**
	 * Holds the template id, the group id and the key map, whose lists are stored under the
	 * decimal string of a keyId. checkKeyEnable and refreshRemoteKey replace it.
	 */
	private RCKeyGroupItem currentKeyGroupItem;
	private View rootView;
	private Toastor toastor;
	private SmartHomeNotifier smartHomeNotifier;
	/**
	 * Taken once when the fragment is constructed; findCommand calls getIntanceHelper() again for
	 * the home id, username and creator.
	 */
	MinaHelper HELPER = SmartHomeApp.getIntanceHelper();
	/**
	 * Starts false, so every button except power only shows a toast until a status with power
	 * keyIndex 1 arrives.
	 */
	private boolean isSwitch = false;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// With no container the fragment has no view, so rootView stays null.
		if (container == null) {
			return null;
		}
		// attachToRoot is false because the fragment framework adds the returned view to the
		// container itself.
		rootView = inflater.inflate(
				R.layout.activity_remote_air_fragment, container, false);
		return rootView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Serializable deviceObj = null;
		Serializable rcKeyGroupItem = null;
		// Without arguments both locals stay null and the code falls through: initview runs with a
		// null group, leaving all buttons disabled, and onResume then finishes the activity.
		if (getArguments() != null) {
			deviceObj = getArguments().getSerializable(
					"deviceObj");
			rcKeyGroupItem = getArguments().getSerializable(
					"rcKeyGroupItem");
			if (deviceObj == null) {
				// A missing device or key group shows a toast and finishes the host activity; the
				// return skips initview, so no listeners are wired.
				getToastor().showSingletonLongToast("遥控模板参数错误");
				getActivity().finish();
				return;
			} else {
				if (rcKeyGroupItem == null) {
					getToastor().showSingletonLongToast("遥控模板参数错误");
					getActivity().finish();
					return;
				}
			}
		}
		// The casts expect a DeviceObj and an RCKeyGroupItem; any other Serializable stored under
		// these keys throws ClassCastException.
		this.deviceObj = (DeviceObj) deviceObj;
		currentKeyGroupItem = (RCKeyGroupItem) rcKeyGroupItem;
		initview();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Catches the case onActivityCreated lets through, where there were no arguments at all.
		if (deviceObj == null) {
			getToastor().showSingletonLongToast("遥控参数错误");
			getActivity().finish();
		}
	}


    private void initview() {
    	layout_air_info = (RelativeLayout) rootView.findViewById(R.id.layout_air_info);
    	remote_air_ivadd = (ImageButton) rootView.findViewById(R.id.remote_air_ivadd);
    	remote_air_ivdown = (ImageButton) rootView.findViewById(R.id.remote_air_ivdown);
    	bt_remote_timer = (Button) rootView.findViewById(R.id.bt_remote_timer);
    	bt_remote_switch = (Button) rootView.findViewById(R.id.bt_remote_switch);
    	bt_remote_mode  = (Button) rootView.findViewById(R.id.bt_remote_mode);
    	bt_remote_swing_wind  = (Button) rootView.findViewById(R.id.bt_swing_wind);
    	remote_air_btup = (ImageButton) rootView.findViewById(R.id.remote_air_btup);
    	remote_air_btdown = (ImageButton) rootView.findViewById(R.id.remote_air_btdown);
    	wind_direct = (Button) rootView.findViewById(R.id.wind_direct);
    	bt_remote_sleep = (Button) rootView.findViewById(R.id.bt_remote_sleep);
    	bt_remote_strong = (Button) rootView.findViewById(R.id.bt_remote_strong);
    	bt_remote_clean = (Button) rootView.findViewById(R.id.bt_remote_clean);
    	bt_remote_digital_display = (Button) rootView.findViewById(R.id.bt_remote_digital_display);
    	bt_remote_economical = (Button) rootView.findViewById(R.id.bt_remote_economical);
    	
    	
    	
    	// Buttons start disabled so none can send before checkKeyEnable has looked at the learned
    	// codes; checkKeyEnable repeats this reset on every call.
    	remote_air_ivadd.setEnabled(false);
    	remote_air_ivdown.setEnabled(false);
    	bt_remote_timer.setEnabled(false);
    	bt_remote_switch.setEnabled(false);
    	bt_remote_mode.setEnabled(false);
    	bt_remote_swing_wind.setEnabled(false);
    	remote_air_btup.setEnabled(false);
    	remote_air_btdown.setEnabled(false);
    	wind_direct.setEnabled(false);
    	bt_remote_sleep.setEnabled(false);
    	bt_remote_strong.setEnabled(false);
    	bt_remote_clean.setEnabled(false);
    	bt_remote_digital_display.setEnabled(false);
    	bt_remote_economical.setEnabled(false);
    	
    	
    	remote_air_ivadd.setOnClickListener(this);
    	remote_air_ivdown.setOnClickListener(this);
    	bt_remote_timer.setOnClickListener(this);
    	bt_remote_switch.setOnClickListener(this);
    	bt_remote_mode.setOnClickListener(this);
    	bt_remote_swing_wind.setOnClickListener(this);
    	remote_air_btup.setOnClickListener(this);
    	remote_air_btdown.setOnClickListener(this);
    	wind_direct.setOnClickListener(this);
    	bt_remote_sleep.setOnClickListener(this);
    	bt_remote_strong.setOnClickListener(this);
    	bt_remote_clean.setOnClickListener(this);
    	bt_remote_digital_display.setOnClickListener(this);
    	bt_remote_economical.setOnClickListener(this);
    	
    	
    	// These display views must be found before the checkKeyEnable call below, because it calls
    	// changeRCGroupStatus, which writes to them.
    	remote_air_ivspeed = (Button) rootView.findViewById(R.id.remote_air_ivspeed);
    	remote_air_ivstandard = (TextView) rootView.findViewById(R.id.remote_air_ivstandard);
    	top_remote_timer = (TextView) rootView.findViewById(R.id.top_remote_timer);
    	remote_air_tvtemperature = (TextView) rootView.findViewById(R.id.remote_air_tvtemperature);
    	txtempeindoor = (TextView) rootView.findViewById(R.id.remote_air_tvtempeindoor);
    	remote_air_power_switch = (TextView) rootView.findViewById(R.id.remote_air_power_switch);
    	
    	checkKeyEnable(currentKeyGroupItem);
	}


    @Override
	public void onClick(View view) {
    	// Each case sends a fixed keyId: power 1, ivadd/ivdown 2, btup/btdown 3, mode 4, timer 5,
    	// swing 6, direction 7, sleep 8, strong 9, clean 10, display 11, economical 12.
    	BaseRCCommand command = null;
		switch (view.getId()) {
		case R.id.remote_air_ivadd:
			// isSwitch() also shows the "switch is off" toast, so a refused click still gets
			// feedback but sends nothing.
			if (isSwitch()) {
				command = this.findCommand(2);
				// The two buttons of a pair share a keyId and differ only in sort: 1 for ivadd and
				// btup, 0 for ivdown and btdown.
				command.setSort(1);
				HELPER.sendHomeCmd(command);
				getSmartHomeNotifier().viberate();// 震动通知
			}
			break;
		case R.id.remote_air_ivdown:
				if (isSwitch()) {
					command = this.findCommand(2);
					command.setSort(0);
					HELPER.sendHomeCmd(command);
					getSmartHomeNotifier().viberate();// 震动通知
				}
			break;
		case R.id.bt_remote_mode:
				if (isSwitch()) {
					command = this.findCommand(4);
					HELPER.sendHomeCmd(command);
					getSmartHomeNotifier().viberate();// 震动通知
				}			
			break;
		case R.id.bt_remote_switch:
			// Power is the only button not gated by isSwitch, so it can be pressed while the flag
			// is false.
			command = this.findCommand(1);
			HELPER.sendHomeCmd(command);
			getSmartHomeNotifier().viberate();// 震动通知
			break;
		case R.id.remote_air_btup:
			if (isSwitch()) {
				command = this.findCommand(3);
				command.setSort(1);
				HELPER.sendHomeCmd(command);
				getSmartHomeNotifier().viberate();// 震动通知
			}	
			break;
		case R.id.remote_air_btdown:
			if (isSwitch()) {
				command = this.findCommand(3);
				command.setSort(0);
				HELPER.sendHomeCmd(command);
				getSmartHomeNotifier().viberate();// 震动通知
			}			
			break;
		case R.id.bt_remote_timer:
			if (isSwitch()) {
				command = this.findCommand(5);
				HELPER.sendHomeCmd(command);
				getSmartHomeNotifier().viberate();// 震动通知
			}			
			break;
		case R.id.bt_swing_wind:
			if (isSwitch()) {
				command = this.findCommand(6);
				HELPER.sendHomeCmd(command);
				getSmartHomeNotifier().viberate();// 震动通知
			}			
			break;
		case R.id.wind_direct:
			if (isSwitch()) {
				command = this.findCommand(7);
				HELPER.sendHomeCmd(command);
				getSmartHomeNotifier().viberate();// 震动通知
			}			
			break;
		case R.id.bt_remote_sleep:
			if (isSwitch()) {
				command = this.findCommand(8);
				HELPER.sendHomeCmd(command);
				getSmartHomeNotifier().viberate();// 震动通知
			}			
			break;
		case R.id.bt_remote_strong:
			if (isSwitch()) {
				command = this.findCommand(9);
				HELPER.sendHomeCmd(command);
				getSmartHomeNotifier().viberate();// 震动通知
			}			
			break;
		case R.id.bt_remote_clean:
			if (isSwitch()) {
				command = this.findCommand(10);
				HELPER.sendHomeCmd(command);
				getSmartHomeNotifier().viberate();// 震动通知
			}			
			break;
		case R.id.bt_remote_digital_display:
			if (isSwitch()) {
				command = this.findCommand(11);
				HELPER.sendHomeCmd(command);
				getSmartHomeNotifier().viberate();// 震动通知
			}			
			break;
		case R.id.bt_remote_economical:
			if (isSwitch()) {
				command = this.findCommand(12);
				HELPER.sendHomeCmd(command);
				getSmartHomeNotifier().viberate();// 震动通知
			}			
			break;
		}

		
	}
    
    /**
     * Returns the flag and, as a side effect, shows a toast when it is false, so it suits click
     * guards only.
     */
    private boolean isSwitch() {
    	if (isSwitch == false) {
    		getToastor().showSingletonLongToast("当前遥控开关已关闭，请先开启开关");
    	}
    	return isSwitch;
    }

	/**
	 * The set holds at most one key: the first entry whose keyId matches and that has a learned
	 * code (codeId > 0), taken from the list stored under the decimal string of keyId (2 → "2").
	 * If there is no such list or entry, the command goes out with an empty key set. deviceObj and
	 * currentKeyGroupItem must be non-null here.
	 */
	public BaseRCCommand findCommand(int keyId) {
		// Every command carries the helper's session data plus the device, template and group ids.
		// For example, keyId 3 looks up the list under "3" and takes its first entry with keyId 3
		// and codeId above 0.
		BaseRCCommand baseRCCommand = new BaseRCCommand();
		Set<RCKeyObj> rcKeys = new HashSet<RCKeyObj>();
		// Each key click is sent under the same rc code; only the key set tells the keys apart.
		baseRCCommand.setRcCode("OP_RC_CODE_EXEC");
		baseRCCommand.setHomeId(SmartHomeApp.getIntanceHelper().getHomeId());
		baseRCCommand.setUsername(SmartHomeApp.getIntanceHelper()
				.getUsername());
		baseRCCommand.setHomeCreator(SmartHomeApp.getIntanceHelper()
				.getCreator());
		baseRCCommand.setDeviceId(deviceObj.getDeviceId());
		baseRCCommand.setTemplateId(currentKeyGroupItem.getTempId());
		LinkedHashMap<String, List<RCKeyObj>> rcKeyObjMap = currentKeyGroupItem
				.getRcKeyObjMap();
		if (rcKeyObjMap.containsKey(String.valueOf(keyId))) {
			List<RCKeyObj> rcKeyObjs = rcKeyObjMap.get(String.valueOf(keyId));
			for (RCKeyObj rcKeyObj : rcKeyObjs) {
				// Entries with a different keyId, or with codeId 0 or less, are skipped; break
				// keeps the set to a single key.
				if (keyId == rcKeyObj.getKeyId() && rcKeyObj.getCodeId() > 0) {
					rcKeys.add(rcKeyObj);
					break;
				}
			}
		}
		baseRCCommand.setGroupId(currentKeyGroupItem.getGroupId());
		baseRCCommand.setRcKeys(rcKeys);
		// Device information comes from the host activity, so this call needs the fragment to be
		// attached.
		baseRCCommand.setSysDevice(MobileUtil.getSysDeviceInfo(getActivity()));
		return baseRCCommand;
	}
	
	/**
	 * Created on first use from the current activity, then reused for the fragment's lifetime.
	 */
	public Toastor getToastor() {
		if (toastor == null) {
			toastor = new Toastor(getActivity());
		}
		return toastor;
	}
	
	/**
	 * 检测按钮是否可以显示
	 * 
	 * @param keyGroupItem
	 */
	protected void checkKeyEnable(RCKeyGroupItem keyGroupItem) {
		// Stored first so that changeRCGroupStatus compares the status bean against this same
		// group.
		currentKeyGroupItem = keyGroupItem;
		// Resetting every button means a button ends up enabled only if this group has a learned
		// code for its key.
		remote_air_ivadd.setEnabled(false);
    	remote_air_ivdown.setEnabled(false);
    	bt_remote_timer.setEnabled(false);
    	bt_remote_switch.setEnabled(false);
    	bt_remote_mode.setEnabled(false);
    	bt_remote_swing_wind.setEnabled(false);
    	remote_air_btup.setEnabled(false);
    	remote_air_btdown.setEnabled(false);
    	wind_direct.setEnabled(false);
    	bt_remote_sleep.setEnabled(false);
    	bt_remote_strong.setEnabled(false);
    	bt_remote_clean.setEnabled(false);
    	bt_remote_digital_display.setEnabled(false);
    	bt_remote_economical.setEnabled(false);
		if (currentKeyGroupItem != null) {
			// Status is shown before the key scan, and the scan does not depend on it.
			changeRCGroupStatus(currentKeyGroupItem.getDeviceRCStatusBean());
			LinkedHashMap<String, List<RCKeyObj>> rcKeyObjMap = keyGroupItem
					.getRcKeyObjMap();
			Set<String> rcKeySet = rcKeyObjMap.keySet();
			// Every list in the map is scanned, and the entry's keyId chooses the button, not the
			// map key. If several lists write the same button, the last write in map order holds:
			// an entry with keyId 2 and codeId 5 enables both temperature buttons, but a later
			// list holding keyId 2 with codeId 0 disables them again.
			for (String rcKey : rcKeySet) {
				List<RCKeyObj> rcKeyObjs = rcKeyObjMap.get(rcKey);
				// stop at the first key of the list that has a code, otherwise keep looking
				for (RCKeyObj rcKeyObj : rcKeyObjs) {
					if (1 == rcKeyObj.getKeyId()) {
						if (rcKeyObj.getCodeId() > 0) {
							bt_remote_switch.setEnabled(true);
							break;
						} else {
							bt_remote_switch.setEnabled(false);
						}
					}
					// 温度
					if (2 == rcKeyObj.getKeyId()) {
						if (rcKeyObj.getCodeId() > 0) {
							remote_air_ivadd.setEnabled(true);
							remote_air_ivdown.setEnabled(true);
							break;
						} else {
							remote_air_ivadd.setEnabled(false);
							remote_air_ivdown.setEnabled(false);
						}
					}
					
					// keyId 3 controls the btup/btdown pair together, as keyId 2 does for
					// ivadd/ivdown.
					if (3 == rcKeyObj.getKeyId()) {
						if (rcKeyObj.getCodeId() > 0) {
							remote_air_btup.setEnabled(true);
							remote_air_btdown.setEnabled(true);
							break;
						} else {
							remote_air_btup.setEnabled(false);
							remote_air_btdown.setEnabled(false);
						}
					}

					if (4 == rcKeyObj.getKeyId()) {
						if (rcKeyObj.getCodeId() > 0) {
							bt_remote_mode.setEnabled(true);
							break;
						} else {
							bt_remote_mode.setEnabled(false);
						}
					}

					if (5 == rcKeyObj.getKeyId()) {
						if (rcKeyObj.getCodeId() > 0) {
							bt_remote_timer.setEnabled(true);
							break;
						} else {
							bt_remote_timer.setEnabled(false);
						}
					}
					
					if (6 == rcKeyObj.getKeyId()) {
						if (rcKeyObj.getCodeId() > 0) {
							bt_remote_swing_wind.setEnabled(true);
							break;
						} else {
							bt_remote_swing_wind.setEnabled(false);
						}
					}
					
					if (7 == rcKeyObj.getKeyId()) {
						if (rcKeyObj.getCodeId() > 0) {
							wind_direct.setEnabled(true);
							break;
						} else {
							wind_direct.setEnabled(false);
						}
					}
					
					if (8 == rcKeyObj.getKeyId()) {
						if (rcKeyObj.getCodeId() > 0) {
							bt_remote_sleep.setEnabled(true);
							break;
						} else {
							bt_remote_sleep.setEnabled(false);
						}
					}
					
					if (9 == rcKeyObj.getKeyId()) {
						if (rcKeyObj.getCodeId() > 0) {
							bt_remote_strong.setEnabled(true);
							break;
						} else {
							bt_remote_strong.setEnabled(false);
						}
					}
					
					if (10 == rcKeyObj.getKeyId()) {
						if (rcKeyObj.getCodeId() > 0) {
							bt_remote_clean.setEnabled(true);
							break;
						} else {
							bt_remote_clean.setEnabled(false);
						}
					}
					
					if (11 == rcKeyObj.getKeyId()) {
						if (rcKeyObj.getCodeId() > 0) {
							bt_remote_digital_display.setEnabled(true);
							break;
						} else {
							bt_remote_digital_display.setEnabled(false);
						}
					}
					
					if (12 == rcKeyObj.getKeyId()) {
						if (rcKeyObj.getCodeId() > 0) {
							bt_remote_economical.setEnabled(true);
							break;
						} else {
							bt_remote_economical.setEnabled(false);
						}
					}
					
				}

			}
		}
	}
	
	public void changeRCGroupStatus(
			WsnDeviceRCStatusBean deviceRCStatusBean) {
		// The bean is applied only when its group id equals the current group's id; otherwise the
		// else branch runs.
		if (deviceRCStatusBean != null && currentKeyGroupItem != null
				&& deviceRCStatusBean.getGroupId() == currentKeyGroupItem
					.getGroupId()) {
				RcTemplatebean temperature = deviceRCStatusBean.getTemperature();
				if (temperature != null) {
					// The same keyValue goes to both the indoor and the set-temperature text; a
					// missing temperature shows the fixed default text.
					txtempeindoor.setText(temperature.getKeyValue());
					remote_air_tvtemperature.setText(temperature.getKeyValue());
				} else {
					txtempeindoor.setText("25°C");
					remote_air_tvtemperature.setText("25°C");
				}
				RcTemplatebean powerSwitch = deviceRCStatusBean.getPowerSwitch();
				Drawable drawable = null;
                Resources resources=getResources();  
                // Within this block only power keyIndex 1 or 2 changes isSwitch; any other index
                // leaves the icon, the text and the flag as they were.
                if(resources!=null){   
                	if (powerSwitch != null) {								
						
						// keyIndex 1 sets isSwitch true and keyIndex 2 sets it false; each also
						// picks its own icon and background colour. setBounds is required because
						// setCompoundDrawables draws with the bounds already set on the drawable.
						if (powerSwitch.getKeyIndex() == 1) {
							drawable = getResources()
									.getDrawable(R.drawable.remote_air_mode_switch_close_selector);
							drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
									drawable.getIntrinsicHeight());
							bt_remote_switch.setCompoundDrawables(null, drawable,
									null, null);
							remote_air_power_switch.setText(
									"开关：" + powerSwitch.getKeyValue());
							layout_air_info.setBackgroundColor(Color.parseColor("#00cc6b"));
							isSwitch = true;
						} else if (powerSwitch.getKeyIndex() == 2) {
							drawable = getResources()
									.getDrawable(R.drawable.remote_air_mode_switch_open_selector);
							drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
									drawable.getIntrinsicHeight());
							bt_remote_switch.setCompoundDrawables(null, drawable,
									null, null);
							remote_air_power_switch.setText(
									"开关：" + powerSwitch.getKeyValue());
							layout_air_info.setBackgroundColor(Color.parseColor("#00934d"));
							isSwitch = false;
						}
					} 
                	
                	RcTemplatebean windSpeed = deviceRCStatusBean.getWindSpeed();
					if (windSpeed != null) {
						int windKey = windSpeed.getKeyIndex();
						// Wind index 5 shows a text label with no icon. Any other index maps to an
						// icon on the left and clears the text; for example, 3 gives
						// remote_air_speed3.
						if(windKey==5){
						    remote_air_ivspeed.setCompoundDrawables(null, null, null, null);
						    remote_air_ivspeed.setText("自动风");
						}else{
						int windSpeedResourceId = getWindSpeedResourceId(windKey);
						drawable = getResources().getDrawable(
								windSpeedResourceId);
						drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
								drawable.getIntrinsicHeight());
						remote_air_ivspeed.setCompoundDrawables(drawable,
								null, null, null);
						remote_air_ivspeed.setText("");
						}
					} 
					
					RcTemplatebean mode = deviceRCStatusBean.getMode();
					if (mode != null) {
						// The mode label is always updated, but only keyIndex 1 to 5 changes the
						// icon; other indexes keep the previous icon.
						remote_air_ivstandard.setText(
								"模式：" + mode.getKeyValue());						
						
						if (mode.getKeyIndex() == 1) {
							drawable = getResources()
									.getDrawable(R.drawable.remote_air_model_auto_selector);
							drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
									drawable.getIntrinsicHeight());
							bt_remote_mode.setCompoundDrawables(null, drawable,
									null, null);
						} else if (mode.getKeyIndex() == 2) {
							drawable = getResources()
									.getDrawable(R.drawable.remote_air_model_cool_selector);
							drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
									drawable.getIntrinsicHeight());
							bt_remote_mode.setCompoundDrawables(null, drawable,
									null, null);
						} else if (mode.getKeyIndex() == 3) {
							drawable = getResources()
									.getDrawable(R.drawable.remote_air_model_dehumidification_selector);
							drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
									drawable.getIntrinsicHeight());
							bt_remote_mode.setCompoundDrawables(null, drawable,
									null, null);
						} else if (mode.getKeyIndex() == 4) {
							drawable = getResources()
									.getDrawable(R.drawable.remote_air_model_heat_selector);
							drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
									drawable.getIntrinsicHeight());
							bt_remote_mode.setCompoundDrawables(null, drawable,
									null, null);
						} else if (mode.getKeyIndex() == 5) {
							drawable = getResources()
									.getDrawable(R.drawable.remote_air_model_sendwind_selector);
							drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
									drawable.getIntrinsicHeight());
							bt_remote_mode.setCompoundDrawables(null, drawable,
									null, null);
						} 
					}
					
					 
					RcTemplatebean timer = deviceRCStatusBean.getTimer();
					// A missing timer leaves the previous timer text in place.
					if (timer != null) {
						top_remote_timer.setText(timer.getKeyValue());
					}

                }
				
		} else {
			// For a null bean or a different group, only the temperature texts are reset; power,
			// wind, mode, timer and isSwitch keep their earlier values.
			txtempeindoor.setText("25°C");
			remote_air_tvtemperature.setText("25°C");
		}
	}
	
	/**
	 * Maps a wind index to its icon; an index outside 1 to 5, such as 0 or 9, falls back to
	 * remote_air_speed1.
	 */
	private int getWindSpeedResourceId(int keyId) {
		int resourceId;
		switch (keyId) {
		case 1:
			resourceId = R.drawable.remote_air_speed1;
			break;
        case 2:
			
			resourceId = R.drawable.remote_air_speed2;
			break;
        case 3:
			
			resourceId = R.drawable.remote_air_speed3;
			break;
        case 4:
			
			resourceId = R.drawable.remote_air_speed4;
			break;
        case 5:
			
			resourceId = R.drawable.remote_air_speed5;
			break;
		default:
			resourceId = R.drawable.remote_air_speed1;
		}
		return resourceId;
	}
	
	/**
	 * Created and initialised with the current activity on first use; each successful send then
	 * calls viberate on it.
	 */
	public SmartHomeNotifier getSmartHomeNotifier() {
		if (smartHomeNotifier == null) {
			smartHomeNotifier = new SmartHomeNotifier();
			smartHomeNotifier.init(getActivity());
		}
		return smartHomeNotifier;
	}

	@Override
	public void handleRemoteListKey() {
		// Reloads the device's groups from the helper and reruns checkKeyEnable on the one whose
		// group id matches the current group. If none matches, nothing changes.
		// currentKeyGroupItem must be non-null here.
		List<RCKeyGroupItem> rcKeyGroupItems = SmartHomeApp
				.getIntanceHelper()
				.getRCKeyGroupItems(deviceObj.getDeviceId());
		for (RCKeyGroupItem keyGroupItem : rcKeyGroupItems) {
			if (keyGroupItem.getGroupId() == currentKeyGroupItem
					.getGroupId()) {
				checkKeyEnable(keyGroupItem);
				break;
			}
		}
	}

	@Override
	public void refreshRemoteKey(RCKeyGroupItem rcKeyGroupItem) {
		// The passed item is stored, then replaced by the helper's entry with the same group id
		// when one exists. A null item is stored as null and no refresh runs.
		this.currentKeyGroupItem = rcKeyGroupItem;
		if(currentKeyGroupItem!=null){
			handleRemoteListKey();
		}
	}  

	@Override
	public RCKeyGroupItem getRCKeyGroupItem() {
		// Returns the current group, which is null while no valid group has been set.
		return currentKeyGroupItem;
	}

}
