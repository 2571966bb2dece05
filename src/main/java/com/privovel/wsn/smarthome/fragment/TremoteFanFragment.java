/*
 * Shows a six-button fan remote for one device and sends an execute command when a button is
 * pressed. onActivityCreated takes the device and key group from the arguments. initview then
 * binds the buttons, and checkKeyEnable enables a button only when an entry for its key id has a
 * codeId above zero. A click maps the button to a key id (1 switch, 2 wind speed, 3 swing, 4
 * timer, 5 wind type, 6 mute), and sendcmd allows one send per 200 ms. findCommand packs the
 * matching key into the command that goes out through the helper. refreshRemoteKey and
 * handleRemoteListKey reload the group from the helper by group id and run checkKeyEnable again.
 */
package com.privovel.wsn.smarthome.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.privovel.app.R;
import com.privovel.wsn.smarthome.app.SmartHomeApp;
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
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

/**
 * 风扇遥控面板
 */
public class TremoteFanFragment extends BaseInfraredRemoteFragment implements View.OnClickListener {
	/**
	 * Helper fetched once in the constructor and used by sendcmd to send, while findCommand reads
	 * the home id, user and creator through a fresh getIntanceHelper call.
	 */
	MinaHelper HELPER;

	private View rootView;
	private Toastor toastor;
	private DeviceObj deviceObj;
	private SmartHomeNotifier smartHomeNotifier;
	/**
	 * Key group whose learned keys decide which buttons are enabled; it comes from the arguments
	 * and is later replaced by checkKeyEnable and refreshRemoteKey.
	 */
	private RCKeyGroupItem currentKeyGroupItem;
	/**
	 * Time in ms of the last command actually sent; it starts at 0, so the first click always
	 * passes the 200 ms check.
	 */
	private long lastTime = 0;
	private Button btRemoteSwitch;
	private Button btRemoteTimer;
	private Button btRemoteSwingWind;
	private Button btRemoteWindSpeed;
	private Button btRemoteWindType;
	private Button btRemoteMuteType;

	public TremoteFanFragment() {
		super();
		HELPER = SmartHomeApp.getIntanceHelper();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// With no container, no view is inflated and rootView stays null.
		if (container == null) {
			return null;
		}
		rootView = inflater.inflate(R.layout.activity_remote_fan_fragment, container, false);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		Serializable serializableDeviceExtra = null;
		Serializable serializablercKeyGroupItemExtra = null;
		// With no arguments, both values stay null and no toast is shown here. initview still runs
		// with a null group, so every button stays disabled, and onResume then closes the activity
		// because deviceObj is null.
		if(getArguments() != null){
			serializableDeviceExtra = getArguments().getSerializable("deviceObj");
			serializablercKeyGroupItemExtra =  getArguments().getSerializable("rcKeyGroupItem");
			// If either extra is missing, the host activity is closed before initview, so the
			// buttons are never bound.
			if(serializableDeviceExtra == null){
				getToastor().showSingletonLongToast("遥控模板参数错误");
				getActivity().finish();
				return;
			}
			if(serializablercKeyGroupItemExtra == null){
				getToastor().showSingletonLongToast("遥控模板参数错误");
				getActivity().finish();
				return;
			}
		}
		deviceObj = (DeviceObj) serializableDeviceExtra;
		currentKeyGroupItem = (RCKeyGroupItem) serializablercKeyGroupItemExtra;
		initview();
	}

	@Override
	public void onResume() {
		super.onResume();

		// check params
		if(deviceObj == null){
			getToastor().showSingletonLongToast("遥控参数错误");
			getActivity().finish();
			return;
		}
	}

