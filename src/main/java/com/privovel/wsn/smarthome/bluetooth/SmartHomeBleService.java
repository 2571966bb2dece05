/*
 * Bound Android service that owns every lock connection, one BleService per device address in
 * services. scanLeDevice runs a timed LE scan. Matching devices are passed to addDevice on the UI
 * thread, which creates a BleService that shares this service's handler and connects it on a
 * three-thread pool. The handler turns BleService's messages (0 disconnected, 1 connected, 2 data)
 * into calls on the single registered BlueCallbackInterface and drops entries on disconnect.
 * Clients reach the instance through SmartHomeBleBinder.
 */
package com.privovel.wsn.smarthome.bluetooth;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.privovel.canting.util.StringUtils;
import com.privovel.wsn.smarthome.util.MobileUtil;
import com.privovel.wsn.smarthome.util.StringUtil;
import com.zxfe.smarthome.common.Toastor;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * app 单例 ，连接蓝牙
 */
@SuppressLint("NewApi")
public class SmartHomeBleService extends Service {
	/**
	 * Used only for the scan timeout, so clearing all of its callbacks cancels just that pending
	 * stop.
	 */
	private Handler mHandler = new Handler();
	public boolean on;
	public boolean mScanning;
	private BluetoothAdapter mBluetoothAdapter;
	private static final long SCAN_PERIOD = 10000;
	private ExecutorService executor;
	/**
	 * Keyed by device MAC address. An entry is added before connecting starts and removed on
	 * disconnect or remove.
	 */
	private Map<String, BleService> services = new HashMap<String,BleService>();
	private BlueCallbackInterface  blueCallbackInterface;
	private Toastor toastor;
	

