/*
 * Lets an admin choose which Bluetooth-lock devices a given user may operate, then submits that
 * choice and closes when the server confirms it. onCreate reads the UserDevice extra, and
 * showDeviceView builds one section per deptId. Each section has a group select-all RadioButton
 * and a TagCloudLayout whose GridAdminAdapter holds one map per device with an "isSelect" flag.
 * Those maps are the only selection state: the group buttons, the top enableAll button and the
 * save path all read or rewrite them. The reply reaches handleAdmin, which is registered in
 * onCreate and removed in onDestroy, and is passed to the handler.
 */
package com.privovel.wsn.smarthome.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.privovel.app.R;
import com.privovel.app.view.dialog.DialogView;
import com.privovel.wsn.smarthome.adapter.GridAdminAdapter;
import com.privovel.wsn.smarthome.app.OpDeviceEnum;
import com.privovel.wsn.smarthome.app.SmartHomeApp;
import com.privovel.wsn.smarthome.bean.CheckAllBean;
import com.privovel.wsn.smarthome.bean.UserDevice;
import com.privovel.wsn.smarthome.enums.UserRoleOpEnum;
import com.privovel.wsn.smarthome.helper.AdminHelper;
import com.privovel.wsn.smarthome.helper.MinaHelper;
import com.privovel.wsn.smarthome.helper.UserPowerHelper;
import com.privovel.wsn.smarthome.listener.IAdminListener;
import com.privovel.wsn.smarthome.listener.MessageHelper;
import com.privovel.wsn.smarthome.obj.BaseAcctAdmin;
import com.privovel.wsn.smarthome.obj.DeviceObj;
import com.privovel.wsn.smarthome.tagcloud.TagCloudLayout;
import com.privovel.wsn.smarthome.util.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 用户蓝牙设备授权设置
 *
 */
@SuppressWarnings("deprecation")
public class BlueDeviceAuthorizeSetActivity extends HomeBaseActivity implements OnClickListener, IAdminListener{

	/**
	 * Message code that handleAdmin puts on the handler so the save reply is processed on the
	 * thread that owns the handler.
	 */
	public static final int RECV_ACCT_BLUE_DEVICE_AUTHORIZE_SET = 500;