	private void  initview() {
		btRemoteSwitch = (Button) rootView.findViewById(R.id.bt_remote_switch);
		btRemoteTimer = (Button) rootView.findViewById(R.id.bt_remote_timer);
		btRemoteSwingWind = (Button) rootView.findViewById(R.id.bt_swing_wind);
		btRemoteWindSpeed = (Button) rootView.findViewById(R.id.bt_remote_wind_speed);
		btRemoteWindType = (Button) rootView.findViewById(R.id.bt_remote_wind_type);
		btRemoteMuteType = (Button) rootView.findViewById(R.id.bt_remote_mute);

		// Buttons start disabled, and checkKeyEnable below enables only those whose key has a
		// learned code.
		btRemoteSwitch.setEnabled(false);
		btRemoteTimer.setEnabled(false);
		btRemoteSwingWind.setEnabled(false);
		btRemoteWindSpeed.setEnabled(false);
		btRemoteWindType.setEnabled(false);
		btRemoteMuteType.setEnabled(false);

		btRemoteSwitch.setOnClickListener(this);
		btRemoteTimer.setOnClickListener(this);
		btRemoteSwingWind.setOnClickListener(this);
		btRemoteWindSpeed.setOnClickListener(this);
		btRemoteWindType.setOnClickListener(this);
		btRemoteMuteType.setOnClickListener(this);

		checkKeyEnable(currentKeyGroupItem);
	}



	/**
	 * Builds an exec command for one fan key. The group map is keyed by the key id as a decimal
	 * string, so keyId 3 looks up "3". Only the first entry in that list whose keyId matches and
	 * that has a learned code (codeId > 0) is added. If nothing matches, the command is still
	 * built and carries an empty key set.
	 */
	public BaseRCCommand findCommand(int keyId) {
		BaseRCCommand command  = new BaseRCCommand();
		Set<RCKeyObj>  rcKeys  = new HashSet<RCKeyObj>();
		command.setRcCode("OP_RC_CODE_EXEC");
		command.setHomeId(SmartHomeApp.getIntanceHelper().getHomeId());
		command.setUsername(SmartHomeApp.getIntanceHelper().getUsername());
		command.setHomeCreator(SmartHomeApp.getIntanceHelper().getCreator());
		command.setDeviceId(deviceObj.getDeviceId());
		LinkedHashMap<String, List<RCKeyObj>>  rcKeyObjMap = currentKeyGroupItem.getRcKeyObjMap();
		if(rcKeyObjMap.containsKey(String.valueOf(keyId))) {
			List<RCKeyObj> rcKeyObjs = rcKeyObjMap.get(String.valueOf(keyId));
			Iterator<RCKeyObj> iterator = rcKeyObjs.iterator();
			while (iterator.hasNext()) {
				RCKeyObj rcKeyObj = iterator.next();
				if(keyId == rcKeyObj.getKeyId() && rcKeyObj.getCodeId() > 0) {
					rcKeys.add(rcKeyObj);
					break;
				}
			}
		}
		command.setGroupId(currentKeyGroupItem.getGroupId());
		command.setRcKeys(rcKeys);
		command.setSysDevice(MobileUtil.getSysDeviceInfo(getActivity()));
		return command;
	}

	/**
	 * Resets all six buttons to disabled, then walks every list in the group's map and enables a
	 * button when an entry with its key id has a codeId above zero. The break only ends the scan
	 * of the current list. Example: a list holding key 2 with codeId 0 and then key 2 with codeId
	 * 7 ends with the wind speed button enabled. A null group leaves every button disabled.
	 */
	protected void checkKeyEnable(RCKeyGroupItem keyGroupItem) {
		currentKeyGroupItem = keyGroupItem;
		btRemoteSwitch.setEnabled(false);
		btRemoteTimer.setEnabled(false);
		btRemoteSwingWind.setEnabled(false);
		btRemoteWindSpeed.setEnabled(false);
		btRemoteWindType.setEnabled(false);
		btRemoteMuteType.setEnabled(false);
		if(currentKeyGroupItem != null) {
			LinkedHashMap<String, List<RCKeyObj>>  rcKeyObjMap = keyGroupItem.getRcKeyObjMap();
			Set<String> rcKeySet = rcKeyObjMap.keySet();
			Iterator<String> rcKeyIterator = rcKeySet.iterator();
			while (rcKeyIterator.hasNext()) {
				String rcKey = rcKeyIterator.next();
				List<RCKeyObj> rcKeyObjs = rcKeyObjMap.get(rcKey);
				Iterator<RCKeyObj> iterator = rcKeyObjs.iterator();
				while (iterator.hasNext()) {
					RCKeyObj rcKeyObj = iterator.next();
					if(1 == rcKeyObj.getKeyId()){
						if(rcKeyObj.getCodeId() > 0){
							btRemoteSwitch.setEnabled(true);
							break;
						}else{
							btRemoteSwitch.setEnabled(false);
						}
					}else if(2 == rcKeyObj.getKeyId()){
						if(rcKeyObj.getCodeId() > 0){
							btRemoteWindSpeed.setEnabled(true);
							break;
						}else{
							btRemoteWindSpeed.setEnabled(false);
						}
					}else if(3 == rcKeyObj.getKeyId()){
						if(rcKeyObj.getCodeId() > 0){
							btRemoteSwingWind.setEnabled(true);
							break;
						}else{
							btRemoteSwingWind.setEnabled(false);
						}
					}else if(4 == rcKeyObj.getKeyId()){
						if(rcKeyObj.getCodeId() > 0){
							btRemoteTimer.setEnabled(true);
							break;
						}else{
							btRemoteTimer.setEnabled(false);
						}
					}else if(5 == rcKeyObj.getKeyId()){
						if(rcKeyObj.getCodeId() > 0){
							btRemoteWindType.setEnabled(true);
							break;
						}else{
							btRemoteWindType.setEnabled(false);
						}
					}else if(6 == rcKeyObj.getKeyId()){
						if(rcKeyObj.getCodeId() > 0){
							btRemoteMuteType.setEnabled(true);
							break;
						}else{
							btRemoteMuteType.setEnabled(false);
						}
					}
				}
			}
		}
	}