	@Override
	public IBinder onBind(Intent intent) {
		return  new SmartHomeBleBinder();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// If getting the adapter throws, the error is printed and mBluetoothAdapter stays null.
		if (mBluetoothAdapter == null) {
			try {
				// 初始化蓝牙
				BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
				mBluetoothAdapter = bluetoothManager.getAdapter();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// addr is meaningful only for messages 0 and 1, where obj is the address string; for 2
			// obj is the byte array.
			String addr = String.valueOf(msg.obj);
			switch (msg.what) {
			case 0:
				doDisconn(addr);
				if (blueCallbackInterface != null) {
					blueCallbackInterface.blueConnectStateChange();
				}
				break;
			case 1:
				if (blueCallbackInterface != null) {
					blueCallbackInterface.blueConnectStateChange();
				}
				break;
			case 2:
				if (msg.obj != null) {
					byte[] destValue = (byte[]) msg.obj;
					if (destValue != null && destValue.length == 5) {
						// status is the first two characters of the payload's string form. Only
						// "01" and "00" are forwarded, and any other value is dropped.
						String status = StringUtil.byteArray2String(destValue)
								.substring(0, 2);
						// copyOfRange excludes index 3, so bytes 1 and 2 are taken and then
						// reversed: a payload [s, a, b, c, d] gives [b, a].
						byte[] addrByte = StringUtil.reverseByte(Arrays
								.copyOfRange(destValue, 1, 3));// 源地址
						String deviceShortAddr = StringUtil
								.byteArray2String(addrByte);
						if (status.equals("01")) {
							blueOperationResultHandle(status,deviceShortAddr);
						} else if (status.equals("00")) {
							blueOperationResultHandle(status, deviceShortAddr);
						}
					}
				}

				break;

			default:
				break;
			}
		}
	};

	/**
	 * 断开并移除
	 * @param addr
	 */
	public void doDisconn(String addr) {
		BleService service = this.services.get(addr);
		// The entry is removed under the address its GATT reports; if that is null, nothing is
		// removed.
		if (service != null && service.getAddress() != null) {
			remove(service.getAddress());
		}
	}

	/**
	 * 断开并移除所有连接
	 */
	public void doDisconn() {
		// Keys are copied first because remove changes the map during the loop, which iterating
		// keySet directly would not allow.
		String[] keys = this.services.keySet().toArray(new String[] {});
		for (String key : keys) {
			doDisconn(key);
		}

	}

	/**
	 * 关闭并移除
	 * @param address
	 */
	public void remove(String address) {
		if (services.containsKey(address)) {
			// The connection is disconnected before the entry is dropped. A later message 0 for
			// this address then finds no entry.
			services.get(address).disconnect();
			services.remove(address);
		}
	}

	/**
	 * 扫描方法
	 * @param enable
	 */
	public void scanLeDevice(final boolean enable) {
		// If Bluetooth is off, enabling does nothing and mScanning is unchanged. Stopping early
		// leaves the posted timeout in place, so checkScanResult still runs when it fires.
		if (enable) {
			if (MobileUtil.isOpenBlue()) {
				// The scan stops after SCAN_PERIOD (10 s) and checkScanResult is called. A task
				// left over from an earlier scan is cancelled before a new one is posted.
				mHandler.removeCallbacksAndMessages(null);
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						mScanning = false;
						mBluetoothAdapter.stopLeScan(mLeScanCallback);
						if (blueCallbackInterface!=null) {
							blueCallbackInterface.checkScanResult();
						}
					}
				}, SCAN_PERIOD);// SCAN_PERIOD后停止扫描
				this.mScanning = true;
				mBluetoothAdapter.startLeScan(mLeScanCallback);
			}
		} else {
			this.mScanning = false;
			mBluetoothAdapter.stopLeScan(mLeScanCallback);
		}
	}

	/**
	 * 扫描回调对象
	 */
	private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {

		@Override
		public void onLeScan(final BluetoothDevice device, final int rssi,
				byte[] bytes) {
			String deviceName = device.getName();
			String deviceAddress = device.getAddress();
			System.out.println("deviceName = " + deviceName + "  device = "
					+ deviceAddress + "  rssi = " + rssi);
			// Only names ending in "PrivovelSmartLock" are taken. Without a callback or an activity,
			// the found device is not added.
			if (!StringUtils.isEmpty(deviceName)
					&& deviceName.endsWith("PrivovelSmartLock")) {
				if (blueCallbackInterface != null) {
					Activity activity = blueCallbackInterface.getActivity();
					if (activity != null) {
						// addDevice runs on the UI thread, so the services map is changed on the
						// same thread as the handler that removes entries.
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								addDevice(device);
							}
						});
					}
				}

			}
		}
	};

	/**
	 * 如果没添加则添加
	 * @param device
	 */
	public void addDevice(final BluetoothDevice device) {
		String deviceName = device.getName();
		// Unlike the scan filter, an empty name is accepted here, so direct callers can add
		// unnamed devices.
		if (StringUtils.isEmpty(deviceName)
				|| deviceName.endsWith("PrivovelSmartLock")) {
			if (!services.containsKey(device.getAddress())) {
				// The entry is put before the connect task runs, so a repeat result for the same
				// address does not start a second connection.
				final BleService service = new BleService(this, handler);
				services.put(device.getAddress(), service);
				getExecutorService().execute(new Runnable() {
					@Override
					public void run() {
						//使用线程池的方法加入的锁服务
						try {
							service.connect(device.getAddress());
							// The 100 ms pause keeps the pool thread busy briefly, spacing
							// connects across the three threads.
							Thread.sleep(100);
						} catch (Exception exception) {
							exception.printStackTrace();
						}
					}
				});
			}
		}
	}

	private void blueOperationResultHandle(String status, String deviceShortAddr) {
		if (blueCallbackInterface != null) {
			blueCallbackInterface.blueOperationResult(status, deviceShortAddr);
		}
	}

	public Map<String, BleService> getServices() {
		return services;
	}

	public void setServices(Map<String, BleService> services) {
		this.services = services;
	}

	/**
	 * Only one callback is held; setting a new one replaces the old.
	 */
	public void setBlueCallbackInterface(BlueCallbackInterface dialog) {
		this.blueCallbackInterface = dialog;
	}
	public void removeBlueCallbackInterface() {
		// Without a callback, results and scan completion are not reported and scanned devices are
		// not added.
		this.blueCallbackInterface = null;
	}

	public interface BlueCallbackInterface {
		public Activity getActivity();
		public void blueConnectStateChange();
		public void blueOperationResult(String status, String deviceShortAddr);
		public void checkScanResult();
	}

	public Toastor getToastor() {
		if (toastor == null) {
			toastor = new Toastor(this);
		}
		return toastor;
	}

	public BleService getBleService(String deviceShortAddr) {
		BleService result = null;
		for (BleService service : services.values()) {
			String blueName = service.getBlueName();
			// Matches when the device name is longer than four characters, contains '-', and its
			// part before the first '-' equals the short address with spaces removed. For example,
			// "1A 2B" matches a name "1A2B-x". The first match in map order is returned, or null
			// if there is none.
			if (blueName.length()>4 && blueName.contains("-") && deviceShortAddr.replace(" ", "").equals(blueName.split("-")[0])) {
				result = service;
				break;
			}
		}
		return result;
	}


	private ExecutorService getExecutorService() {
		if (executor == null) {
			// Created on first use and shut down in onDestroy.
			executor = Executors.newFixedThreadPool(3);
		}
		return executor;
	}

	public class SmartHomeBleBinder extends Binder{
		/**
		 * Returns the running service itself, so bound clients call its methods directly.
		 */
		public SmartHomeBleService getService(){
			return SmartHomeBleService.this;
		}
	}


	@Override
	public void onDestroy() {
		try {
			if (executor != null && !executor.isShutdown()) {
				// shutdownNow interrupts pending connect tasks. Open connections in services are
				// disconnected and removed below.
				executor.shutdownNow();
			}
			for (String key : services.keySet().toArray(new String[] {})) {
				remove(key);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}

	@Override
	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}

}
