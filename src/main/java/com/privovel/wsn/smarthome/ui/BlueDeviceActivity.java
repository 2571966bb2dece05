/*
 * Lists the user's Bluetooth-controllable devices grouped by space, and sends a BLE command when a
 * device tile is tapped. When the phone supports BLE, initView registers a Bluetooth on/off
 * receiver and binds SmartHomeBleService; once bound, the activity registers itself as the service
 * callback and starts a scan. The device list comes from the locally cached devices when the local
 * Bluetooth permission is set, and otherwise from a signed POST to the server. A tap passes
 * several checks, then changeDeviceOnItemClick chooses an operation code and blueCmdHandle writes
 * it with the PIN. Results arrive through blueOperationResult or cmdReceived, which update the
 * device's opValue and refresh the list.
 */
package com.privovel.wsn.smarthome.ui;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.duowan.mobile.netroid.listener.CustomListener;
import com.duowan.mobile.netroid.request.request.CustomStringRequest;
import com.privovel.app.R;
import com.privovel.app.util.AccountUtil;
import com.privovel.app.util.SignKeyHelp;
import com.privovel.wsn.smarthome.adapter.BlueDeviceAdapter;
import com.privovel.wsn.smarthome.adapter.CommonViewHolder;
import com.privovel.wsn.smarthome.app.SmartHomeApp;
import com.privovel.wsn.smarthome.bluetooth.BleService;
import com.privovel.wsn.smarthome.bluetooth.SmartHomeBleService;
import com.privovel.wsn.smarthome.dialog.CustomSingleSelectionDialog;
import com.privovel.wsn.smarthome.dialog.PromptMessageDialog;
import com.privovel.wsn.smarthome.helper.UserPowerHelper;
import com.privovel.wsn.smarthome.listener.ICmdListener;
import com.privovel.wsn.smarthome.listener.MessageHelper;
import com.privovel.wsn.smarthome.net.http.SmartHomeConstant;
import com.privovel.wsn.smarthome.obj.DeviceObj;
import com.privovel.wsn.smarthome.obj.PersonalBlueGroupBean;
import com.privovel.wsn.smarthome.obj.SpaceGroupItem;
import com.privovel.wsn.smarthome.obj.StateObj;
import com.privovel.wsn.smarthome.util.MobileUtil;
import com.privovel.wsn.smarthome.util.StringUtil;
import com.privovel.wsn.smarthome.util.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 蓝牙操作模块（扫描蓝牙）
 */
