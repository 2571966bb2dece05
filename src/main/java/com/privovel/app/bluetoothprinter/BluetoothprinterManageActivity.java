/*
 * Manages a Bluetooth printer. It shows switches for the adapter and for auto printing, a list of
 * bonded and discovered devices, scan and cancel actions, and connection state text. onCreate runs
 * initResources first, building views, the device adapter and scanHandler and fetching the helper
 * and service from PrivovelApp, then eventListenerRegiste, refresh and showMatchesbluetooth, which
 * all use those fields. Scan results arrive through the service's receive callback. A registered
 * BroadcastReceiver calls refresh when the adapter state changes or when the custom refresh action
 * is broadcast.
 */
package com.privovel.app.bluetoothprinter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.bluetoothprinter.BlueToothService;
import com.privovel.app.PrivovelApp;
import com.privovel.app.R;
import com.privovel.wsn.smarthome.adapter.CommonAdapter;
import com.privovel.wsn.smarthome.adapter.CommonViewHolder;
import com.privovel.app.help.SharedPreferencesHelp;
import com.privovel.app.util.CustomMenuUtil;
import com.privovel.app.view.Dashboard_close;
import com.privovel.app.view.ListViewForScrollView;
import com.privovel.app.view.SwitchButton;
import com.privovel.app.view.dialog.DialogView;
import com.privovel.print.io.printer.BluetoothPrinterHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 蓝牙打印机管理界面
 */
@SuppressLint({"SimpleDateFormat", "HandlerLeak"})
public class BluetoothprinterManageActivity extends Activity implements CompoundButton.OnCheckedChangeListener {
	
	// The msg.what value scanHandler treats as a finished scan; the receive callback sends it when
	// the service reports a null device.
	public final static int MESSAGE_STATE_CHANGE = 0x001;

	private SwitchButton bluetoothSwitch;

	private SwitchButton autoPrintSwitch;

	private BlueToothService blueToothService = null;

	private TextView bluetoothDeviceState;

	private TextView deviceInfo;

	private DeviceListAdapter deviceAdapter = null;

	private ListViewForScrollView deviceList;

	private LinearLayout scanActionModule;

	// Created on the main thread in onCreate, so messages posted from the scan thread's callbacks
	// are handled where views can be changed.
	public Handler scanHandler;

	private LinearLayout scanProgressBarModule;

	private LinearLayout scanTipLayout;

	private BluetoothPrinterHelper bluetoothprinterHelper;

	private BluetoothReceiver receiver = null;

	/**
	 * 取消搜索蓝牙设备
	 * 
	 * @param view
	 */
	public void CancelScanBluetoothDevice(
			View view) {
		// 扫描状态为 0 表示正在扫描
		if (blueToothService.GetScanState() == 0) {
			// Hides the progress bar at once instead of waiting for a message to scanHandler.
			blueToothService.StopScan();
			scanProgressBarModule.setVisibility(View.GONE);
		}
		else {
			DialogView.toastShow(getContent(), "当前无设备在扫描，无需取消");
		}
	}

	/**
	 * 关闭当前界面
	 * 
	 * @param view
	 */
	public void CloseOnClick(
			View view) {
		finish();
	}

	@SuppressLint("SimpleDateFormat")
	public String date2String(
			Date date) {
		// A new formatter is built on each call, so no SimpleDateFormat instance is shared between
		// callers.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String ctime = formatter.format(date);
		return ctime;
	}

