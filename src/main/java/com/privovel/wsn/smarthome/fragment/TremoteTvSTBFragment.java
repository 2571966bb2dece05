/*
 * Shows a remote-control page for a TV and a set-top box, taking the device and its key group from
 * the fragment arguments. Buttons start disabled and are enabled only for key ids that have a
 * learned code (codeId > 0). A click maps the view id to a key id, builds an exec command for it
 * with findCommand, sends it through the app helper and vibrates. Number keys sit in a separate
 * dialog that is wired and enabled the same way. Views must be bound by initView, after
 * onCreateView and in onActivityCreated, before any enabling pass runs.
 */
package com.privovel.wsn.smarthome.fragment;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;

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
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

/**
 * One listener instance serves every button in the main layout and in the number dialog, so
 * onClick dispatches only on view id and both layouts must use distinct ids.
 */
public class TremoteTvSTBFragment extends BaseInfraredRemoteFragment implements View.OnClickListener {

	private SmartHomeNotifier smartHomeNotifier;
	private View rootView;
	private Button stbTvSwitch;
	private ImageButton stbTvSet;
	private Button stbSwitch, stbMenu,
	stbMute, stbSet, stbSearch, stbBack, stbHome;
	private ImageButton stbTvAv;
	private ImageButton stbVolAdd, stbVolReduce;
	private Button stbPrevious, stbNext, stbTop, stbBottom, stbLeft, stbRight,
			stbCenter;
	private Button stbDemand;
	private Button stbNumControl;
	private Button stbTV;

	/**
	 * Source of the key map used both to enable buttons and to build commands; replaced by
	 * checkKeyEnable and refreshRemoteKey, and may be null when no arguments were supplied.
	 */
	private RCKeyGroupItem currentKeyGroupItem;

	private Toastor toastor;
	private DeviceObj deviceObj;

	/**
	 * Holds the most recently shown number dialog; onClick dismisses it after a dialog button is
	 * pressed, which relies on showTvNumberDialog having set it first.
	 */
	private AlertDialog dialog;
	private Button stbTvVolumeAdd;
	private Button stbTvVolumeReduce;

	/**
	 * Obtained once, when the fragment instance is constructed, and used for every send in
	 * onClick.
	 */
	MinaHelper HELPER = SmartHomeApp.getIntanceHelper();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Without a parent container no view is inflated, so rootView stays null and initView
		// would fail if it were reached.
		if (container == null) {
			return null;
		}
		rootView = inflater.inflate(R.layout.activity_remote_tv_stb_fragment,
				container, false);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// When there are no arguments at all, both values stay null and the method falls through
		// with a null device and key group; onResume then catches the missing device.
		Serializable tempOb1 = null, tempOb2 = null;
		if (getArguments() != null) {
			tempOb1 = getArguments().getSerializable("deviceObj");
			tempOb2 = getArguments().getSerializable("rcKeyGroupItem");
			// Returning here skips initView, so no button is bound or wired for a page that is
			// being closed.
			if (tempOb1 == null) {
				getToastor().showSingletonLongToast("遥控模板参数错误");
				getActivity().finish();
				return;
			}
			if (tempOb2 == null) {
				getToastor().showSingletonLongToast("遥控模板参数错误");
				getActivity().finish();
				return;
			}
		}

		// The casts require the arguments to hold a DeviceObj under "deviceObj" and an
		// RCKeyGroupItem under "rcKeyGroupItem"; any other type throws ClassCastException.
		deviceObj = (DeviceObj) tempOb1;
		currentKeyGroupItem = (RCKeyGroupItem) tempOb2;