public class BlueDeviceActivity extends HttpBaseActivity implements ICmdListener,SmartHomeBleService.BlueCallbackInterface,
        View.OnClickListener {
	// 设备列表页面实例
	private DeviceListsAdapter devicedapter;
	// 设备物理分组
	private ExpandableListView expandableListView;
	/**
	 * Passed both to the listener and to setTag, so the request and its callback carry the same
	 * tag in requestQueue.
	 */
	private static final String REQUESTS_LOAD_BLUE_DEVICES_TAG = "requestsLoadBlueDevices";

	/**
	 * Built on the first "nothing found" scan result and reused on every later one.
	 */
	private PromptMessageDialog bleDialog;
	
	// 蓝牙开关状态监听
	private BluetoothStateListener bluetoothStateListener = null;
	
	/**
	 * Result of MobileUtil.isSupportBLE. It gates receiver registration, service binding, scanning
	 * and the unbindService call in onDestroy, so the bind and the unbind stay paired.
	 */
	private boolean bluePermission = false;
	/**
	 * Picks the list source: true uses the devices cached in SmartHomeApp, false uses the list
	 * returned by requestBlueDevices. It also decides which code path shows the result toast.
	 */
	private boolean localBlueDevicePermission = false;

	/**
	 * Null until onServiceConnected and again after onServiceDisconnected. changeDeviceOnItemClick
	 * and blueCmdHandle don't check it themselves; the grid click handler checks it before calling
	 * them.
	 */
	private SmartHomeBleService smartHomeBleService;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_device_blue_operate);
		((TextView) findViewById(R.id.title_set)).setText("蓝牙设备操作");
		findViewById(R.id.title_back).setOnClickListener(this);
		// initView also starts binding the service, so smartHomeBleService is still null when the
		// first onResume runs.
		initView();
	}

	private void initView() {
		expandableListView = (ExpandableListView) findViewById(R.id.expandablelayout);
		// Shown while the adapter reports zero groups, for example before the server reply
		// arrives.
		expandableListView.setEmptyView(findViewById(R.id.empty_list_view));
		// 设备界面展示实例
		devicedapter = new DeviceListsAdapter(this);
		expandableListView.setGroupIndicator(null);
		expandableListView.setAdapter(devicedapter);
		// 当集合内容大于容器大小时，集合滑倒顶部或者底部再滑动，不进行回弹
		if ((Build.VERSION.SDK_INT) >= 9) {
			expandableListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		}
		// 检查手机是否支持蓝牙4.0
		bluePermission = MobileUtil.isSupportBLE(getApplicationContext());
		
		// Binding happens only here and only under this flag; onDestroy unbinds under the same
		// flag.
		if(bluePermission){
			// 注册广播事件，实现对蓝牙开关的处理
			registerBoradcastReceiver();
			//先发现ble设备
			Intent intent = new Intent(this, SmartHomeBleService.class);
			// 绑定蓝牙服务
			bindService(intent, conn, Context.BIND_AUTO_CREATE);
		}
		/**
		 * 根据本地蓝牙设备权限，选择本地数据或请求服务器数据
		 */
		localBlueDevicePermission = UserPowerHelper.getLocalBlueDevicePermission();
		// In local mode the cached devices are shown right away and no server request is made.
		if(localBlueDevicePermission){
			refresh();
		}else{
			requestBlueDevices();
		}
		
		/**
		 * 动作执行的返回消息
		 */
		MessageHelper.addListener(this);
	}
	
	/**
	 * 请求device信息,一共几层，都在请求参数中进行去分组显示展示
	 */
	public void requestBlueDevices() {
		// Sent as the POST body. The signature goes in the URL query string instead.
		Map<String, String> params = new HashMap<String, String>();
		params.put("username", SmartHomeApp.getIntanceHelper().getUsername());
		params.put("homeId", String.valueOf(SmartHomeApp.getIntanceHelper()
				.getHomeId()));
		String url = SmartHomeConstant.getBleDevicesUrl() + "?"
				+ SignKeyHelp.createSign(null, AccountUtil.getUser().getSignKeySH());
		// 1 = POST
		CustomStringRequest request = new CustomStringRequest(1, url,
					params, new CustomListener<String>(BlueDeviceActivity.this,
							requestQueue, REQUESTS_LOAD_BLUE_DEVICES_TAG, true) {
	
						@Override
						public void onSuccess(String response) {
							// On result false, only the server's note is toasted and the adapter
							// keeps its current list.
							PersonalBlueGroupBean spaceGroupItems = JSON.parseObject(
									response, PersonalBlueGroupBean.class);
							if (spaceGroupItems != null && spaceGroupItems.getResult()) {
								List<SpaceGroupItem> datas = spaceGroupItems
										.getBlueGroupItems();
								// Replaces the adapter's list, redraws it and expands every group.
								devicedapter.setSpaceGroupItems(datas);
							}else if (spaceGroupItems != null){
								getToastor().showSingletonToast(spaceGroupItems.getNote());
							}
						}
					});
		request.setTag(REQUESTS_LOAD_BLUE_DEVICES_TAG);
		requestQueue.add(request);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Scanning and the connection stop when the screen leaves the foreground. onResume
		// restarts the scan, and onServiceConnected handles the case where the binding was not yet
		// ready.
		if (smartHomeBleService != null && bluePermission) {
			smartHomeBleService.scanLeDevice(false);//停止后台蓝牙扫描,不累计电量
			smartHomeBleService.doDisconn();//断开蓝牙连接
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// 开启蓝牙扫描
		scanLeDevice();
	}

	private void scanLeDevice() {
		if (smartHomeBleService != null && bluePermission) {
			smartHomeBleService.scanLeDevice(true);
		}
	}

	public void shownofoundBleDevice() {
		try {
			if (bleDialog == null) {
				// The "取消" button has a null listener. The "扫描" button restarts the scan, and only
				// when the service is bound.
				bleDialog = new PromptMessageDialog.Builder(this)
						.setTitle("蓝牙扫描").setMessage("未发现蓝牙门锁，是否尝试再次扫描？")
						.setPositiveButton("取消", null)
						.setNegativeButton("扫描", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								if (smartHomeBleService != null) {
									smartHomeBleService.scanLeDevice(true);
								}
							}
						}).create();
			}
			bleDialog.show();
		} catch (Exception e) {
			// Any exception from building or showing the dialog is printed and swallowed.
			e.printStackTrace();
		}
	}
	
	@Override
	public void checkScanResult() {
		if (smartHomeBleService != null) {
			getToastor().showSingletonLongToast("蓝牙扫描完毕");
			if (smartHomeBleService.getServices().isEmpty()) {
				shownofoundBleDevice();
			}
		}
	}
	
	@Override
	public void blueOperationResult(String state,String deviceShortAddr){
		// Empty state or address: nothing is updated and nothing is refreshed.
		if(StringUtils.isEmpty(state) || StringUtils.isEmpty(deviceShortAddr)){
			return;
		}
		
		// Updates the cached device with this address, stopping at the first match. This path
		// toasts only in local mode and refreshDeviceItem toasts only in server mode, so each
		// result gets at most one toast.
		List<DeviceObj> devicesForBluePin = SmartHomeApp.getIntanceHelper().getDevicesForBluePin();
		for(DeviceObj deviceObj :devicesForBluePin){
			if(deviceShortAddr.equals(deviceObj.getShortAddr())){
				deviceObj.setOpValue(state);
				if(localBlueDevicePermission){
					getToastor().showSingletonLongToast(getBlueDeviceHandleResultMessage(deviceObj.getDeviceType(), state,deviceObj.getDeviceName()));
				}
				break;
			}
		}
		
		// isShow true: a result from the service callback is announced. cmdReceived passes false
		// instead.
		refreshDeviceItem(state,deviceShortAddr,true);
		// 刷新数据
		refresh();
	}
	
	/**
	 * Works only in server mode and edits the adapter's DeviceObj instances in place. The break
	 * leaves just the inner loop, so a matching address in a later group is updated (and toasted)
	 * as well.
	 */
	private void refreshDeviceItem(String state,String deviceShortAddr,boolean isShow){
		/**
		 * 没有本地蓝牙设备权限时，更新服务器返回的列表并展示结果
		 */
		if(!localBlueDevicePermission){
			List<SpaceGroupItem> spaceGroupItems = devicedapter.getSpaceGroupItems();
			if(spaceGroupItems == null || spaceGroupItems.isEmpty()){
				return;
			}
			for(SpaceGroupItem groupItem :spaceGroupItems){
				List<DeviceObj> deviceSortObjs = groupItem.getDeviceSortObjs();
				for(DeviceObj deviceObj :deviceSortObjs){
					if(deviceShortAddr.equals(deviceObj.getShortAddr())){
						deviceObj.setOpValue(state);
						if(isShow){
							getToastor().showSingletonLongToast(getBlueDeviceHandleResultMessage(deviceObj.getDeviceType(), state,deviceObj.getDeviceName()));
						}
						break;
					}
				}
			}
		}
	}
	
	/**
	 * 蓝牙设备操作的返回消息
	 */
	private String getBlueDeviceHandleResultMessage(int deviceType,String state,String deviceName){
		  /*装置类型编号	操作值	值意义
			0x49/0x53	01	开
					00	关
			0x50/0x55		开
			0x52		01	开
					00	关
					02	停
			0x54		00	上锁
					01	常开
					02	内开
					03	解锁
		*/
		StringBuilder result = new StringBuilder();
		// Example: deviceType 0x54, state "03", name "Door" builds "蓝牙操作设备【Door】【解锁】成功".
		result.append("蓝牙操作设备【");
		result.append(deviceName);
		result.append("】");
		// A state code not listed for a type is echoed raw, e.g. "05" gives "【05】成功".
		switch (deviceType) {
		case 0x49:
		case 0x53:
			if (state.equals("01")) {
				result.append("【开】成功");
			} else if (state.equals("00")) {
				result.append("【关】成功");
			} else {
				result.append("【"+state+"】成功");
			}
			break;
		// These types always report "开", whatever the state value.
		case 0x50:
		case 0x55:
			result.append("【开】成功");
			break;
		case 0x52:
			if (state.equals("01")) {
				result.append("【开】成功");
			} else if (state.equals("00")) {
				result.append("【关】成功");
			} else if (state.equals("02")) {
				result.append("【停】成功");
			} else {
				result.append("【"+state+"】成功");
			}
			break;
		case 0x54:
			if (state.equals("00")) {
				result.append("【上锁】成功");
			} else if (state.equals("01")) {
				result.append("【常开】成功");
			} else if (state.equals("02")) {
				result.append("【内开】成功");
			} else if (state.equals("03")) {
				result.append("【解锁】成功");
			} else {
				result.append("【"+state+"】成功");
			}
			break;
		// Unknown types use the same on/off wording as 0x49/0x53.
		default:
			if (state.equals("01")) {
				result.append("【开】成功");
			} else if (state.equals("00")) {
				result.append("【关】成功");
			} else {
				result.append("【"+state+"】成功");
			}
			break;
		}
		return result.toString();
	}
	
	/**
	 * 注册广播事件，实现对蓝牙开关的处理
	 */
	public void registerBoradcastReceiver() {
		try {
			if (bluetoothStateListener == null) {
				bluetoothStateListener = new BluetoothStateListener();
			}
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
			// Registered on the application context, so it must be unregistered there too, as
			// destroyBoradcastReceiver does.
			getApplication().registerReceiver(bluetoothStateListener,
					intentFilter);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void destroyBoradcastReceiver() {
		try {
			// The null check and the reset to null make a repeated call a no-op.
			if (bluetoothStateListener != null) {
				getApplication().unregisterReceiver(bluetoothStateListener);
				bluetoothStateListener = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 监听蓝牙开关状态变化
	public class BluetoothStateListener extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Defaults to -1 when the extra is missing. That value, and transitional states such
			// as turning on or off, fall through to default.
			int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
			switch (state) {
			case BluetoothAdapter.STATE_OFF:
				if(bluePermission){
					getToastor().showSingletonLongToast("蓝牙已关闭");
				}
				break;
			case BluetoothAdapter.STATE_ON:
				if(bluePermission){
					getToastor().showSingletonLongToast("蓝牙已开启");
				}
				break;
			default:
				break;
			}
		}
	}
	
	@Override
	public void onDestroy() {
		// Detaches both callback paths before unbinding, so no result reaches a destroyed
		// activity.
		MessageHelper.removeListener(this);
		if(smartHomeBleService != null){
			smartHomeBleService.removeBlueCallbackInterface();
		}
		if(bluePermission){
			unbindService(conn);
		}
		destroyBoradcastReceiver();
		super.onDestroy();
	}
	
	// 设备添加到展示界面中去
	private class DeviceListsAdapter extends BaseExpandableListAdapter {
		/**
		 * Caches the group row's views in the row's tag.
		 */
		private class GroupViewHolder {
			TextView devicetext;
			ImageView device_indicate;
		}

		/**
		 * Each group has a single child row: a grid holding all of the group's devices.
		 */
		private class ChildViewHolder {
			GridView gridView;
		}

		private Context context;
		/**
		 * Holds the list passed in by reference, so refreshDeviceItem's in-place edits show after
		 * notifyDataSetChanged.
		 */
		private List<SpaceGroupItem> spaceGroupItems;

		public DeviceListsAdapter(Context contextParam) {
			spaceGroupItems = new ArrayList<SpaceGroupItem>();
			context = contextParam;
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			// Returns the position, not data. The views read spaceGroupItems directly.
			return childPosition;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			ChildViewHolder childholder;
			if (convertView == null) {
				childholder = new ChildViewHolder();
				convertView = View.inflate(context, R.layout.item_devic, null);
				childholder.gridView = (GridView) convertView
						.findViewById(R.id.device_gridView);
				if ((Build.VERSION.SDK_INT) >= 9) {
					childholder.gridView
							.setOverScrollMode(View.OVER_SCROLL_NEVER);
				}
				// A grid adapter is created only for a newly inflated row. Recycled rows keep
				// theirs and get the current group's devices at the setListDatas call below.
				final GridView gridView = childholder.gridView;
				gridView.setAdapter(new BlueDeviceAdapter(context,
							spaceGroupItems.get(groupPosition)
									.getDeviceSortObjs()));
				gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0,View view,
							int position, long arg3) {
						// The adapter is read at click time, so a recycled row acts on whatever
						// group it currently shows.
						BlueDeviceAdapter adapter = (BlueDeviceAdapter) gridView.getAdapter();
						final DeviceObj item = adapter.getItem(position);
						String pin = item.getPin();
						// Checked in order: PIN set, BLE supported, service bound, adapter on,
						// devices discovered. Only when all pass is a command sent.
						if(StringUtils.isEmpty(pin)){
							getToastor().showSingletonLongToast("还未设置蓝牙PIN码哦，设置下吧！");
						}else if(!bluePermission){
							getToastor().showSingletonLongToast("您手机蓝牙版本太低，请确保手机为android4.3及以上，蓝牙4.0");
						}else{
							if(smartHomeBleService != null){
								if(!MobileUtil.isOpenBlue()){
									// Only asks the user to enable Bluetooth; no command is sent,
									// so the user must tap again afterwards.
									Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
									enableBtIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
									startActivity(enableBtIntent);
								}else{
									Map<String, BleService> services = smartHomeBleService.getServices();
									// Starts a new scan instead of sending, since there is no
									// service to write to yet.
									if(services.isEmpty()){
										getToastor().showSingletonLongToast("未发现蓝牙门锁设备，蓝牙扫描中...");
										smartHomeBleService.scanLeDevice(true);
									}else{
										changeDeviceOnItemClick(item);
									}
								}
							}
						}
						
					}
				});

				convertView.setTag(childholder);
			} else {
				childholder = (ChildViewHolder) convertView.getTag();
			}
			final GridView gridView = childholder.gridView;
			BlueDeviceAdapter gridViewAdapter = (BlueDeviceAdapter) gridView.getAdapter();
			gridViewAdapter.setListDatas(spaceGroupItems.get(groupPosition).getDeviceSortObjs());
			gridViewAdapter.notifyDataSetChanged();
			return convertView;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			// Always one child per group: the device grid.
			return 1;
		}

		@Override
		public Object getGroup(int groupPosition) {
			return groupPosition;
		}

		@Override
		public int getGroupCount() {
			return spaceGroupItems.size();
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			GroupViewHolder groupholder;
			if (convertView == null) {
				groupholder = new GroupViewHolder();
				convertView = View.inflate(context, R.layout.item_devictv, null);
				groupholder.devicetext = (TextView) convertView
						.findViewById(R.id.device_text);
				groupholder.device_indicate = (ImageView) convertView
						.findViewById(R.id.device_indicate);
				convertView.setTag(groupholder);
			} else {
				groupholder = (GroupViewHolder) convertView.getTag();
			}
			// The group header shows the space name, and the arrow icon follows the expanded
			// state.
			groupholder.devicetext.setText(spaceGroupItems.get(groupPosition)
					.getDeptName());
			groupholder.device_indicate
					.setImageResource(isExpanded ? R.drawable.home_narrow_select
							: R.drawable.home_narrow);
			return convertView;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		public void refresh() {
			notifyDataSetChanged();
		}

		public List<SpaceGroupItem> getSpaceGroupItems() {
			return spaceGroupItems;
		}

		/**
		 * Callers must pass a non-null list. Every group is expanded after each replacement,
		 * including the refresh that follows each result in local mode.
		 */
		public void setSpaceGroupItems(List<SpaceGroupItem> spaceGroupItems) {
			this.spaceGroupItems = spaceGroupItems;
			refresh();
			for (int i = 0; i < spaceGroupItems.size(); i++) {
				expandableListView.expandGroup(i);
			}
		}
	}
	
	@Override
	public void cmdReceived(String name, StateObj state) {
		if (state != null) {
			// isShow false: state messages update the list without a toast.
			refreshDeviceItem(state.getOpValue(),state.getShortAddr(),false);
			//刷新devicelist
			refresh();
		}
	}

	@Override
	public Activity getActivity() {
		return this;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			onBackPressed();
			break;
		default:
			break;
		}

	}
	
	/**
	 * Local mode rebuilds the groups from the app cache, where blueOperationResult wrote the new
	 * opValue. Server mode just redraws the objects already edited in place.
	 */
	private void refresh(){
		if(localBlueDevicePermission){
			devicedapter.setSpaceGroupItems(SmartHomeApp.getIntanceHelper().getDevicesForBluePinAndClassify());
		}else{
			devicedapter.refresh();
			
		}
	}
	
	@Override
	public void blueConnectStateChange(){
	}
	
	/**
	 * Code to manage Service lifecycle.
	 * 
	 */
	private ServiceConnection conn = new ServiceConnection() {
		// 蓝牙服务绑定后回调
		@Override
		public void onServiceConnected(ComponentName name,
				IBinder service) {
			// Registers this activity for scan and operation callbacks and then scans. This is the
			// first scan, because onResume ran before binding finished.
			if (service != null) {
				smartHomeBleService = ((SmartHomeBleService.SmartHomeBleBinder) service)
						.getService();
				if (smartHomeBleService != null) {
					smartHomeBleService.setBlueCallbackInterface(BlueDeviceActivity.this);
					
					smartHomeBleService.scanLeDevice(true);
				}
			}

		}

		// 蓝牙服务断开后回调
		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Later null checks then skip scanning and commands until the service binds again.
			smartHomeBleService = null;

		}
	};
	
	/**
	 * Called only after the click handler's checks, so smartHomeBleService is non-null here. For
	 * on/off types the code toggles on the first byte of the current opValue: "01" gives byte 1
	 * and sends "00", and any other value sends "01". Types 0x52 and 0x54 instead ask the user to
	 * pick a code.
	 */
	public void changeDeviceOnItemClick(final DeviceObj obj){
		int deviceType = obj.getDeviceType();
		String opValue;
		switch (deviceType) {
		case 0x49:
		case 0x53:
			if (StringUtil.string2byte(obj.getOpValue())[0] == 1) {
				opValue = "00";
			} else {
				opValue = "01";
			}
			blueCmdHandle(opValue, obj.getPin(), obj.getShortAddr());
			break;
		case 0x50:
		case 0x55:
			blueCmdHandle("01", obj.getPin(), obj.getShortAddr());
			break;
		case 0x52:
			String[] datas = {"开", "关", "停"};
			// List positions 0, 1, 2 map to codes "01", "00", "02", matching the 开/关/停 wording in
			// getBlueDeviceHandleResultMessage.
			CustomSingleSelectionDialog<String> dialog = new CustomSingleSelectionDialog<String>(
					getActivity(), Arrays.asList(datas), "按键选择",
					R.layout.item_uuid_list, new CustomSingleSelectionDialog.SelectItemOnclick<String>() {

						@Override
						public void onItemOnclick(int positon, String name) {
							switch (positon) {
							case 0:
								blueCmdHandle("01", obj.getPin(), obj.getShortAddr());
								break;
							case 1:
								blueCmdHandle("00", obj.getPin(), obj.getShortAddr());
								break;
							case 2:
								blueCmdHandle("02", obj.getPin(), obj.getShortAddr());
								break;
							default:
								break;
							}
						}

						@Override
						public void convertListItem(CommonViewHolder viewHolder,
								String item, int position) {
							viewHolder.setText(R.id.uuid_text, item.toString());
						}
					});
			dialog.show();
			break;
		case 0x54:
			// List positions 0 to 3 map to codes "00" to "03", in the same order as the lock
			// wording in getBlueDeviceHandleResultMessage.
			String[] datarr = { "上锁", "常开", "内开", "解锁" };
			CustomSingleSelectionDialog<String> doorLockdialog = new CustomSingleSelectionDialog<String>(
					getActivity(), Arrays.asList(datarr), "按键选择",
					R.layout.item_uuid_list, new CustomSingleSelectionDialog.SelectItemOnclick<String>() {
						@Override
						public void onItemOnclick(int positon,String name) {
							StateObj stateObj=new StateObj();
							stateObj.setGatewayIEEE(obj.getGatewayIEEE());
							stateObj.setOpCode(35);
							switch (positon) {
							case 0:
								blueCmdHandle("00", obj.getPin(), obj.getShortAddr());
								break;
							case 1:
								blueCmdHandle("01", obj.getPin(), obj.getShortAddr());
								break;
							case 2:
								blueCmdHandle("02", obj.getPin(), obj.getShortAddr());
								break;
							case 3:
								blueCmdHandle("03", obj.getPin(), obj.getShortAddr());
								break;
							}
						}
						@Override
						public void convertListItem(CommonViewHolder viewHolder,String item, int position) {
							viewHolder.setText(R.id.uuid_text, item.toString());
						}
					});
			doorLockdialog.show();
			break;
		default:
			if (StringUtil.string2byte(obj.getOpValue())[0] == 1) {
				opValue = "00";
			} else {
				opValue = "01";
			}
			blueCmdHandle(opValue, obj.getPin(), obj.getShortAddr());
			break;
		}
	}
	
	private void blueCmdHandle(String opCode,String pin,String shortAddr){
		// The code and the PIN are joined by a single space before conversion, e.g. "01" and PIN
		// "1234" give "01 1234".
		String data=opCode+" "+pin;
		final byte[] pinDateBytes = StringUtil.string2byte(data);
		
		// Writes to the service registered for this short address; when none matches, the same
		// bytes go to every discovered service.
		BleService bleService = smartHomeBleService.getBleService(shortAddr);
		if(bleService != null){
			bleService.writeDeviceValue(pinDateBytes);
		}else{
			//未找到该设备对应的服务时，向所有服务写入数据
			Map<String,BleService> services = smartHomeBleService.getServices();
			for (BleService service : services.values()) {
				service.writeDeviceValue(pinDateBytes);
			}
		}
	}
}