	private UserDevice userDevice;
	private LayoutInflater inflater;
	private RadioButton enableAll;
	private LinearLayout layoutUserDeviceMain;
	/**
	 * App-wide helper that supplies the Bluetooth-lock device list and the group names used to
	 * build and validate this screen.
	 */
	MinaHelper HELPER = SmartHomeApp.getIntanceHelper();


	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			DialogView.loadingHide();
			switch (msg.what) {
			case RECV_ACCT_BLUE_DEVICE_AUTHORIZE_SET:
				BaseAcctAdmin adminTimes = (BaseAcctAdmin) msg.obj;
				if (adminTimes.isResult()) {
					finish();
				}
				break;
			default:
				break;

			}
		}

	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_blue_device_authorize_setting);
		((TextView) findViewById(R.id.title_set)).setText("用户蓝牙设备设置");
		enableAll = (RadioButton) findViewById(R.id.enableAll);
		inflater = LayoutInflater.from(this);
		layoutUserDeviceMain = (LinearLayout) findViewById(R.id.layout_device);

		// Without a UserDevice there is no user to edit, so the screen closes; the click listeners
		// and the admin listener are then never attached.
		Serializable serializableExtra = getIntent().getSerializableExtra("userDevice");
		if (null == serializableExtra) {
			finish();
		} else {
			userDevice = (UserDevice) serializableExtra;

			showDeviceView();

			enableAll.setOnClickListener(this);
			findViewById(R.id.title_back).setOnClickListener(this);
			findViewById(R.id.bt_save_set).setOnClickListener(this);

			// Registered only after the views exist, so a reply cannot reach the handler before
			// the screen is built; onDestroy removes it again.
			MessageHelper.addAdminListener(this);
		}
	}

	@SuppressLint("UseSparseArrays")
	private void showDeviceView() {
		// Clears any earlier sections so that a rebuild does not duplicate groups.
		layoutUserDeviceMain.removeAllViews();

		// Buckets devices by deptId and keeps each group's order from the helper; e.g. (A, dept
		// 2), (B, dept 5), (C, dept 2) give {2:[A,C], 5:[B]}. Sections then appear in HashMap key
		// order, not in sorted order.
		Map<Integer, List<DeviceObj>> deviceMap = new HashMap<>();
		List<DeviceObj> devices = HELPER.getDevicesForBluePin();
		for (DeviceObj d: devices) {
			if (deviceMap.containsKey(d.getDeptId())) {
				deviceMap.get(d.getDeptId()).add(d);
			} else {
				List<DeviceObj> ds = new ArrayList<>();
				ds.add(d);
				deviceMap.put(d.getDeptId(), ds);
			}
		}

		Set<Integer> keys = deviceMap.keySet();
		for (Integer key: keys) {
			addDeviceView(key, new LinearLayout(this), deviceMap.get(key));
		}

		// While building, addDeviceView can only clear enableAll and never sets it true, so this
		// scan over all finished groups decides whether it starts checked.
		if (null != layoutUserDeviceMain) {
			CheckAllBean checkAllGroupIsChecked = this.checkAllGroupIsChecked(layoutUserDeviceMain, new CheckAllBean());
			enableAll.setSelected(checkAllGroupIsChecked.result);
			enableAll.setChecked(checkAllGroupIsChecked.result);
		}
	}

	@SuppressLint("InflateParams")
	public void addDeviceView(final Integer deptId, LinearLayout layoutAreaMain, final List<DeviceObj> list) {
		View deviceGroupLayout = inflater.inflate(R.layout.item_device_title, null);
		LinearLayout layout = (LinearLayout) deviceGroupLayout.findViewById(R.id.device_group_layout);
		final TagCloudLayout deviceGV   = (TagCloudLayout) layout.findViewById(R.id.device_container);
		TextView textView = (TextView)layout.findViewById(R.id.device_text);
		textView.setText(HELPER.getSpaceNameById(deptId));
		final RadioButton selectAllView = (RadioButton)layout.findViewById(R.id.selectAll);

		final List<Map<String, Object>> userDeviceList = new ArrayList<>();
		// The user's stored grant is a JSON list of integer IDs in which an entry of 0 means every
		// device: "[0]" marks every tag selected, "[3,7]" only devices 3 and 7, and a null parse
		// result marks none.
		List<Integer> blueDevices = JSON.parseArray(userDevice.getBlueDevices(), Integer.class);
		for (DeviceObj deviceObj : list) {
			if (null != blueDevices && (blueDevices.contains(0) || blueDevices.contains(deviceObj.getDeviceId()))) {
				// Each map carries the keys the rest of the activity reads: deviceId for saving,
				// deptId for group matching and isSelect as the selection state.
				Map<String, Object> m = new HashMap<>();
				m.put("deviceName", deviceObj.getDeviceName());
				m.put("deviceId", deviceObj.getDeviceId());
				m.put("deptId", deviceObj.getDeptId());
				m.put("isSelect", true);
				userDeviceList.add(m);
			} else {
				Map<String, Object> m = new HashMap<>();
				m.put("deviceName", deviceObj.getDeviceName());
				m.put("deviceId", deviceObj.getDeviceId());
				m.put("deptId", deviceObj.getDeptId());
				m.put("isSelect", false);
				userDeviceList.add(m);
			}
		}

		final GridAdminAdapter adapter = new GridAdminAdapter(this, userDeviceList);
		
		selectAllView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The selected flag is the button's memory, because a RadioButton click on its own
				// can check it but never uncheck it; checked is then forced to match, so both flip
				// together.
				boolean selectOrno = selectAllView.isSelected();
				selectAllView.setSelected(!selectOrno);
				selectAllView.setChecked(!selectOrno);

				//全选，全部不选

				boolean selectFlag = false;

				if (selectAllView.isChecked()){
					selectFlag = true;
				} else {
					selectFlag = false;
				}

				// The adapter was built from this group's list only, so every map matches deptId
				// and the whole group is set to the new flag.
				List<Map<String, Object>> items = adapter.getItems();
				for (Map<String, Object> map : items) {
					Object deptIdObj = map.get("deptId");
					boolean sameDeptId = deptId.equals(deptIdObj);
					if (sameDeptId) {
						map.put("isSelect", selectFlag);
					}
				}
				adapter.notifyDataSetChanged();

				// Unchecking a group clears enableAll at once, while checking it triggers a rescan
				// of all groups.
				checkAllGroupIsChecked(selectFlag, true);
			}
		});

		deviceGV.setItemClickListener(new TagCloudLayout.TagItemClickListener() {
		    @Override
            public void itemClick(int position) {
				// Flips the tapped device, then recomputes whether the whole group is selected, so
				// the group button also follows single taps.
				boolean isSelect = (boolean) adapter.getItem(position).get("isSelect");
				if (isSelect) {
					adapter.getItem(position).put("isSelect", false);
					adapter.notifyDataSetChanged();
				}else {
					adapter.getItem(position).put("isSelect", true);
					adapter.notifyDataSetChanged();
				}

				List<Map<String, Object>> items = adapter.getItems();
				boolean temp = checkGroupIsAllChecked(selectAllView, items);
				selectAllView.setSelected(temp);
				selectAllView.setChecked(temp);

				checkAllGroupIsChecked(temp, true);
			}
		});

		deviceGV.setAdapter(adapter);

		// Sets the group button from the initial flags; isUserOper false means a fully selected
		// group leaves enableAll alone until showDeviceView's final scan.
		boolean checkAllGroupIsChecked = checkGroupIsAllChecked(selectAllView, adapter.getItems());
		selectAllView.setSelected(checkAllGroupIsChecked);
		selectAllView.setChecked(checkAllGroupIsChecked);
		checkAllGroupIsChecked(checkAllGroupIsChecked, false);

		layoutUserDeviceMain.addView(layout);
	}

	/**
	 * Keeps enableAll in step after a group change: false clears it at once because one unselected
	 * group is enough, while true is confirmed by a scan of every group button, and only for user
	 * actions, since later groups may not exist yet while building.
	 */
	private void checkAllGroupIsChecked(boolean singleItemCheck, boolean isUserOper) {
		if(!singleItemCheck){
			enableAll.setSelected(singleItemCheck);
			enableAll.setChecked(singleItemCheck);
		} else {
			if (isUserOper && null != layoutUserDeviceMain) {
				CheckAllBean checkAllGroupIsChecked = this.checkAllGroupIsChecked(layoutUserDeviceMain, new CheckAllBean());
				enableAll.setSelected(checkAllGroupIsChecked.result);
				enableAll.setChecked(checkAllGroupIsChecked.result);
			}
		}
	}

	/**
	 * Walks the views under viewGroup, skipping tag containers; the first unchecked RadioButton
	 * sets result and isContinue to false, which stops descent into further child groups, and each
	 * checked one sets result true. The bean is shared through the recursion, so nested calls
	 * report through it rather than through their return values.
	 */
	private CheckAllBean checkAllGroupIsChecked(ViewGroup viewGroup, CheckAllBean checkAllBean){
		int childCount = viewGroup.getChildCount();
		for(int i=0; i<childCount; i++){
			View childAt = viewGroup.getChildAt(i);
			if (childAt instanceof TagCloudLayout) {
				continue;
			} else if (childAt instanceof RadioButton) {
				RadioButton radioButton = (RadioButton)childAt;
				if(null != radioButton){
					boolean checked = radioButton.isChecked();
					if (!checked) {
						checkAllBean.result = false;
						checkAllBean.isContinue = false;
						return checkAllBean;
					} else {
						checkAllBean.result = true;
					}
				}
			} else if (childAt instanceof ViewGroup) {
				if (checkAllBean.isContinue) {
					checkAllGroupIsChecked((ViewGroup)childAt, checkAllBean);
				}
			}
		}

		return checkAllBean;
	}

	/**
	 * True only for a non-empty list in which every isSelect is true; e.g. flags (true, true,
	 * false) give false, and an empty or null group also gives false.
	 */
	private boolean checkGroupIsAllChecked(RadioButton RadioGroupButton, List<Map<String, Object>> userDeviceList){
		boolean temp = false;
		
		if(null == userDeviceList || userDeviceList.isEmpty()){
			return temp;
		}

		for (Map<String, Object> map : userDeviceList) {
			boolean isSelect = (boolean) map.get("isSelect");
			if (isSelect) {
				temp = true;
			} else {
				temp = false;
				break;
			}
		}

		return temp;
	}

	// 全部按钮更改之后，更改内容界面的显示
	private void enableAllHandle() {
		// Uses the same selected-flag toggle as the group buttons, since a click alone cannot
		// uncheck a RadioButton.
		boolean selected = enableAll.isSelected();
		enableAll.setSelected(!selected);
		enableAll.setChecked(!selected);
		
		if(null != layoutUserDeviceMain){
			updateDeviceSelectedAllView(layoutUserDeviceMain, enableAll.isChecked());
		}

	}

	/**
	 * Pushes the enableAll value down the view tree: it rewrites isSelect in every tag container's
	 * adapter and sets every group button, recursing through the other layouts to reach them.
	 */
	private void updateDeviceSelectedAllView(ViewGroup viewGroup, boolean selectedAll){
		int childCount = viewGroup.getChildCount();
		for(int i=0; i<childCount; i++){
			View childAt = viewGroup.getChildAt(i);
			if(childAt instanceof TagCloudLayout){
				GridAdminAdapter adapter = (GridAdminAdapter) ((TagCloudLayout)childAt).getAdapter();
				if(null != adapter){
					List<Map<String, Object>> items = adapter.getItems();
					for (Map<String, Object> map : items) {
						map.put("isSelect", selectedAll);
					}
					adapter.notifyDataSetChanged();
				}
			}else if (childAt instanceof RadioButton) {
				RadioButton radioButton = (RadioButton)childAt;
				if(null != radioButton){
					radioButton.setSelected(selectedAll);
					radioButton.setChecked(selectedAll);
				}
			} else if(childAt instanceof ViewGroup){
				updateDeviceSelectedAllView((ViewGroup)childAt, selectedAll);
			}
		}
	}

	/**
	 * Checks run in order, and each one stops the save with a toast: the target is the home
	 * creator, the target is the current user, the current user lacks the device-authorize right
	 * (a non-empty message means denied), or there are no Bluetooth devices at all.
	 */
	public void saveOnClick() {
		String username = userDevice.getUsername();
		boolean homeCreator = UserPowerHelper.isHomeCreator(username);
		if (homeCreator) {
			getToastor().showSingletonLongToast("【" + username + "】是创建者，拥有设备最高权限，无需操作");
			return;
		}

		boolean isOneSelf = UserPowerHelper.isOneself(username);
		if (isOneSelf) {
			getToastor().showSingletonLongToast("蓝牙设备授权是由创建者或管理员分配的，且无法操作自己的设备权限");
			return;
		} else {
			String allowOperatorMessage = UserPowerHelper.getAllowOperatorMessage(UserRoleOpEnum.DEVICE_AUTHORIZE);
			if (!StringUtils.isEmpty(allowOperatorMessage)) {
				getToastor().showSingletonLongToast(allowOperatorMessage);
				return;
			}
		}
		//提交服务器
		if (HELPER.getDevicesForBluePin().isEmpty()) {
			getToastor().showSingletonLongToast("当前无蓝牙设备，无法操作");
			return;
		}

		List<Integer> deviceIdslist = new ArrayList<Integer>();
		// IDs come from the adapters' isSelect flags, so an empty list is sent when nothing is
		// selected.
		getselectedDevice(deviceIdslist);

		AdminHelper.userBlueDeviceAuthorizeSet(username, deviceIdslist);
		// The dialog stays up until handleAdmin's reply reaches the handler, which hides it.
		DialogView.loadingShow(this, "数据提交中,请稍等...");
	}

	private List<Integer> getselectedDevice(List<Integer> deviceIdslist){
		if(null == layoutUserDeviceMain){
			return deviceIdslist;
		}

		return getSelectedDevice(layoutUserDeviceMain, deviceIdslist);
	}

	@SuppressWarnings({ "unchecked", "unused" })
	private List<Integer> getSelectedDevice(ViewGroup viewGroup, List<Integer> deviceIdslist){
		int childCount = viewGroup.getChildCount();
		for(int i=0; i<childCount; i++){
			View childAt = viewGroup.getChildAt(i);
			if(childAt instanceof TagCloudLayout){
				GridAdminAdapter adapter = (GridAdminAdapter) ((TagCloudLayout)childAt).getAdapter();
				if (null != adapter) {
					List<Map<String, Object>> items = adapter.getItems();
					for (Map<String, Object> map : items) {
						Object deviceId = map.get("deviceId");
						Object isSelect = map.get("isSelect");
						boolean selectedFlag = (boolean) isSelect;
						if (selectedFlag) {
							deviceIdslist.add((Integer) deviceId);
						}
					}
				}
			} else if(childAt instanceof ViewGroup){
				getSelectedDevice((ViewGroup)childAt, deviceIdslist);
			}
		}

		return deviceIdslist;
	}

	@Override
	protected void onDestroy() {
		try {
			// Unregisters so that later replies no longer reach this activity; the catch lets
			// super.onDestroy still run if removal throws.
			MessageHelper.removeAdminListener(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.title_back: // 返回
				finish();
				break;
			case R.id.enableAll:
				enableAllHandle();
				break;
			case R.id.bt_save_set://确定
				saveOnClick();
				break;
            default:
			    break;
		}
	}

	@Override
	public void handleAdmin(BaseAcctAdmin admin) {
		// Only the Bluetooth-authorize reply is handled; posting it to the handler makes the
		// dialog and finish run on the handler's thread, whatever thread delivers the callback.
		if (OpDeviceEnum.OP_ACCT_BLUE_DEVICE_AUTHORIZE.name().equals(admin.getAdminCode())) {
			Message msg = new Message();
			msg.what = RECV_ACCT_BLUE_DEVICE_AUTHORIZE_SET;
			msg.obj = admin;
			handler.sendMessage(msg);
		}
	}
}
