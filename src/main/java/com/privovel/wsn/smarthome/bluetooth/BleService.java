/*
 * Wraps one GATT connection to a single device. connect opens it with mGattCallback, and the
 * callback drives everything after that. On connection it sends message 1 with the address to the
 * owner's handler and starts service discovery. displayGattServices then looks up the control
 * characteristic, retrying discovery if needed, and turns on notifications after a short delay.
 * Incoming 5-byte notifications go to the handler as message 2. A disconnection sends message 0
 * and clears the characteristic, and writeDeviceValue sends only while both the link and the
 * characteristic are present.
 */
package com.privovel.wsn.smarthome.bluetooth;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.privovel.wsn.smarthome.util.StringUtil;

import java.util.UUID;

/**
 * 
 * 连接服务, 一次连接对象
 * 
 * 
 */
@SuppressLint("NewApi")
public class BleService {
	/**
	 * Set true by the callback on STATE_CONNECTED and false on STATE_DISCONNECTED;
	 * writeDeviceValue and isConnected read it.
	 */
	public  boolean mConnected = false;
	private String TAG = BleService.class.getSimpleName();
	private BluetoothLeService service;
	/**
	 * Counts delayed discovery retries in displayGattServices; nothing resets it, so the retry
	 * limit covers the whole life of this object.
	 */
	private int tryTimes;
	private Context context;
	/**
	 * The BluetoothGatt returned by connect; it is kept after a disconnect, so getAddress and
	 * getBlueName still answer from it.
	 */
	private BluetoothGatt connect;
	
	private Handler handler;
	/**
	 * Null until discovery finds the control characteristic and null again after a disconnect;
	 * writes and notifications both use it.
	 */
	private BluetoothGattCharacteristic valCharacter;// 用于控制

	public BleService(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
		this.service = new BluetoothLeService();
	}

	/**
	 * A failed initialization is logged and shown to the user, but the connect call below still
	 * runs.
	 */
	public void connect(String mAddress) {
		if (!service.initialize(context)) {
			Log.e(getClass().getSimpleName(), "Unable to initialize Bluetooth");
			Toast.makeText(context, "蓝牙初始化失败。。。", Toast.LENGTH_SHORT).show();
		}
		connect = service.connect(mAddress, mGattCallback);

	}

	/*
	 * Gatt远程回调
	 */
	public final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status,
				int newState) {
			if (newState == BluetoothProfile.STATE_CONNECTED) {
				mConnected = true;
				// Message codes for the owner's handler: 1 means connected and 0 means
				// disconnected, both carrying the address string; 2 carries data from handleData.
				handler.obtainMessage(1, gatt.getDevice().getAddress()).sendToTarget();
				gatt.discoverServices();
			} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
				mConnected = false;
				handler.obtainMessage(0, gatt.getDevice().getAddress()).sendToTarget();
				service.close();
				// Clearing the characteristic makes isConnected false and forces a fresh lookup on
				// the next connection.
				valCharacter = null;
			}
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			if (status == BluetoothGatt.GATT_SUCCESS) {
				displayGattServices(gatt);
			} else {
				Log.w(TAG, "onServicesDiscovered received: " + status);
			}
		}

		@Override
		public void onCharacteristicRead(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic, int status) {
			if (status == BluetoothGatt.GATT_SUCCESS) {
				System.out.println();
			}
		}

		@Override
		public void onDescriptorWrite(BluetoothGatt gatt,
				BluetoothGattDescriptor descriptor, int status) {
			System.out.println("onDescriptorWriteonDescriptorWrite = " + status
					+ ", descriptor =" + descriptor.getUuid().toString());
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic) {
			handleData(gatt.getDevice().getAddress(), characteristic);
		}

		@Override
		public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
			System.out.println("rssi = " + rssi);
		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic, int status) {
			System.out.println("--------write success----- status:" + status);
		};
	};// BluetoothGattCallback

	/*
	 * 处理找到的 GATT 服务
	 */
	private void displayGattServices(BluetoothGatt gatt) {
		// The lookup runs only while the characteristic is unknown. If it is still missing,
		// discovery is repeated 1000 ms later. tryTimes starts at 0, and the check passes at 0, 1,
		// 2 and 3, so at most four retries follow the first discovery. Each retry depends on a
		// successful discovery callback.
		if (valCharacter == null) {
				BluetoothGattService valService = gatt.getService(UUID
						.fromString(SampleGattAttributes.CLIENT_GATTSERVICE_CONFIG));
				if (valService != null) {
					valCharacter = valService.getCharacteristic(UUID
							.fromString(SampleGattAttributes.CLIENT_CHARACTERISTIC_CONFIG));
					if (valCharacter != null) {
						handlerCharacteristicNotification.sendEmptyMessage(0);
					}
				}
				if (valCharacter == null && tryTimes <= 3) {
					new Handler().postDelayed(new Runnable() {

						@Override
						public void run() {
							tryTimes++;
							gatt.discoverServices();
						}
					}, 1000);
				}
		}
	}

	/*
	 * 开关通知
	 */
	private Handler handlerCharacteristicNotification = new Handler() {
		// Notifications are enabled 800 ms after the characteristic is found. valCharacter is read
		// when the delay ends, not when the message was sent.
		@Override
		public void handleMessage(Message msg) {
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					service.setCharacteristicNotification(valCharacter, true);
				}
			}, 800);
		};
	};

	public void disconnect() {
		if (service != null) {
			service.disconnect();
		}
	}

	public BluetoothGattCharacteristic getvalCharacter() {
		return valCharacter;
	}

	/*
	 * 接受硬件数据处理
	 */
	protected void handleData(String add,
			BluetoothGattCharacteristic characteristic) {
		if (characteristic != null) {
			byte[] destValue = characteristic.getValue();
			// Only 5-byte payloads become message 2; SmartHomeBleService reads byte 0 as a status
			// and bytes 1 and 2, reversed, as a short address.
			if (destValue != null && destValue.length == 5) {
				handler.obtainMessage(2,destValue).sendToTarget();
			} else {
				System.out.println("蓝牙数据格式错误");
			}
		}
	}

	/*
	 * 发送数据的操作
	 */
	public boolean writeDeviceValue(byte[] datas) {
		// Returns true as soon as the value is set and passed to the service, before any write
		// confirmation arrives. If the link is up but the characteristic is unknown, it restarts
		// discovery and returns false. If the link is down, it does nothing and returns false.
		boolean rs = false;
		// 1：判断是否连接
		if (mConnected) {
			// 2：发送数据
			if (valCharacter != null) {
				// 2.1:备份原数据
				byte[] oldata = valCharacter.getValue();
				if (oldata != null) {
					String data = StringUtil.byteArray2String(oldata);
					System.out.println(data);
				}
				// 2.2：写入数据
				valCharacter.setValue(datas);
				System.out.println(getBlueName());
				service.wirteCharacteristic(valCharacter);
				rs = true;
			} else if (connect != null) {
				connect.discoverServices();
			}

		}
		return rs;
	}

	public boolean isConnected() {
		// Ready only when the link is up and the characteristic has been found.
		return valCharacter != null && mConnected;
	}

	public String getAddress() {
		if (connect != null) {
			return connect.getDevice().getAddress();
		}
		// Without a GATT object the address is null, while getBlueName gives an empty string.
		return null;
	}

	public String getBlueName() {
		if (connect != null) {
			return connect.getDevice().getName();
		}
		return "";
	}
}