	private void eventListenerRegiste() {
		bluetoothSwitch.setOnCheckedChangeListener(this);
		autoPrintSwitch.setOnCheckedChangeListener(this);
		// A non-null device is added to the list, and addItem skips duplicates. A null device is
		// forwarded as MESSAGE_STATE_CHANGE so that stopping the scan and hiding the progress bar
		// happen on scanHandler's thread.
		blueToothService.setOnReceive(new BlueToothService.OnReceiveDataHandleEvent() {

			@Override
			public void OnReceive(
					BluetoothDevice device) {
				if (null != device) {
					deviceAdapter.addItem(device);
				}
				else {
					Message msg = new Message();
					msg.what = MESSAGE_STATE_CHANGE;
					scanHandler.sendMessage(msg);
				}
			}
		});

		deviceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(
					AdapterView<?> parent,
					View view,
					int position,
					long id) {
				// A tap is ignored while the progress bar is visible. When Bluetooth is off, the
				// tap only asks the service to open it.
				if (scanProgressBarModule.getVisibility() == View.VISIBLE) {
					DialogView.toastShow(getContent(), "扫描中，请稍等...");
					return;
				}
				if (!blueToothService.IsOpen()) {
					blueToothService.OpenDevice();
					return;
				}
				// When GetScanState() returns 0, message 2 makes scanHandler hide the progress bar
				// before the connection attempt below.
				if (blueToothService.GetScanState() == 0) {
					Message msg = new Message();
					msg.what = 2;
					scanHandler.sendMessage(msg);
				}

				// In service state 2 the tap does nothing. Otherwise the chosen device is stored
				// on the helper, so refresh can later show its name, and the current link is
				// dropped before connecting by address.
				if (blueToothService.getState() == 2) {
					return;
				}
				BluetoothDevice bluetoothDevice = deviceAdapter.getItem(position);
				if (null != bluetoothDevice) {
					bluetoothprinterHelper.currentDevice = bluetoothDevice;
					blueToothService.DisConnected();
					blueToothService.ConnectToDevice(bluetoothDevice.getAddress());
				}

			}
		});
	}

	// Returns the activity itself, giving inner listeners, where this is the listener, a context
	// for toasts.
	private Context getContent() {
		return this;
	}

	private void initResources() {
		bluetoothSwitch = (SwitchButton) findViewById(R.id.bluetooth_state_switch);
		autoPrintSwitch = (SwitchButton) findViewById(R.id.bluetooth_auto_print_switch);

		bluetoothDeviceState = (TextView) findViewById(R.id.bluetooth_device_state);
		deviceInfo = (TextView) findViewById(R.id.bluetooth_device_info);

		scanProgressBarModule = (LinearLayout) findViewById(R.id.scan_progress_bar_layout);
		scanProgressBarModule.setVisibility(View.GONE);

		scanActionModule = (LinearLayout) findViewById(R.id.scan_module);
		scanActionModule.setVisibility(View.GONE);

		scanTipLayout = (LinearLayout) findViewById(R.id.scan_tip_layout);
		scanTipLayout.setVisibility(View.GONE);

		deviceList = (ListViewForScrollView) findViewById(R.id.device_list);
		// Starts with null data; addItem creates the list on first use and setDatas replaces it.
		deviceAdapter = new DeviceListAdapter(this, null, R.layout.bluetooth_device_item);
		deviceList.setAdapter(deviceAdapter);

		/**
		 * 处理服务消息
		 */
		scanHandler = new Handler() {

			public void handleMessage(
					Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
					case MESSAGE_STATE_CHANGE:
						blueToothService.StopScan();
						DialogView.toastShow(getContent(), "扫描完毕!");
						scanProgressBarModule.setVisibility(View.GONE);
						break;
					case 2:
						scanProgressBarModule.setVisibility(View.GONE);
						break;
				}
			}
		};
		// Both the helper and the service come from PrivovelApp. initResources must run before
		// eventListenerRegiste and refresh, which use them.
		bluetoothprinterHelper = PrivovelApp.getInstance().getPrinterHelper(this);
		blueToothService = bluetoothprinterHelper.getBlueToothService();
	}

	@Override
	protected void onActivityResult(
			int requestCode,
			int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.i("BluetoothprinterManageActivity", "requestCode = " + requestCode);
		Log.i("BluetoothprinterManageActivity", "resultCode = " + resultCode);
		// Request code 500 is the enable request sent from onCheckedChanged. Either result
		// refreshes the screen, so the switch goes back to the real adapter state, for example
		// unchecked when the user declined.
		if (500 == requestCode && (Activity.RESULT_OK == resultCode || Activity.RESULT_CANCELED == resultCode)) {
			refresh();
		}
	}

	@Override
	public void onCheckedChanged(
			CompoundButton buttonView,
			boolean isChecked) {
		switch (buttonView.getId()) {
			case R.id.bluetooth_state_switch:
				// Acts only when the switch and the adapter state disagree, so setting the switch
				// to the current state starts neither the enable request nor closeDevice.
				if (isChecked && !bluetoothprinterHelper.isOpen()) {
					Intent mIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
					startActivityForResult(mIntent, 500);
				}
				else if (!isChecked && bluetoothprinterHelper.isOpen()) {
					bluetoothprinterHelper.closeDevice();
				}
				break;
			case R.id.bluetooth_auto_print_switch:
				// Saved at once; refresh reads this value back to set the switch.
				SharedPreferencesHelp.getInstance().setBlueAutoPrint(isChecked);
				break;
		}
	}

	@Override
	protected void onCreate(
			Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.bluetooth_printer_manage);
		initResources();
		eventListenerRegiste();
		refresh();
		showMatchesbluetooth();
		//注册监听蓝牙状态变化的广播
		registerBoradcastReceiver();
		Dashboard_close close = new Dashboard_close(this);//头部关闭按钮监听
		String config =
				"{buttons:[{img:'glyphicons_224_chevron_left', title:'打印机设置'," +
						"action:'openFun',param:'finish', type:'normal',algin:'left',enable:true}]}";
		CustomMenuUtil.initCustomMenuBar(this, null, config);//初始化自定义标题
	}

	@Override
	protected void onDestroy() {
		// receiver is assigned only in registerBoradcastReceiver, so this check covers a destroy
		// before registration happened.
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
		super.onDestroy();
	}

	/**
	 * 刷新界面状态
	 */
	public void refresh(){
		bluetoothSwitch.setChecked(blueToothService.IsOpen());
		autoPrintSwitch.setChecked(SharedPreferencesHelp.getInstance().getBlueAutoPrint());
		// Service state 3 shows the connected label and, when the helper holds a device, its name
		// and address. Any other state shows the unconnected label and clears the device info.
		if (blueToothService.getState() == 3) {
			bluetoothDeviceState.setText("已连接");
			BluetoothDevice currentDevice = bluetoothprinterHelper.currentDevice;
			if (null != currentDevice) {
				deviceInfo.setText("设备配对信息：" + currentDevice.getName() + "(" + currentDevice.getAddress() + ")");
			}
		}
		else {
			bluetoothDeviceState.setText("未连接");
			deviceInfo.setText("设备配对信息:");
		}

		// Scan controls are shown only while Bluetooth is open; hiding them also hides the
		// progress bar.
		if (blueToothService.IsOpen()) {
			showBluetoothScanModule(true);
		}
		else {
			showBluetoothScanModule(false);
		}
	}
	
	private void registerBoradcastReceiver() {
		receiver = new BluetoothReceiver();
		final IntentFilter filter = new IntentFilter();
		// ACTION_STATE_CHANGED follows the adapter being switched on or off. ACTION_NAME lets
		// other code ask this screen to refresh by broadcasting that string.
		filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
		filter.addAction(BluetoothReceiver.ACTION_NAME);
		registerReceiver(receiver, filter);
	}

	/**
	 * 扫描蓝牙设备
	 * 
	 * @param view
	 */
	public void ScanBluetoothDevice(
			View view) {
		// A second scan is refused while GetScanState() returns 0. With Bluetooth off, the call
		// only asks the service to open it.
		if (blueToothService.GetScanState() == 0) {
			DialogView.toastShow(getContent(), "当前蓝牙正在扫描中...");
			return;
		}

		if (!blueToothService.IsOpen()) {
			blueToothService.OpenDevice();
			return;
		}

		// The list is reset to the bonded devices, copied into a new ArrayList so later adds and
		// removes act on the adapter's own list. Discovered devices are then appended through
		// addItem.
		deviceAdapter.setDatas(new ArrayList<BluetoothDevice>(blueToothService.GetBondedDevice()));
		deviceAdapter.refresh();
		scanProgressBarModule.setVisibility(View.VISIBLE);
		// ScanDevice runs on a separate thread. Results come back through the receive callback,
		// and view changes go through scanHandler.
		new Thread() {

			public void run() {
				blueToothService.ScanDevice();
			}
		}.start();
	}

	private void showBluetoothScanModule(
			boolean state) {
		if (state) {
			deviceList.setVisibility(View.VISIBLE);
			scanActionModule.setVisibility(View.VISIBLE);
			scanTipLayout.setVisibility(View.VISIBLE);
		}
		else {
			deviceList.setVisibility(View.GONE);
			scanActionModule.setVisibility(View.GONE);
			scanProgressBarModule.setVisibility(View.GONE);
			scanTipLayout.setVisibility(View.GONE);
		}
	}

	// With Bluetooth off, the call only asks to open it and leaves the list unchanged; otherwise
	// it shows the bonded devices.
	public void showMatchesbluetooth() {
		if (!blueToothService.IsOpen()) {
			blueToothService.OpenDevice();
			return;
		}
		deviceAdapter.setDatas(new ArrayList<BluetoothDevice>(blueToothService.GetBondedDevice()));
		deviceAdapter.refresh();
	}

	private class DeviceListAdapter extends CommonAdapter<BluetoothDevice> {

		public DeviceListAdapter(
				Context context,
				List<BluetoothDevice> datas,
				int itemLayoutId) {
			super(context, datas, itemLayoutId);
		}

		@Override
		public void addItem(
				BluetoothDevice item) {
			// Creates the list when the adapter was built with null. contains relies on
			// BluetoothDevice.equals, which compares addresses, so a device reported again during
			// discovery is not listed twice.
			if (null == datas) {
				datas = new ArrayList<BluetoothDevice>();
			}
			if (!datas.contains(item)) {
				datas.add(item);
				refresh();
			}
		}

		@Override
		public void convert(
				CommonViewHolder viewHolder,
				final BluetoothDevice device,
				int position) {
			String deviceName = device.getName();
			// A null or empty name is shown as "BlueTooth".
			if (null != deviceName && deviceName.length() > 0) {
				viewHolder.setText(R.id.device_name, deviceName);
			}
			else {
				viewHolder.setText(R.id.device_name, "BlueTooth");
			}
			viewHolder.setText(R.id.device_ip, device.getAddress());
			Button removeBond = (Button) viewHolder.getView(R.id.remove_bond_view);
			// A new listener is set on each bind, replacing the one a recycled row held for an
			// earlier device.
			removeBond.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(
						View v) {
					try {
						// A bonded device leaves the list only if the helper's removeBond returns
						// true; otherwise a failure toast is shown. An unbonded device is simply
						// dropped from the list. Any exception is caught and reported with a
						// toast.
						if (device.getBondState() == BluetoothDevice.BOND_BONDED) {
							boolean removeBond = bluetoothprinterHelper.removeBond(BluetoothDevice.class, device);
							if (removeBond) {
								if (getDatas().contains(device)) {
									getDatas().remove(device);
									deviceAdapter.refresh();
								}
							}
							else {
								DialogView.toastShow(getContent(), "移除失败");
							}
						}
						else {//蓝牙未绑定，就直接从列表中移除，不管成功移除与否
							if (getDatas().contains(device)) {
								getDatas().remove(device);
								deviceAdapter.refresh();
							}
						}

					}
					catch (Exception e) {
						DialogView.toastShow(getContent(), "移除异常");
						e.printStackTrace();
					}
				}
			});
		}
	}
	
	
	public class BluetoothReceiver extends BroadcastReceiver {
		/**
		 * Broadcasting an intent with this action makes the receiver refresh the screen.
		 */
		public static final String ACTION_NAME = "bluetooth_refresh_receiver";
		
		@Override
		public void onReceive(
				Context context,
				Intent intent) {
			String action = intent.getAction();
			Log.i("BluetoothprinterManageActivity", action);
			// Both actions lead to the same refresh; other actions are only logged.
			if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
				refresh();
			}
			else if(ACTION_NAME.equals(action)){
				refresh();
			}
		}
		
	}
}
