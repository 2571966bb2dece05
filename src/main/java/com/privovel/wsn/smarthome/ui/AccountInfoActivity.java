/*
 * Displays one account's authorization details and lets the current user change them: enable
 * state, remark, deadline, camera-switch rights, group, role and per-device access. The account
 * arrives as a serialized UserDevice under the "userDevice" intent extra and is kept in
 * userDevice, which the click handlers read and the reply handling updates. Changes are sent
 * through AdminHelper, and replies come back through handleAdmin. handleAdmin wraps each reply in
 * a Message for the handler, which updates views and userDevice and hides the loading indicator.
 * Device access is drawn as one block per space, each with its own select-all button, and the
 * selected device ids are later read back from that view tree.
 */
package com.privovel.wsn.smarthome.ui;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.privovel.app.R;
import com.privovel.app.view.dialog.DialogView;
import com.privovel.print.util.DateUtils;
import com.privovel.wsn.smarthome.adapter.CommonViewHolder;
import com.privovel.wsn.smarthome.adapter.GridAdminAdapter;
import com.privovel.wsn.smarthome.app.OpDeviceEnum;
import com.privovel.wsn.smarthome.app.SmartHomeApp;
import com.privovel.wsn.smarthome.bean.CameraSwicthBean;
import com.privovel.wsn.smarthome.bean.CheckAllBean;
import com.privovel.wsn.smarthome.bean.RenameRemarBean;
import com.privovel.wsn.smarthome.bean.SmartHomeUserBean;
import com.privovel.wsn.smarthome.bean.UserDevice;
import com.privovel.wsn.smarthome.bean.UserRoleBean;
import com.privovel.wsn.smarthome.bean.UserTransferOrgunitBean;
import com.privovel.wsn.smarthome.bean.WsnOrgUnitBean;
import com.privovel.wsn.smarthome.dialog.ModifyItemNoteDialog;
import com.privovel.wsn.smarthome.dialog.PromptMessageDialog;
import com.privovel.wsn.smarthome.dialog.SingleDialog;
import com.privovel.wsn.smarthome.enums.RoleLevelEnum;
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
 * Registers itself with MessageHelper as an IAdminListener in onCreate and unregisters in
 * onDestroy, so replies only reach it while it is alive.
 */