		// initView must come after the fields are set, because its final checkKeyEnable call reads
		// currentKeyGroupItem to decide which buttons to enable.
		initView();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, so a page created without a device is closed, with a toast, even
		// when onActivityCreated took the no-arguments path.
		if (deviceObj == null) {
			getToastor().showSingletonLongToast("遥控参数错误");
			getActivity().finish();
			return;
		}
	}

	private void initView() {
		stbTvSwitch = (Button) rootView.findViewById(R.id.remote_stb_tv_switch);
		stbTvSet = (ImageButton) rootView.findViewById(R.id.remote_stb_tv_set);
		stbTvAv = (ImageButton) rootView.findViewById(R.id.remote_stb_tv_av);
		stbTvVolumeAdd = (Button) rootView
				.findViewById(R.id.remote_stb_tv_volume_add);
		stbTvVolumeReduce = (Button) rootView
				.findViewById(R.id.remote_stb_tv_volume_reduce);

		stbSwitch = (Button) rootView.findViewById(R.id.remote_stb_switch);
		stbMenu = (Button) rootView.findViewById(R.id.remote_stb_menu);
		stbMute = (Button) rootView.findViewById(R.id.remote_stb_mute);
		stbSet = (Button) rootView.findViewById(R.id.remote_stb_set);
		stbSearch = (Button) rootView.findViewById(R.id.remote_stb_search);
		stbHome = (Button) rootView.findViewById(R.id.remote_stb_home);
		stbBack = (Button) rootView.findViewById(R.id.remote_stb_back);
		stbVolAdd = (ImageButton) rootView.findViewById(R.id.remote_stb_vol_add);
		stbVolReduce = (ImageButton) rootView
				.findViewById(R.id.remote_stb_vol_reduce);

		stbPrevious = (Button) rootView.findViewById(R.id.remote_stb_previous);
		stbNext = (Button) rootView.findViewById(R.id.remote_stb_next);
		stbTop = (Button) rootView.findViewById(R.id.remote_stb_top);
		stbBottom = (Button) rootView.findViewById(R.id.remote_stb_bottom);
		stbLeft = (Button) rootView.findViewById(R.id.remote_stb_left);
		stbRight = (Button) rootView.findViewById(R.id.remote_stb_right);
		stbCenter = (Button) rootView.findViewById(R.id.remote_stb_center);
		stbDemand = (Button) rootView.findViewById(R.id.remote_stb_demand);

		stbNumControl = (Button) rootView.findViewById(R.id.remote_stb_num);
		stbTV = (Button) rootView.findViewById(R.id.remote_stb_tv);

		// Disables all 23 key buttons before wiring; stbNumControl is not among them and stays
		// enabled, since it only opens the dialog.
		setKeyGone();
		stbTvSwitch.setOnClickListener(this);
		stbTvSet.setOnClickListener(this);
		stbTvAv.setOnClickListener(this);
		stbTvVolumeAdd.setOnClickListener(this);
		stbTvVolumeReduce.setOnClickListener(this);
		stbSwitch.setOnClickListener(this);
		stbMenu.setOnClickListener(this);
		stbMute.setOnClickListener(this);
		stbSet.setOnClickListener(this);
		stbSearch.setOnClickListener(this);
		stbBack.setOnClickListener(this);
		stbHome.setOnClickListener(this);
		stbVolAdd.setOnClickListener(this);
		stbVolReduce.setOnClickListener(this);

		stbPrevious.setOnClickListener(this);
		stbNext.setOnClickListener(this);
		stbTop.setOnClickListener(this);
		stbBottom.setOnClickListener(this);
		stbLeft.setOnClickListener(this);
		stbRight.setOnClickListener(this);
		stbCenter.setOnClickListener(this);
		stbDemand.setOnClickListener(this);

		stbNumControl.setOnClickListener(this);
		stbTV.setOnClickListener(this);
		// Passing the current group re-assigns the same field and then enables the buttons whose
		// keys carry a learned code; with a null group every key button stays disabled.
		checkKeyEnable(currentKeyGroupItem);

	}

	/**
	 * 查找该命令对应参数
	 */
	public BaseRCCommand findCommand(int keyId) {
		// Builds an OP_RC_CODE_EXEC command for one key id. The key map is indexed by the id as a
		// decimal string, so key 13 is looked up under "13". Only the first RCKeyObj in that list
		// with a matching id and a learned code (codeId > 0) is added, so rcKeys holds at most one
		// key. With no match the command goes out with an empty set. deviceObj and
		// currentKeyGroupItem must be non-null.
		BaseRCCommand baseRCCommand = new BaseRCCommand();
		Set<RCKeyObj> rcKeys = new HashSet<RCKeyObj>();
		baseRCCommand.setRcCode("OP_RC_CODE_EXEC");
		// Home id, user name and creator are read from the app helper on each call, so every
		// command carries the values current at click time.
		baseRCCommand.setHomeId(SmartHomeApp.getIntanceHelper().getHomeId());
		baseRCCommand.setUsername(SmartHomeApp.getIntanceHelper()
				.getUsername());
		baseRCCommand.setHomeCreator(SmartHomeApp.getIntanceHelper()
				.getCreator());
		baseRCCommand.setDeviceId(deviceObj.getDeviceId());

		LinkedHashMap<String, List<RCKeyObj>> rcKeyObjMap = currentKeyGroupItem
				.getRcKeyObjMap();
		if (rcKeyObjMap.containsKey(String.valueOf(keyId))) {
			List<RCKeyObj> rcKeyObjs = rcKeyObjMap.get(String.valueOf(keyId));
			for (RCKeyObj obj : rcKeyObjs) {
				if (keyId == obj.getKeyId() && obj.getCodeId() > 0) {
					rcKeys.add(obj);
					break;
				}
			}
		}
		baseRCCommand.setGroupId(currentKeyGroupItem.getGroupId());
		baseRCCommand.setRcKeys(rcKeys);
		baseRCCommand.setSysDevice(MobileUtil.getSysDeviceInfo(getActivity()));
		return baseRCCommand;
	}

	/**
	 * Stores the given group, resets all 23 key buttons, then walks every key list and sets each
	 * matching button from its learned code. Ids outside 1 to 23 are ignored here; ids 24 to 35
	 * are handled by initTVNumber. Requires initView to have bound the buttons first.
	 */
	protected void checkKeyEnable(RCKeyGroupItem keyGroupItem) {
		currentKeyGroupItem = keyGroupItem;
		// The reset makes the result depend only on the new group, so a key learned in an earlier
		// group does not stay enabled.
		setKeyGone();
		if (currentKeyGroupItem != null) {
			LinkedHashMap<String, List<RCKeyObj>> rcKeyObjMap = keyGroupItem
					.getRcKeyObjMap();
			Set<String> rcKeySet = rcKeyObjMap.keySet();
			// Every list in the map is scanned, not only the ones whose key string matches an id,
			// so an entry's own key id decides which button it affects.
			for (String rcKey : rcKeySet) {
				List<RCKeyObj> rcKeyObjs = rcKeyObjMap.get(rcKey);
				// key ids 1-5 are the TV keys, 6-23 the set-top box keys
				for (RCKeyObj o : rcKeyObjs) {
					// Within one list a learned entry enables its button and breaks out of that
					// list, while an unlearned one disables it and the scan goes on. Example: list
					// "7" holding codeId 0 then codeId 12 first disables stbMenu, then enables it
					// and stops. Any entries after the break in that list are not checked.
					if (1 == o.getKeyId()) {
						if (o.getCodeId() > 0) {
							stbTvSwitch.setEnabled(true);
							break;
						} else {
							stbTvSwitch.setEnabled(false);
						}
					} else if (2 == o.getKeyId()) {
						if (o.getCodeId() > 0) {
							stbTvVolumeAdd.setEnabled(true);
							break;
						} else {
							stbTvVolumeAdd.setEnabled(false);
						}
					} else if (3 == o.getKeyId()) {
						if (o.getCodeId() > 0) {
							stbTvVolumeReduce.setEnabled(true);
							break;
						} else {
							stbTvVolumeReduce.setEnabled(false);
						}
					} else if (4 == o.getKeyId()) {
						if (o.getCodeId() > 0) {
							stbTvSet.setEnabled(true);
							break;
						} else {
							stbTvSet.setEnabled(false);
						}
					} else if (5 == o.getKeyId()) {
						if (o.getCodeId() > 0) {
							stbTvAv.setEnabled(true);
							break;
						} else {
							stbTvAv.setEnabled(false);
						}
					} else if (6 == o.getKeyId()) {
						if (o.getCodeId() > 0) {
							stbSwitch.setEnabled(true);
							break;
						} else {
							stbSwitch.setEnabled(false);
						}
					} else if (7 == o.getKeyId()) {
						if (o.getCodeId() > 0) {
							stbMenu.setEnabled(true);
							break;
						} else {
							stbMenu.setEnabled(false);
						}
					} else if (8 == o.getKeyId()) {
						if (o.getCodeId() > 0) {
							stbMute.setEnabled(true);
							break;
						} else {
							stbMute.setEnabled(false);
						}
					} else if (9 == o.getKeyId()) {
						if (o.getCodeId() > 0) {
							stbSet.setEnabled(true);
							break;
						} else {
							stbSet.setEnabled(false);
						}
					} else if (10 == o.getKeyId()) {
						if (o.getCodeId() > 0) {
							stbSearch.setEnabled(true);
							break;
						} else {
							stbSearch.setEnabled(false);
						}
					} else if (11 == o.getKeyId()) {
						if (o.getCodeId() > 0) {
							stbHome.setEnabled(true);
							break;
						} else {
							stbHome.setEnabled(false);
						}
					} else if (12 == o.getKeyId()) {
						if (o.getCodeId() > 0) {
							stbBack.setEnabled(true);
							break;
						} else {
							stbBack.setEnabled(false);
						}
					} else if (13 == o.getKeyId()) {
						if (o.getCodeId() > 0) {
							stbVolAdd.setEnabled(true);
							break;
						} else {
							stbVolAdd.setEnabled(false);
						}
					} else if (14 == o.getKeyId()) {
						if (o.getCodeId() > 0) {
							stbVolReduce.setEnabled(true);
							break;
						} else {
							stbVolReduce.setEnabled(false);
						}
					} else if (15 == o.getKeyId()) {
						if (o.getCodeId() > 0) {
							stbPrevious.setEnabled(true);
							break;
						} else {
							stbPrevious.setEnabled(false);
						}
					} else if (16 == o.getKeyId()) {
						if (o.getCodeId() > 0) {
							stbNext.setEnabled(true);
							break;
						} else {
							stbNext.setEnabled(false);
						}
					} else if (17 == o.getKeyId()) {
						if (o.getCodeId() > 0) {
							stbTop.setEnabled(true);
							break;
						} else {
							stbTop.setEnabled(false);
						}
					} else if (18 == o.getKeyId()) {
						if (o.getCodeId() > 0) {
							stbBottom.setEnabled(true);
							break;
						} else {
							stbBottom.setEnabled(false);
						}
					} else if (19 == o.getKeyId()) {
						if (o.getCodeId() > 0) {
							stbLeft.setEnabled(true);
							break;
						} else {
							stbLeft.setEnabled(false);
						}
					} else if (20 == o.getKeyId()) {
						if (o.getCodeId() > 0) {
							stbRight.setEnabled(true);
							break;
						} else {
							stbRight.setEnabled(false);
						}
					} else if (21 == o.getKeyId()) {
						if (o.getCodeId() > 0) {
							stbCenter.setEnabled(true);
							break;
						} else {
							stbCenter.setEnabled(false);
						}
					} else if (22 == o.getKeyId()) {
						if (o.getCodeId() > 0) {
							stbDemand.setEnabled(true);
							break;
						} else {
							stbDemand.setEnabled(false);
						}
					} else if (23 == o.getKeyId()) {
						if (o.getCodeId() > 0) {
							stbTV.setEnabled(true);
							break;
						} else {
							stbTV.setEnabled(false);
						}
					}
				}
			}
		}

	}

	/**
	 * Disables exactly the buttons that checkKeyEnable may enable, one per key id 1 to 23; it
	 * dereferences every field, so it must run after initView.
	 */
	private void setKeyGone() {
		stbTvSwitch.setEnabled(false);
		stbTvSet.setEnabled(false);
		stbTvAv.setEnabled(false);
		stbTvVolumeAdd.setEnabled(false);
		stbTvVolumeReduce.setEnabled(false);
		stbSwitch.setEnabled(false);
		stbMenu.setEnabled(false);
		stbMute.setEnabled(false);
		stbSet.setEnabled(false);
		stbSearch.setEnabled(false);
		stbBack.setEnabled(false);
		stbHome.setEnabled(false);
		stbVolAdd.setEnabled(false);
		stbVolReduce.setEnabled(false);
		stbPrevious.setEnabled(false);
		stbNext.setEnabled(false);
		stbTop.setEnabled(false);
		stbBottom.setEnabled(false);
		stbLeft.setEnabled(false);
		stbRight.setEnabled(false);
		stbCenter.setEnabled(false);
		stbDemand.setEnabled(false);
		stbTV.setEnabled(false);
	}

	/**
	 * Created lazily on first use and reused, so all error messages go through one Toastor bound
	 * to the current activity.
	 */
	public Toastor getToastor() {
		if (toastor == null) {
			toastor = new Toastor(getActivity());
		}
		return toastor;
	}

	@Override
	public void onClick(View v) {
		// Each main-layout button sends the command for one fixed key id; the ids follow the key
		// numbering, not the order of the cases.
		switch (v.getId()) {
		// tv操作区
		case R.id.remote_stb_tv_switch:
			// The TV area covers key ids 1 to 5: switch 1, volume up 2, volume down 3, set 4, AV
			// 5.
			HELPER.sendHomeCmd(findCommand(1));
			getSmartHomeNotifier().viberate();
			break;
		case R.id.remote_stb_tv_set:
			HELPER.sendHomeCmd(findCommand(4));
			getSmartHomeNotifier().viberate();
			break;
		case R.id.remote_stb_tv_av:
			HELPER.sendHomeCmd(findCommand(5));
			getSmartHomeNotifier().viberate();
			break;
		case R.id.remote_stb_tv_volume_add:
			HELPER.sendHomeCmd(findCommand(2));
			getSmartHomeNotifier().viberate();
			break;
		case R.id.remote_stb_tv_volume_reduce:
			HELPER.sendHomeCmd(findCommand(3));
			getSmartHomeNotifier().viberate();
			break;
		// 机顶盒操作区
		case R.id.remote_stb_switch:
			HELPER.sendHomeCmd(findCommand(6));
			getSmartHomeNotifier().viberate();
			break;
		case R.id.remote_stb_set:
			HELPER.sendHomeCmd(findCommand(9));
			getSmartHomeNotifier().viberate();
			break;
		case R.id.remote_stb_menu:
			HELPER.sendHomeCmd(findCommand(7));
			getSmartHomeNotifier().viberate();
			break;
		case R.id.remote_stb_mute:
			HELPER.sendHomeCmd(findCommand(8));
			getSmartHomeNotifier().viberate();
			break;
		case R.id.remote_stb_search:
			HELPER.sendHomeCmd(findCommand(10));
			getSmartHomeNotifier().viberate();
			break;
		case R.id.remote_stb_home:
			HELPER.sendHomeCmd(findCommand(11));
			getSmartHomeNotifier().viberate();
			break;
		case R.id.remote_stb_vol_add:
			HELPER.sendHomeCmd(findCommand(13));
			getSmartHomeNotifier().viberate();
			break;
		case R.id.remote_stb_vol_reduce:
			HELPER.sendHomeCmd(findCommand(14));
			getSmartHomeNotifier().viberate();
			break;
		// OK键盘区
		case R.id.remote_stb_center:
			HELPER.sendHomeCmd(findCommand(21));
			getSmartHomeNotifier().viberate();
			break;
		case R.id.remote_stb_top:
			HELPER.sendHomeCmd(findCommand(17));
			getSmartHomeNotifier().viberate();
			break;
		case R.id.remote_stb_bottom:
			HELPER.sendHomeCmd(findCommand(18));
			getSmartHomeNotifier().viberate();
			break;
		case R.id.remote_stb_left:
			HELPER.sendHomeCmd(findCommand(19));
			getSmartHomeNotifier().viberate();
			break;
		case R.id.remote_stb_right:
			HELPER.sendHomeCmd(findCommand(20));
			getSmartHomeNotifier().viberate();
			break;
		case R.id.remote_stb_back:
			HELPER.sendHomeCmd(findCommand(12));
			getSmartHomeNotifier().viberate();
			break;
		case R.id.remote_stb_previous:
			HELPER.sendHomeCmd(findCommand(15));
			getSmartHomeNotifier().viberate();
			break;
		case R.id.remote_stb_next:
			HELPER.sendHomeCmd(findCommand(16));
			getSmartHomeNotifier().viberate();
			break;
		case R.id.remote_stb_demand:
			HELPER.sendHomeCmd(findCommand(22));
			getSmartHomeNotifier().viberate();
			break;
		// The number button sends nothing itself; it only opens the dialog, whose keys come back
		// to this method.
		case R.id.remote_stb_num:
			showTvNumberDialog();
			break;
		case R.id.remote_stb_tv:
			HELPER.sendHomeCmd(findCommand(23));
			getSmartHomeNotifier().viberate();
			break;
		// Confirm and cancel only close the dialog; neither sends a command.
		case R.id.button_cancle:
			dialog.dismiss();
			break;
		case R.id.button_sure:
			dialog.dismiss();
			break;
		// Number keys send and then close the dialog, without vibrating. Digits 1 to 9 map to key
		// ids 24 to 32, digit 0 to 33, and items 10 and 11 to 34 and 35.
		case R.id.btn_item_1:
			HELPER.sendHomeCmd(findCommand(24));
			dialog.dismiss();
			break;
		case R.id.btn_item_2:
			HELPER.sendHomeCmd(findCommand(25));
			dialog.dismiss();
			break;
		case R.id.btn_item_3:
			HELPER.sendHomeCmd(findCommand(26));
			dialog.dismiss();
			break;
		case R.id.btn_item_4:
			HELPER.sendHomeCmd(findCommand(27));
			dialog.dismiss();
			break;
		case R.id.btn_item_5:
			HELPER.sendHomeCmd(findCommand(28));
			dialog.dismiss();
			break;
		case R.id.btn_item_6:
			HELPER.sendHomeCmd(findCommand(29));
			dialog.dismiss();
			break;
		case R.id.btn_item_7:
			HELPER.sendHomeCmd(findCommand(30));
			dialog.dismiss();
			break;
		case R.id.btn_item_8:
			HELPER.sendHomeCmd(findCommand(31));
			dialog.dismiss();
			break;
		case R.id.btn_item_9:
			HELPER.sendHomeCmd(findCommand(32));
			dialog.dismiss();
			break;
		case R.id.btn_item_0:
			HELPER.sendHomeCmd(findCommand(33));
			dialog.dismiss();
			break;
		case R.id.btn_item_10:
			HELPER.sendHomeCmd(findCommand(34));
			dialog.dismiss();
			break;
		case R.id.btn_item_11:
			HELPER.sendHomeCmd(findCommand(35));
			dialog.dismiss();
			break;
		}

	}

	/**
	 * Builds a fresh dialog on every call and routes all of its buttons to this fragment's
	 * onClick, which dismisses whichever dialog is stored in the field.
	 */
	public void showTvNumberDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		// Overwrites the field, so a later confirm or key press dismisses only the newest dialog.
		dialog = builder.create();
		View contentView = View.inflate(getActivity(),
				R.layout.stb_tv_num_dialog, null);
		Button remote_tv_sure = (Button) contentView
				.findViewById(R.id.button_sure);
		Button remote_tv_cancle = (Button) contentView
				.findViewById(R.id.button_cancle);

		remote_tv_sure.setOnClickListener(this);
		remote_tv_cancle.setOnClickListener(this);
		initTVNumber(contentView);
		// Zero spacing lets the inflated layout fill the dialog without extra padding around it.
		dialog.setView(contentView, 0, 0, 0, 0);
		dialog.show();
	}

	/**
	 * Binds the twelve number keys of the dialog, wires them to onClick and enables only those
	 * with a learned code for key ids 24 to 35. The buttons are locals, so later key-group
	 * refreshes reach them only when the dialog is opened again.
	 */
	private void initTVNumber(View contentView) {
		Button numberKey1 = (Button) contentView.findViewById(R.id.btn_item_1);
		Button numberKey2 = (Button) contentView.findViewById(R.id.btn_item_2);
		Button numberKey3 = (Button) contentView.findViewById(R.id.btn_item_3);
		Button numberKey4 = (Button) contentView.findViewById(R.id.btn_item_4);
		Button numberKey5 = (Button) contentView.findViewById(R.id.btn_item_5);
		Button numberKey6 = (Button) contentView.findViewById(R.id.btn_item_6);
		Button numberKey7 = (Button) contentView.findViewById(R.id.btn_item_7);
		Button numberKey8 = (Button) contentView.findViewById(R.id.btn_item_8);
		Button numberKey9 = (Button) contentView.findViewById(R.id.btn_item_9);
		Button numberKey0 = (Button) contentView.findViewById(R.id.btn_item_0);
		Button numberKey10 = (Button) contentView
				.findViewById(R.id.btn_item_10);
		Button numberKey11 = (Button) contentView
				.findViewById(R.id.btn_item_11);

		// Every number key starts disabled, so with a null group or a key missing from the map
		// that button stays unusable.
		numberKey1.setEnabled(false);
		numberKey2.setEnabled(false);
		numberKey3.setEnabled(false);
		numberKey4.setEnabled(false);
		numberKey5.setEnabled(false);
		numberKey6.setEnabled(false);
		numberKey7.setEnabled(false);
		numberKey8.setEnabled(false);
		numberKey9.setEnabled(false);
		numberKey0.setEnabled(false);
		numberKey10.setEnabled(false);
		numberKey11.setEnabled(false);

		numberKey1.setOnClickListener(this);
		numberKey2.setOnClickListener(this);
		numberKey3.setOnClickListener(this);
		numberKey4.setOnClickListener(this);
		numberKey5.setOnClickListener(this);
		numberKey6.setOnClickListener(this);
		numberKey7.setOnClickListener(this);
		numberKey8.setOnClickListener(this);
		numberKey9.setOnClickListener(this);
		numberKey0.setOnClickListener(this);
		numberKey10.setOnClickListener(this);
		numberKey11.setOnClickListener(this);

		// Uses the same scan-and-break rule as checkKeyEnable: a learned entry enables its key and
		// ends the scan of that list.
		if (currentKeyGroupItem != null) {
			LinkedHashMap<String, List<RCKeyObj>> rcKeyObjMap = currentKeyGroupItem
					.getRcKeyObjMap();
			Set<String> rcKeySet = rcKeyObjMap.keySet();
			for (String rcKey : rcKeySet) {
				List<RCKeyObj> rcKeyObjs = rcKeyObjMap.get(rcKey);
				// key ids 24-35 are the number pad keys
				for (RCKeyObj o : rcKeyObjs) {
					if (24 == o.getKeyId()) {
						if (o.getCodeId() > 0) {
							numberKey1.setEnabled(true);
							break;
						} else {
							numberKey1.setEnabled(false);
						}
					} else if (25 == o.getKeyId()) {
						if (o.getCodeId() > 0) {
							numberKey2.setEnabled(true);
							break;
						} else {
							numberKey2.setEnabled(false);
						}
					} else if (26 == o.getKeyId()) {
						if (o.getCodeId() > 0) {
							numberKey3.setEnabled(true);
							break;
						} else {
							numberKey3.setEnabled(false);
						}
					} else if (27 == o.getKeyId()) {
						if (o.getCodeId() > 0) {
							numberKey4.setEnabled(true);
							break;
						} else {
							numberKey4.setEnabled(false);
						}
					} else if (28 == o.getKeyId()) {
						if (o.getCodeId() > 0) {
							numberKey5.setEnabled(true);
							break;
						} else {
							numberKey5.setEnabled(false);
						}
					} else if (29 == o.getKeyId()) {
						if (o.getCodeId() > 0) {
							numberKey6.setEnabled(true);
							break;
						} else {
							numberKey6.setEnabled(false);
						}
					} else if (30 == o.getKeyId()) {
						if (o.getCodeId() > 0) {
							numberKey7.setEnabled(true);
							break;
						} else {
							numberKey7.setEnabled(false);
						}
					} else if (31 == o.getKeyId()) {
						if (o.getCodeId() > 0) {
							numberKey8.setEnabled(true);
							break;
						} else {
							numberKey8.setEnabled(false);
						}
					} else if (32 == o.getKeyId()) {
						if (o.getCodeId() > 0) {
							numberKey9.setEnabled(true);
							break;
						} else {
							numberKey9.setEnabled(false);
						}
					} else if (33 == o.getKeyId()) {
						if (o.getCodeId() > 0) {
							numberKey0.setEnabled(true);
							break;
						} else {
							numberKey0.setEnabled(false);
						}
					} else if (34 == o.getKeyId()) {
						if (o.getCodeId() > 0) {
							numberKey10.setEnabled(true);
							break;
						} else {
							numberKey10.setEnabled(false);
						}
					} else if (35 == o.getKeyId()) {
						if (o.getCodeId() > 0) {
							numberKey11.setEnabled(true);
							break;
						} else {
							numberKey11.setEnabled(false);
						}
					}
				}
			}
		}
	}

	/**
	 * Created and initialised with the activity on first use, then reused for every vibration
	 * after a button press.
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
		// Reloads this device's key groups from the app helper and reapplies the one with the same
		// group id, so newly learned keys become enabled. If no group matches, the buttons and
		// currentKeyGroupItem are left unchanged. deviceObj and currentKeyGroupItem must be
		// non-null.
		List<RCKeyGroupItem> rcKeyGroupItems = SmartHomeApp.getIntanceHelper()
				.getRCKeyGroupItems(deviceObj.getDeviceId());
		for (RCKeyGroupItem groupItem : rcKeyGroupItems) {
			// Only the first match is applied; checkKeyEnable then replaces currentKeyGroupItem
			// with the reloaded group.
			if (groupItem.getGroupId() == currentKeyGroupItem.getGroupId()) {
				checkKeyEnable(groupItem);
				break;
			}
		}

	}

	@Override
	public void refreshRemoteKey(RCKeyGroupItem rcKeyGroupItem) {
		// The passed group is stored first and acts as the selector for handleRemoteListKey, which
		// swaps in the helper's copy with the same group id when one exists. A null leaves the
		// buttons as they were.
		currentKeyGroupItem = rcKeyGroupItem;
		if (currentKeyGroupItem != null) {
			handleRemoteListKey();
		}
	}

	@Override
	public RCKeyGroupItem getRCKeyGroupItem() {
		// Returns whichever group was set last, by the arguments, checkKeyEnable or
		// refreshRemoteKey; it may be null.
		return currentKeyGroupItem;
	}
}