	/**
	 * Created on first use from the current activity and reused for every later toast.
	 */
	public Toastor getToastor() {
		if (toastor == null) {
			toastor = new Toastor(getActivity());
		}
		return toastor;
	}

	/**
	 * The key id sent for each button here must match the key id that checkKeyEnable tests for
	 * that button.
	 */
	@Override public void onClick(View view) {
		switch (view.getId()){
		case R.id.bt_remote_switch:{
			sendcmd(1);
			break;
		}
		case R.id.bt_remote_timer:{
			sendcmd(4);
			break;
		}
		case R.id.bt_swing_wind:{
			sendcmd(3);
			break;
		}
		case R.id.bt_remote_wind_speed: {
			sendcmd(2);
			break;
		}
		case R.id.bt_remote_mute:{
			sendcmd(6);
			break;
		}
		case R.id.bt_remote_wind_type: {
			sendcmd(5);
			break;
		}
		default:
			break;
		}
	}
	
	/**
	 * Allows at most one send per 200 ms. Example: last send at 1000 and a click at 1150 gives
	 * 150, so only a toast appears and lastTime stays 1000; a click at 1250 gives 250 and is sent.
	 * Rejected clicks do not move lastTime, so they never extend the wait.
	 */
	private void sendcmd(int keyId){
		long currentTime = System.currentTimeMillis();
		// 200ms
		long priod = currentTime - lastTime;
		if(priod < 200){
			String toast = "短时间内操作过快，慢点吧！";
			getToastor().showSingletonLongToast(toast);
		}else{
			lastTime = currentTime;
			HELPER.sendHomeCmd(findCommand(keyId));
			//震动提示
			getSmartHomeNotifier().viberate();
		}
	}

	/**
	 * Built and initialised with the current activity on the first call, then reused for later
	 * vibrations.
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
		// Reloads the device's groups from the helper and passes the one with the same group id to
		// checkKeyEnable; with no match the buttons keep their state. currentKeyGroupItem must be
		// non-null here, which refreshRemoteKey checks before calling.
		List<RCKeyGroupItem> rcKeyGroupItems = SmartHomeApp.getIntanceHelper().getRCKeyGroupItems(deviceObj.getDeviceId());
		Iterator<RCKeyGroupItem> iterator = rcKeyGroupItems.iterator();
		while (iterator.hasNext()) {
			RCKeyGroupItem item = iterator.next();
			if(item.getGroupId() == currentKeyGroupItem.getGroupId()){
				checkKeyEnable(item);
				break;
			}
		}
	}

	@Override
	public void refreshRemoteKey(RCKeyGroupItem rcKeyGroupItem) {
		// The new group is stored first so that handleRemoteListKey matches on its group id; a
		// null group is stored but leaves the buttons as they are.
		currentKeyGroupItem = rcKeyGroupItem;
		if(currentKeyGroupItem != null){
			handleRemoteListKey();
		}
	}

	@Override
	public RCKeyGroupItem getRCKeyGroupItem() {
		return currentKeyGroupItem;
	}
}