public class AccountInfoActivity extends HomeBaseActivity implements
		View.OnClickListener , IAdminListener{
	/**
	 * Message codes that handleAdmin puts in msg.what and handleMessage switches on; each value
	 * must differ from every other code here, or two replies would land in the same case.
	 */
	public static final int RECV_DELETE=0x29; 
	public static final int RECV_ENABLE=0x27;
	public static final int RECV_DISABLE=0x28;
	public static final int RECV_REMARK=0x2A;
	public static final int RECV_RESET=0x2B;
	public static final int RECV_CAMERA_SWICTH_ENABLE = 0x2C;//摄像头切换授权
	public static final int RECV_TRANSFER_ORGUNIT = 0x2D;//用户分组转移
	public static final int RECV_CHANGE_ROLE = 0x2E;//更改组织角色
	
	/**
	 * These two codes use a separate range from the 0x27–0x2E block above; only their distinctness
	 * matters to the switch.
	 */
	public static final int RECV_ACCT_DEVICE_OP_TIMES_SET = 0x1F4;//设置设备的操作次数
	public static final int RECV_ACCT_BLUE_DEVICE_AUTHORIZE_SET = 0x1F5;//设置蓝牙设备的授权

	
	/**
	 * Shared helper from the application object; supplies the device list, group names and beans,
	 * and space names used to build this screen.
	 */
	MinaHelper HELPER = SmartHomeApp.getIntanceHelper();

	/**
	 * Global select-all button; its selected and checked states are always set together, and
	 * enableAllHandle toggles from isSelected.
	 */
	private RadioButton enableAll;
	private LayoutInflater inflater;
	private LinearLayout layoutUserDeviceMain;
	/**
	 * The account being edited; replaced wholesale in onActivityResult and mutated field by field
	 * when a matching reply arrives.
	 */
	private UserDevice userDevice;
	private ImageView enableBtn;
	private TextView accountRemark;/*用户备注*/
	private TextView userDeadline;/*用户期限*/
	private TextView cameraAuthorizeStatus;/*摄像头切换授权*/
	private TextView currentOrgunit;/*当前的所在分组*/
	private TextView currentRole;/*当前的组织角色*/
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Every message hides the loading indicator first, whatever its code; a code with no
			// case below, such as RECV_RESET, has only this effect.
			DialogView.loadingHide();
			
			
			switch (msg.what) {
			case RECV_ENABLE:
				// For enable, disable and delete, msg.obj is the bare Boolean result from
				// handleAdmin, not the BaseAcctAdmin.
				Boolean activate = (Boolean) msg.obj;
				if (activate) {
					enableBtn.setBackgroundResource(R.drawable.device_on);
					userDevice.setEnable(true);
					getToastor().showSingletonLongToast("开启成功");
				} else {
					getToastor().showSingletonLongToast("开启失败");
				}
				break;
			case RECV_DISABLE:
				Boolean disable = (Boolean) msg.obj;
				if (disable) {
					enableBtn.setBackgroundResource(R.drawable.device_off);
					userDevice.setEnable(false);
					getToastor().showSingletonLongToast("关闭成功");
				} else {
					getToastor().showSingletonLongToast("关闭失败");
				}
				break;
			case RECV_DELETE:
				Boolean delete = (Boolean) msg.obj;
				if (delete) {
					getToastor().showSingletonLongToast("删除成功");
					// A deleted account has nothing left to show, so the screen closes after the
					// toast.
					finish();
				} else {
					getToastor().showSingletonLongToast("删除失败");
				}
				break;
			case RECV_REMARK:
				BaseAcctAdmin remarkBaseAcctAdmin = (BaseAcctAdmin)msg.obj;
				if(remarkBaseAcctAdmin.isResult()){
					getToastor().showSingletonLongToast("备注成功");
					RenameRemarBean renameRemarBean = remarkBaseAcctAdmin.getRenameRemarBean();
					// The reply carries a username; userDevice is only updated when it names this
					// account, so replies about other accounts leave it alone.
					if(renameRemarBean !=null && renameRemarBean.getUsername().equals(userDevice.getUsername())){
						userDevice.setRemark(renameRemarBean.getRenameRemark());
					}
				}else{
					getToastor().showSingletonLongToast("备注失败");
					// remarkHandle writes the new remark into the view before the server answers,
					// so on failure the view is restored from the stored remark.
					accountRemark.setText((userDevice.getRemark()!=null?"备注："+ userDevice.getRemark():"备注："));
				}
				break;
			case RECV_CAMERA_SWICTH_ENABLE:
				BaseAcctAdmin baseAcctAdmin = (BaseAcctAdmin)msg.obj;
				if(baseAcctAdmin.isResult()){
					CameraSwicthBean cameraSwicthBean = baseAcctAdmin.getCameraSwicthBean();
					// Status text and toast are only updated when the reply is for this account; a
					// successful reply for another user changes nothing on screen.
					if(cameraSwicthBean !=null && cameraSwicthBean.getUsername().equals(userDevice.getUsername())){
						userDevice.setCameraSwitch(cameraSwicthBean.isEnable());
						// Reads back the value just stored, so the toast reflects the new state:
						// true gives the enabled message, false the cancelled one.
						boolean isEable = userDevice.isCameraSwitch();
						cameraAuthorizeStatus.setText(userDevice.isCameraSwitch()?"摄像头切换授权：（已授权）":"摄像头切换授权：（未授权）");
						if(isEable){
							getToastor().showSingletonLongToast("摄像头切换授权启用成功");
						}else{
							getToastor().showSingletonLongToast("摄像头切换授权取消成功");
						}
					}
				}else{
					getToastor().showSingletonLongToast("摄像头切换授权失败");
				}
				break;
				
			case RECV_TRANSFER_ORGUNIT:
				BaseAcctAdmin adminOrgunit = (BaseAcctAdmin)msg.obj;
				if(adminOrgunit.isResult()){
					getToastor().showSingletonLongToast("用户分组转移成功");
					UserTransferOrgunitBean userTransferOrgunitBean = adminOrgunit.getUserTransferOrgunitBean();
					if(userTransferOrgunitBean !=null && userTransferOrgunitBean.getUsername().equals(userDevice.getUsername())){
						userDevice.setOrgunitId(userTransferOrgunitBean.getTransferOrgunit());
						// The group name is looked up again from the new id; a null name leaves
						// the label with only its prefix.
						String orgUnitName = HELPER.getOrgUnitName(userDevice.getOrgunitId());
						currentOrgunit.setText(orgUnitName!=null?"所在分组："+orgUnitName:"所在分组：");
					}
				}else{
					getToastor().showSingletonLongToast("用户分组转移失败");
				}
				break;
				
			case RECV_CHANGE_ROLE:
				BaseAcctAdmin adminRole = (BaseAcctAdmin)msg.obj;
				if(adminRole.isResult()){
					getToastor().showSingletonLongToast("用户角色设置成功");
					UserRoleBean userRoleBean = adminRole.getRserRoleBean();
					if(userRoleBean !=null && userRoleBean.getUsername().equals(userDevice.getUsername())){
						userDevice.setRoleId(userRoleBean.getTransferRole());
						// A role id with no matching RoleLevelEnum leaves the label with only its
						// prefix, as in initView.
						RoleLevelEnum roleLevelEnum = RoleLevelEnum.getRoleLevelEnum(userDevice.getRoleId());
					    if(roleLevelEnum !=null){
						  currentRole.setText("当前角色："+roleLevelEnum.getRoleDescription());
					    }else{
						  currentRole.setText("当前角色：");
						}
					}
				}else{
					getToastor().showSingletonLongToast("用户角色设置失败");
				}
				break;
				
				
			case RECV_ACCT_DEVICE_OP_TIMES_SET:
				BaseAcctAdmin adManintimes = (BaseAcctAdmin)msg.obj;
				if(adManintimes.isResult()){
					// These two cases update the stored account silently, with no toast, and only
					// on a successful reply for this username.
					UserDevice userDeviceTimes = adManintimes.getCurrentUserDevice();
					if(userDeviceTimes!=null && userDevice.getUsername().equals(userDeviceTimes.getUsername())){
						userDevice.setDeviceOpTimes(userDeviceTimes.getDeviceOpTimes());
					}
				}
				break;
				
			case RECV_ACCT_BLUE_DEVICE_AUTHORIZE_SET:
				BaseAcctAdmin blueDeviceadAmintimes = (BaseAcctAdmin)msg.obj;
				if(blueDeviceadAmintimes.isResult()){
					UserDevice userDeviceTimes = blueDeviceadAmintimes.getCurrentUserDevice();
					if(userDeviceTimes!=null && userDevice.getUsername().equals(userDeviceTimes.getUsername())){
						userDevice.setBlueDevices(userDeviceTimes.getBlueDevices());
					}
				}
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_info_account);

		// Without the extra there is no account to show, so the activity finishes and never
		// registers as a listener.
		Serializable serializable = getIntent().getSerializableExtra(
				"userDevice");
		if (serializable == null) {
			finish();
		} else {
			userDevice = (UserDevice) serializable;
			
			initView();
			
			//用户授权操作响应
			MessageHelper.addAdminListener(this);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 2000 is both the request code passed by the deadline click and the result code this
		// screen expects back; any other combination goes to the default handling.
		if(requestCode==2000 && resultCode ==2000 && data!=null){
			Serializable serializable = data.getSerializableExtra("userDevice");
			 if(serializable!=null){
				 UserDevice mUserDevice = (UserDevice) serializable;
				 if(mUserDevice!=null){
					 // The returned UserDevice replaces the stored one, but only the deadline
					 // label is redrawn; other views keep showing values from the old object.
					 this.userDevice = mUserDevice;
					 setUserEndtime();
				 }
			 }
		}else{
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	private void initView() {

		inflater = LayoutInflater.from(this);
		
		TextView title = (TextView) findViewById(R.id.title_set);
		// Title includes the account's username in the bracketed form used by the toasts.
		title.setText("用户【"+userDevice.getUsername()+"】授权");

		findViewById(R.id.title_back).setOnClickListener(this);
		findViewById(R.id.layout_user_center).setOnClickListener(this);
		
		accountRemark = (TextView)findViewById(R.id.account_item_remark);
		userDeadline = (TextView)findViewById(R.id.user_deadline);
		currentOrgunit = (TextView)findViewById(R.id.account_current_org_unit);
		currentRole = (TextView)findViewById(R.id.account_current_org_role);
		enableBtn = (ImageView) findViewById(R.id.enable);
		cameraAuthorizeStatus = (TextView)findViewById(R.id.camera_authorize_status);
		enableAll = (RadioButton) findViewById(R.id.enableAll);
		layoutUserDeviceMain = (LinearLayout) findViewById(R.id.layout_device);
		findViewById(R.id.delete).setOnClickListener(this);
		findViewById(R.id.bt_remark).setOnClickListener(this);
		findViewById(R.id.bt_transfer_org_unit).setOnClickListener(this);//分组转移
		findViewById(R.id.bt_change_org_role).setOnClickListener(this);//角色变更
		findViewById(R.id.user_device_op_time_tv).setOnClickListener(this);//设备操作次数设置
		findViewById(R.id.user_blue_device_authorize).setOnClickListener(this);//蓝牙设备授权设置
		userDeadline.setOnClickListener(this);
		
		enableBtn.setOnClickListener(this);
		cameraAuthorizeStatus.setOnClickListener(this);
		enableAll.setOnClickListener(this);
		
		// Initial states come straight from userDevice; later changes come only from server
		// replies through the handler.
		enableBtn.setBackgroundResource(userDevice.getEnable()?
				R.drawable.device_on:R.drawable.device_off);
		cameraAuthorizeStatus.setText(userDevice.isCameraSwitch()?"摄像头切换授权：（已授权）":"摄像头切换授权：（未授权）");
		// With no devices the device area stays empty and the global select-all keeps its layout
		// state.
		if (!HELPER.getDevices().isEmpty())
			showDeviceView();
		
		accountRemark.setText((userDevice.getRemark()!=null?"备注："+ userDevice.getRemark():"备注："));
		
		String orgUnitName = HELPER.getOrgUnitName(userDevice.getOrgunitId());
		currentOrgunit.setText(orgUnitName!=null?"所在分组："+orgUnitName:"所在分组：");
		
		RoleLevelEnum roleLevelEnum = RoleLevelEnum.getRoleLevelEnum(userDevice.getRoleId());
		if(roleLevelEnum !=null){
			currentRole.setText("当前角色："+roleLevelEnum.getRoleDescription());
		}else{
			currentRole.setText("当前角色：");
		}
		
		setUserEndtime();
	}
	
	/**
	 * 设置用户到期时间
	 */
	private void setUserEndtime(){
		if(!userDevice.isDateEnable()){
			userDeadline.setText("授权期限（永久）");
		}else if(userDevice.getEndDate()!=null){
			String startTime = DateUtils.format(userDevice.getCreateDate());/*开始时间*/
			String endTime = DateUtils.format(userDevice.getEndDate()); /*结束时间*/
			userDeadline.setText("授权期限（"+startTime+" ─ "+endTime+"）");
		}else{
			userDeadline.setText("授权期限（数据错误，无法判断）");
		}
	}
	

	@SuppressLint("UseSparseArrays")
	private void showDeviceView() {
		// Cleared first so a rebuild does not stack groups on top of old ones.
		layoutUserDeviceMain.removeAllViews();
		// Groups devices by deptId. Example: devices in depts 1, 1 and 2 give {1: two devices, 2:
		// one device}, so two group views are added. Group order follows HashMap key iteration,
		// not the order of the device list.
		Map<Integer, List<DeviceObj>> deviceMap = new HashMap<Integer, List<DeviceObj>>();
		for (DeviceObj bds : HELPER.getDevices()) {
			if (deviceMap.containsKey(bds.getDeptId())) {
				deviceMap.get(bds.getDeptId()).add(bds);
			}else{
				List<DeviceObj> deviceNames = new ArrayList<DeviceObj>();
				deviceNames.add(bds);
				deviceMap.put(bds.getDeptId(), deviceNames);
			}
		}
		Set<Integer> deviceIdSet = deviceMap.keySet();
		LinearLayout linearLayout;
		for (Integer valueStr : deviceIdSet) {
			linearLayout = new LinearLayout(this);
			addDeviceView(valueStr, linearLayout, deviceMap.get(valueStr));
		}
		// The global button is set once after all groups exist; addDeviceView passes false so it
		// does not scan a half-built tree.
		if(layoutUserDeviceMain!=null){
			CheckAllBean checkAllBean = new CheckAllBean();
			CheckAllBean checkall = checkAllGroupIsChecked(layoutUserDeviceMain, checkAllBean);
			enableAll.setSelected(checkall.result);
			enableAll.setChecked(checkall.result);
		}
	}

	@SuppressLint("InflateParams")
	public void addDeviceView(Integer deptId, LinearLayout line, List<DeviceObj> listbean) {
		
		// Inflated with no parent; rootLayout is the part added to the device area.
		View view = inflater.inflate(R.layout.item_device_title, null);
		LinearLayout rootLayout = (LinearLayout) view
				.findViewById(R.id.device_group_layout);
		TagCloudLayout gridView = (TagCloudLayout) rootLayout
				.findViewById(R.id.device_container);
		TextView deviceTextView = (TextView) rootLayout
				.findViewById(R.id.device_text);
		deviceTextView.setText(HELPER.getSpaceNameById(deptId));
		final RadioButton button = (RadioButton) rootLayout
				.findViewById(R.id.selectAll);
		final List<Map<String, Object>> showList = new ArrayList<Map<String, Object>>();
		Map<String, Object> map;

		// The account's device access is a JSON array of integer ids, parsed again for each group.
		List<Integer> deviceList = JSON.parseArray(userDevice.getDevices(),Integer.class);
		
		
		for (DeviceObj bean : listbean) {
			// A 0 in the list marks every device as selected; otherwise a device is selected only
			// if its id is listed. Example: "[3,5]" selects devices 3 and 5 and leaves 4
			// unselected, while "[0]" selects all.
			if (!deviceList.contains(0)&&!deviceList.contains(bean.getDeviceId())) {
				map = new HashMap<String, Object>();
				map.put("deviceName", bean.getDeviceName());
				map.put("deviceId", bean.getDeviceId());
				map.put("deptId", bean.getDeptId());
				map.put("isSelect", false);
				showList.add(map);
			} else {
				map = new HashMap<String, Object>();
				map.put("deviceName", bean.getDeviceName());
				map.put("deviceId", bean.getDeviceId());
				map.put("deptId", bean.getDeptId());
				map.put("isSelect", true);
				showList.add(map);
			}
		}
		final GridAdminAdapter adapter = new GridAdminAdapter(this, showList);
		// Group select-all click: toggles from the button's selected state, sets every item in
		// this group to the new value, then updates the global button.
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				boolean isSelect = button.isSelected();
				button.setSelected(!isSelect);
				button.setChecked(!isSelect);
				List<Map<String, Object>> listmap = adapter.getItems();
				boolean selectValue = button.isChecked();
				for (Map<String, Object> bean : listmap) {
					Object deviceBean_deptId = bean.get("deptId");
					// deptId is boxed Integer and the map stores Integer, so equals compares
					// values; every item here was built from this group's list.
					if (deptId.equals(deviceBean_deptId)) {
						bean.put("isSelect", selectValue);
					}
				}
				adapter.notifyDataSetChanged();
				// Passing true makes a fully checked group trigger a scan of all groups, while an
				// unchecked one clears the global button at once.
				checkAllGroupIsChecked(selectValue, true);
			}
		});
		gridView.setItemClickListener(new TagCloudLayout.TagItemClickListener() {

			@Override
			public void itemClick(int position) {
				// Tapping a device flips its isSelect flag, then the group button and global
				// button are recomputed from the new flags.
				if ((Boolean) adapter.getItem(position).get("isSelect")) {
					adapter.getItem(position).put("isSelect", false);
					adapter.notifyDataSetChanged();
				} else {
					adapter.getItem(position).put("isSelect", true);
					adapter.notifyDataSetChanged();
				}
				boolean isAllChecked = checkGroupIsAllChecked(button,
						adapter.getItems());
				button.setSelected(isAllChecked);
				button.setChecked(isAllChecked);
				checkAllGroupIsChecked(isAllChecked, true);
			}
		});
		gridView.setAdapter(adapter);
		// Sets the group button to match the initial flags, e.g. a group whose devices are all in
		// the account's list starts checked.
		boolean isAllChecked = checkGroupIsAllChecked(button,
				adapter.getItems());
		button.setSelected(isAllChecked);
		button.setChecked(isAllChecked);
		checkAllGroupIsChecked(isAllChecked, false);
		layoutUserDeviceMain.addView(rootLayout);

	}

	private void checkAllGroupIsChecked(boolean isSelect, boolean isCheckAllGroup) {
		// One group not fully selected means not everything is selected, so the global button is
		// cleared without scanning.
		if (!isSelect) {
			enableAll.setSelected(false);
			enableAll.setChecked(false);
		} else {
			// When true and isCheckAllGroup is false nothing changes, which is how groups added
			// during showDeviceView defer the check to its single final scan.
			if (isCheckAllGroup) {
				if(layoutUserDeviceMain!=null){
					CheckAllBean checkAllBean = new CheckAllBean();
					CheckAllBean rusultBean = checkAllGroupIsChecked(layoutUserDeviceMain,checkAllBean);
					enableAll.setSelected(rusultBean.result);
					enableAll.setChecked(rusultBean.result);
				}
			} else {
				return;
			}
		}
	}	

	/**
	 * Depth-first walk of the device area that stops at the first unchecked RadioButton, setting
	 * result and isContinue to false. Each checked button sets result to true. With no buttons,
	 * result keeps whatever CheckAllBean starts with.
	 */
	private CheckAllBean checkAllGroupIsChecked(ViewGroup activity,CheckAllBean checkAllBean) {
		int count = activity.getChildCount();
		for (int i = 0; i < count; i++) {
			View view = activity.getChildAt(i);
			// TagCloudLayout children are not descended into.
			if (view instanceof TagCloudLayout) {
				// 设备标签布局中没有分组全选按钮，跳过
			} else if (view instanceof RadioButton) {
				RadioButton radioButton = (RadioButton) view;
				if(radioButton!=null){
					boolean isChecked = radioButton.isChecked();
					if(!isChecked){
						checkAllBean.result = false;
						checkAllBean.isContinue = false;
						return checkAllBean;
					}else{
						checkAllBean.result = true;
					}
				}
			} else if (view instanceof ViewGroup) {
				// Once an unchecked button is found deeper down, isContinue stops the walk from
				// entering further subtrees, though the loop at this level still checks direct
				// RadioButton children.
				if (checkAllBean.isContinue)// 递归调用
				{
					checkAllGroupIsChecked((ViewGroup) view,checkAllBean);
				}
			}
		}
		
		return checkAllBean;
	}

	private boolean checkGroupIsAllChecked(RadioButton RadioGroupButton,
			List<Map<String, Object>> listMap) {
		boolean isAllChecked = false;
		// An empty or null group counts as not fully selected, so a group with no devices never
		// shows as checked.
		if (null == listMap || listMap.isEmpty()) {
			return false;
		}
		// True only if every item's isSelect is true; e.g. flags [true, true] give true, [true,
		// false] stop at the second item and give false.
		for (Map<String, Object> bean : listMap) {
			boolean isSelect = (Boolean) bean.get("isSelect");
			if (isSelect) {
				isAllChecked = true;
			} else {
				isAllChecked = false;
				break;
			}
		}
		return isAllChecked;
	}

	public void SaveOnClick(View view) {
		String username = userDevice.getUsername();
		
		// The creator and the current user's own account are refused before any permission check.
		if(UserPowerHelper.isHomeCreator(username)){
			getToastor().showSingletonLongToast("【"+username+"】是创建者，拥有设备最高权限，无需操作");
			return;
		}
		
		if(UserPowerHelper.isOneself(username)){
			getToastor().showSingletonLongToast("设备授权是由创建者或管理员分配的，且无法操作自己的设备权限");
			return;
		}
		
		// An empty message from the permission check means the operation is allowed; a non-empty
		// one is shown as the reason for refusal.
		String message = UserPowerHelper.getAllowOperatorMessage(UserRoleOpEnum.DEVICE_AUTHORIZE);
		if(StringUtils.isEmpty(message)){
			//提交权限数据
			if(HELPER.getDevices().isEmpty()){
				getToastor().showSingletonLongToast("当前无设备，无法操作");
			}else{
				 // Sends a map from this username to the full list of selected device ids read
				 // from the view tree, so the list replaces the account's device access as a
				 // whole.
				 Map<String,List<Integer>> userDevices = new HashMap<String,List<Integer>>();
				 List<Integer> selectList = new ArrayList<Integer>();
				 selectList = getselectedDevice(selectList);
				 userDevices.put(username, selectList);
				 AdminHelper.resetAccount(userDevices);
				 // The loading indicator stays up until the next reply message reaches the
				 // handler.
				 DialogView.loadingShow(this, "数据提交中,请稍等...");
			}
		}else{
			//提示不能操作
			getToastor().showSingletonLongToast(message);
		}
	}
	
	/**
	 * Returns the list unchanged when the device area is missing, so an empty list would be
	 * submitted.
	 */
	private List<Integer> getselectedDevice(List<Integer> selectList){
		if(layoutUserDeviceMain!=null){
			selectList = getSelectedDevice(layoutUserDeviceMain, selectList);
		}
		return selectList;
	}
	
	/**
	 * Depth-first walk collecting the deviceId of every item whose isSelect is true, from each
	 * TagCloudLayout's adapter; results are appended to the same list passed down through the
	 * recursion.
	 */
	private List<Integer> getSelectedDevice(ViewGroup activity,List<Integer> selectList){
		int count = activity.getChildCount();
		for (int i = 0; i < count; i++) {
			View view = activity.getChildAt(i);
			if (view instanceof TagCloudLayout) {
				TagCloudLayout tagCloudLayout = (TagCloudLayout)view;
				if(tagCloudLayout!=null){
					GridAdminAdapter baseAdapter = (GridAdminAdapter)tagCloudLayout.getAdapter();
					if(baseAdapter !=null){
						List<Map<String, Object>> items = baseAdapter.getItems();
						for(Map<String,Object> mapbean:items){
							Object deviceId = mapbean.get("deviceId");
							Object isSelect = mapbean.get("isSelect");
							// isSelect is always stored as a Boolean by addDeviceView and the
							// click handlers, so the cast holds for items built here.
							if((Boolean)isSelect){
								selectList.add((Integer)deviceId);
							}
						}
					}
				}
			} else if (view instanceof ViewGroup) {
				//递归调用
				getSelectedDevice((ViewGroup)view,selectList);
			}
		}
		return selectList;
	}
	
	private void selectedAllDevice(boolean isSelect){
		if(layoutUserDeviceMain!=null){
			updateDeviceSelectedAllView(layoutUserDeviceMain, isSelect);
		}
	}
	
	
	/**
	 * Depth-first walk that sets every device item to isSelect and every RadioButton to the same
	 * state, so group buttons match their devices after a global select-all.
	 */
	private void updateDeviceSelectedAllView(ViewGroup activity,boolean isSelect){	
		int count = activity.getChildCount();
		for (int i = 0; i < count; i++) {
			View view = activity.getChildAt(i);
			if (view instanceof TagCloudLayout) {
				TagCloudLayout tagCloudLayout = (TagCloudLayout)view;
				if(tagCloudLayout!=null){
					GridAdminAdapter baseAdapter = (GridAdminAdapter)tagCloudLayout.getAdapter();
					if(baseAdapter !=null){
						List<Map<String, Object>> items = baseAdapter.getItems();
						for(Map<String,Object> mapbean:items){
							mapbean.put("isSelect", isSelect);
						}
						// Each adapter is notified so its tag views redraw with the new flags.
						baseAdapter.notifyDataSetChanged();
					}
				}
			} else if(view instanceof RadioButton){
				RadioButton radioButton = (RadioButton) view;
				if(radioButton!=null){
					radioButton.setSelected(isSelect);
					radioButton.setChecked(isSelect);
				}
			}else if (view instanceof ViewGroup) {
				//递归调用
				updateDeviceSelectedAllView((ViewGroup)view,isSelect);
			}
		}
	
	}
	
	@Override
	protected void onDestroy() {
		// 授权信息监听
		try{
			MessageHelper.removeAdminListener(this);
		}catch(Exception e){
			e.printStackTrace();
		}
		super.onDestroy();
	}
	
	@Override
	public void handleAdmin(BaseAcctAdmin baseAcctAdmin) {

		// Each admin code maps to one message code. Enable, disable and delete pass only the
		// Boolean result, reset sends an empty message, and the rest pass the whole BaseAcctAdmin.
		// Codes not listed are ignored and do not hide the loading indicator.
		if (OpDeviceEnum.OP_ACCT_ENABLE.name().equals(baseAcctAdmin.getAdminCode())) {
			Message msg = new Message();
			msg.what = RECV_ENABLE;
			msg.obj = baseAcctAdmin.isResult();
			handler.sendMessage(msg);
		} else if (OpDeviceEnum.OP_ACCT_DISABLE.name().equals(baseAcctAdmin.getAdminCode())) {
			Message msg = new Message();
			msg.what = RECV_DISABLE;
			msg.obj = baseAcctAdmin.isResult();
			handler.sendMessage(msg);
		}else if (OpDeviceEnum.OP_ACCT_DELETE.name().equals(baseAcctAdmin.getAdminCode())) {
			Message msg = new Message();
			msg.what = RECV_DELETE;
			msg.obj = baseAcctAdmin.isResult();
			handler.sendMessage(msg);
		}else if (OpDeviceEnum.OP_ACCT_REMARK.name().equals(baseAcctAdmin.getAdminCode())) {
			Message msg = new Message();
			msg.what = RECV_REMARK;
			msg.obj = baseAcctAdmin;
			handler.sendMessage(msg);
		}else if (OpDeviceEnum.OP_ACCT_RESET.name().equals(baseAcctAdmin.getAdminCode())) {
			handler.sendEmptyMessage(RECV_RESET);
		}else if (OpDeviceEnum.OP_ACCT_CAMERA_SWICTH_ENABLE.name().equals(baseAcctAdmin.getAdminCode())) {
			Message msg = new Message();
			msg.what = RECV_CAMERA_SWICTH_ENABLE;
			msg.obj = baseAcctAdmin;
			handler.sendMessage(msg);
		}else if (OpDeviceEnum.OP_ACCT_TRANSFER_ORGUNIT_SET.name().equals(baseAcctAdmin.getAdminCode())) {
			Message msg = new Message();
			msg.what = RECV_TRANSFER_ORGUNIT;
			msg.obj = baseAcctAdmin;
			handler.sendMessage(msg);
		}else if (OpDeviceEnum.OP_ACCT_CHANGE_ROLE_SET.name().equals(baseAcctAdmin.getAdminCode())) {
			Message msg = new Message();
			msg.what = RECV_CHANGE_ROLE;
			msg.obj = baseAcctAdmin;
			handler.sendMessage(msg);
		}else if(OpDeviceEnum.OP_ACCT_DEVICE_OP_TIMES_SET.name().equals(baseAcctAdmin.getAdminCode())){
			//会员操作时间设置
			Message msg = new Message();
			msg.what = RECV_ACCT_DEVICE_OP_TIMES_SET;
			msg.obj = baseAcctAdmin;
			handler.sendMessage(msg);
		}else if(OpDeviceEnum.OP_ACCT_BLUE_DEVICE_AUTHORIZE.name().equals(baseAcctAdmin.getAdminCode())){
			//蓝牙设备授权
			Message msg = new Message();
			msg.what = RECV_ACCT_BLUE_DEVICE_AUTHORIZE_SET;
			msg.obj = baseAcctAdmin;
			handler.sendMessage(msg);
		}
	}

	@Override
	public void onClick(View v) {
		// Read once up front for the branches that need the username.
		String username = userDevice.getUsername();
		switch (v.getId()) {
		case R.id.enable:
			enableAccountHandle();
			break;
		case R.id.title_back:
			finish();
			break;
		case R.id.enableAll:
			enableAllHandle();
			break;
		case R.id.layout_user_center:
			// 跳转个人详情
			Intent usercenterIntent = new Intent(this, UsercenterActivity.class);
			SmartHomeUserBean smartHomeUserBean = new SmartHomeUserBean();
			smartHomeUserBean.setUsername(username);
			usercenterIntent.putExtra("userInfoBean", smartHomeUserBean);
			startActivity(usercenterIntent);
			break;
		case R.id.user_deadline:/*授权期限*/
			// Deadline editing follows the same order as other edits: refuse the creator, refuse
			// one's own account, then check the role permission.
			if(UserPowerHelper.isHomeCreator(username)){
				getToastor().showSingletonLongToast("创建者拥有永久权限，无需设置期限");
				return;
			}
			
			if(UserPowerHelper.isOneself(username)){
				getToastor().showSingletonLongToast("授权期限是由创建者或管理员分配的，且无法更改自己的授权期限");
				return;
			}
			String userDeadlineMessage = UserPowerHelper.getAllowOperatorMessage(UserRoleOpEnum.USER_DEADLINE);
			if(StringUtils.isEmpty(userDeadlineMessage)){
				Intent intent = new Intent(this, UserCheckInDeadlineSetActivity.class);/*用户日期限期设置*/
				intent.putExtra("userDevice", userDevice);
				// Opened for a result so onActivityResult can take the edited account back under
				// request code 2000.
				startActivityForResult(intent, 2000);
			}else{
				//提示不能操作
				getToastor().showSingletonLongToast(userDeadlineMessage);
			}
			break;
			
		case R.id.camera_authorize_status:/*摄像头切换授权*/
			cameraAuthorizeOnclickHandle();
			break;
		case R.id.user_device_op_time_tv:/*设备操作次数设置*/
			// Opened without a result; changes come back through handleAdmin as
			// RECV_ACCT_DEVICE_OP_TIMES_SET and update userDevice only.
			Intent intentAuthorize = new Intent(this, UserDeviceOpTimesSetActivity.class);
			intentAuthorize.putExtra("userDevice", userDevice);
			startActivity(intentAuthorize);
			break;
		case R.id.user_blue_device_authorize:/*蓝牙设备授权设置*/
			Intent blueDeviceAuthorize = new Intent(this, BlueDeviceAuthorizeSetActivity.class);
			blueDeviceAuthorize.putExtra("userDevice", userDevice);
			startActivity(blueDeviceAuthorize);
			break;
		case R.id.delete:
			deleteAccountHandle();
			break;
		case R.id.bt_remark:
			remarkHandle();
			break;
			
		case R.id.bt_transfer_org_unit:/*用户分组转移*/
			showTransferOrgunitDialog();
			break;
		case R.id.bt_change_org_role:/*角色变更*/
			showChangeOrgRoleDialog();
			break;
		}
	}
	
	/*
	 * 用户分组转移
	 * */
	private void showTransferOrgunitDialog(){
		
		String username = userDevice.getUsername();
		

		boolean username_isCreator = UserPowerHelper.isHomeCreator(username);/*传进来的用户名是否是创建者*/
		boolean username_is_Current_user = UserPowerHelper.isOneself(username);/*是否登录用户自己*/
		
		// 创建者操作自己的分组时不受以下限制
		if(!(username_isCreator && username_is_Current_user)){
			if(username_isCreator){
				getToastor().showSingletonLongToast("【"+username+"】是创建者，无权操作");
				return;
			}
			
			if(username_is_Current_user){
				getToastor().showSingletonLongToast("用户分组是由创建者或管理员分配的，且管理员无法转移自己的分组");
				return;
			}
		}
		
		String message = UserPowerHelper.getAllowOperatorMessage(UserRoleOpEnum.CHANGE_USER_ORG_UNIT);
		if(StringUtils.isEmpty(message)){
			List<String> orgUnitNames = HELPER.getOrgUnitNames();
			// With exactly one group there is nowhere to move, so no dialog opens.
			if(1==orgUnitNames.size()){
				getToastor().showSingletonLongToast("【"+username+"】分组只有一个,无法转移");
			}else{
				SingleDialog<String> dialog = new SingleDialog<String>(this,"用户分组转移",0, orgUnitNames, new SingleDialog.SingleChoiceListener<String>(){
					@Override
					public void convertListItem(CommonViewHolder commonViewHolder, String item, int position) {
						commonViewHolder.setText(R.id.tv_device_name,item);
					}

					@Override
					public void getchooesitem(int position, String item) {
						try {
							// The chosen position indexes the group bean list, so it relies on
							// getOrgUnitNames and getOrgUnitBeanList being in the same order; any
							// exception here is caught and only printed.
							WsnOrgUnitBean wsnOrgUnitBean = HELPER.getOrgUnitBeanList().get(position);
							int originalUnit = userDevice.getOrgunitId();
							int transferOrgunit =  wsnOrgUnitBean.getOrgunitId();
							// Picking the current group sends nothing.
							if(originalUnit == transferOrgunit){
								getToastor().showSingletonLongToast("同一个分组，无需转移");
							}else{
								AdminHelper.userTransferOrgunitSet(userDevice.getUsername(),userDevice.getOrgunitId(),transferOrgunit);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
				dialog.show();
			}
		}else{
			//提示不能操作
			getToastor().showSingletonLongToast(message);
		}
	}
	
	
	/**
	 * 用户角色变更
	 */
	private void showChangeOrgRoleDialog(){
		String username = userDevice.getUsername();
		int oneselfRole = UserPowerHelper.getOneselfRole();
		// Role changes are open only when the current user's role level equals the creator level,
		// unlike the other edits, which use getAllowOperatorMessage.
		if(oneselfRole==RoleLevelEnum.ROLE_CREATOR.getRoleLevel()){
			boolean username_isCreator = UserPowerHelper.isHomeCreator(username);/*传进来的用户名是否是创建者*/
			if(username_isCreator){
				getToastor().showSingletonLongToast("【"+username+"】是创建者，无需更改角色");
			}else{
				SingleDialog<RoleLevelEnum> dialog = new SingleDialog<RoleLevelEnum>(this,"用户角色变更",0, 
						RoleLevelEnum.getChangeRoles() , new SingleDialog.SingleChoiceListener<RoleLevelEnum>(){
					@Override
					public void convertListItem(CommonViewHolder commonViewHolder, RoleLevelEnum item, int position) {
						commonViewHolder.setText(R.id.tv_device_name,item.getRoleDescription());
					}
					@Override
					public void getchooesitem(int position, RoleLevelEnum item) {
						int originalRole = userDevice.getRoleId();
						int transferRole =  item.getRoleLevel();
						if(originalRole == transferRole){
							getToastor().showSingletonLongToast("同一个角色，无需变更");
						}else{
							// Sends the old and new role levels; the view changes only when the
							// reply arrives as RECV_CHANGE_ROLE.
							AdminHelper.userTransferRoleSet(username,originalRole,transferRole);
						}
					}
				});
				dialog.show();
			}
		}else{
			getToastor().showSingletonLongToast("抱歉，该功能只有创建者才能操作");
		}
	}
	
	private void enableAccountHandle(){
		String username = userDevice.getUsername();
		if(UserPowerHelper.isHomeCreator(username)){
			getToastor().showSingletonLongToast("【"+username+"】是创建者，无需授权");
			return;
		}
		
		if(UserPowerHelper.isOneself(username)){
			getToastor().showSingletonLongToast("账号授权是由创建者或管理员分配的，且无法更改自己的账号权限");
			return;
		}
		String message = UserPowerHelper.getAllowOperatorMessage(UserRoleOpEnum.USER_AUTHORIZE);
		if(StringUtils.isEmpty(message)){
			//提交权限数据
			if(userDevice.getEnable()){
				AdminHelper.disableAccount(username);
			}else{
				AdminHelper.enableAccount(username);
			}
			DialogView.loadingShow(this, "数据提交中,请稍等...");
		}else{
			//提示不能操作
			getToastor().showSingletonLongToast(message);
		}
	}	
	
	/**
	 * 摄像头切换授权
	 */
	private void cameraAuthorizeOnclickHandle(){
		String username = userDevice.getUsername();
		if(UserPowerHelper.isHomeCreator(username)){
			getToastor().showSingletonLongToast("【"+username+"】是创建者，无需授权");
			return;
		}
		
		if(UserPowerHelper.isOneself(username)){
			getToastor().showSingletonLongToast("摄像头切换授权是由创建者或管理员分配的，且无法更改自己的权限");
			return;
		}
		
		String message = UserPowerHelper.getAllowOperatorMessage(UserRoleOpEnum.CAMERA_SWITCH_AUTHORIZE);
		if(StringUtils.isEmpty(message)){
			//摄像头切换授权
			Intent intentAuthorize = new Intent(this, UserCameraAuthorizeSetActivity.class);
			intentAuthorize.putExtra("userDevice", userDevice);
			startActivity(intentAuthorize);
		}else{
			//提示不能操作
			getToastor().showSingletonLongToast(message);
		}
	}
	
	
	private void enableAllHandle(){
		// Toggles from isSelected, which is always kept equal to isChecked, then pushes the new
		// state into every group and device.
		boolean isSelect = enableAll.isSelected();
		enableAll.setSelected(!isSelect);
		enableAll.setChecked(!isSelect);
		selectedAllDevice(enableAll.isChecked());
	}
	
	private void deleteAccountHandle(){
		final String username = userDevice.getUsername();
		
		if(UserPowerHelper.isHomeCreator(username)){
			String username1 = userDevice.getUsername();
			getToastor().showSingletonLongToast("【"+username1+"】是创建者，不能删除");
			return;
		}
		
		if(UserPowerHelper.isOneself(username)){
			getToastor().showSingletonLongToast("账号删除是由创建者或管理员分配的，且无法删除自己的账号");
			return;
		}
		
		String message = UserPowerHelper.getAllowOperatorMessage(UserRoleOpEnum.DELETE_USER);
		if(StringUtils.isEmpty(message)){
			// The button labelled for confirming is passed as the negative button and carries the
			// delete action; the positive button has no listener and only closes the dialog.
			new PromptMessageDialog.Builder(this).setTitle("删除")
			.setMessage("删除后数据将不可恢复，确定要删除 吗？")
			.setPositiveButton("取消", null)
			.setNegativeButton("确定",new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The loading indicator is shown only after the delete request has been sent.
					AdminHelper.deleteAccount(userDevice.getUsername());
					DialogView.loadingShow(AccountInfoActivity.this,"数据提交中,请稍等...");
				}
			}).create().show();
		}else{
			//提示不能操作
			getToastor().showSingletonLongToast(message);
		}
	}
	
	private void remarkHandle(){
		
		final String username = userDevice.getUsername();
		String message = UserPowerHelper.getAllowOperatorMessage(UserRoleOpEnum.USER_REMARK);
		if(StringUtils.isEmpty(message)){
			ModifyItemNoteDialog dialog = new ModifyItemNoteDialog(AccountInfoActivity.this) {
				@Override
				protected void setItemRemark(String itemRemark) {
					// An empty remark is refused before anything is sent. Otherwise the label
					// changes at once, and the RECV_REMARK failure branch restores it.
					if (!StringUtils.isEmpty(itemRemark)) {
						accountRemark.setText("备注："+ itemRemark);
						AdminHelper.remarkAccount(username, itemRemark);
						DialogView.loadingShow(AccountInfoActivity.this,"数据提交中,请稍等...");
					} else {
						getToastor().showSingletonLongToast("备注不能为空");
					}
				}
			};
			dialog.show();
			dialog.setTitle("修改备注");
			dialog.setContentHint("备注");
			// Pre-fills the dialog with the stored remark, or an empty string when there is none.
			dialog.setContent(userDevice.getRemark()!=null?userDevice.getRemark():"");
		}else{
			//提示不能操作
			getToastor().showSingletonLongToast(message);
		}
	}
}
