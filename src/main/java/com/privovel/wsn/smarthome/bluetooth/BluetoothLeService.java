/*
 * Keeps one BluetoothAdapter and the most recent BluetoothGatt: initialize must succeed first,
 * connect opens a GATT link to an address and stores it, and the notification and write methods
 * act on that stored link. disconnect drops the link but keeps the object, while close releases it
 * and clears the field, after which those methods do nothing until connect runs again. GATT
 * results arrive asynchronously through the callback passed to connect.
 */
package com.privovel.wsn.smarthome.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.util.Log;

import java.util.UUID;

/**
 * 低功耗蓝牙连接：一个对象管理一个GATT连接
 */
public class BluetoothLeService {

	private static final String TAG = BluetoothLeService.class.getSimpleName();
	/** 特征值通知的配置描述符 */
	private static final UUID CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

	private Context context;
	private BluetoothAdapter mBluetoothAdapter;
	private BluetoothGatt mBluetoothGatt;

	/**
	 * Returns false when the system has no BluetoothManager or no adapter; connect refuses to run
	 * until this has succeeded.
	 */
	public boolean initialize(Context context) {
		this.context = context;
		BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
		if (manager == null) {
			Log.e(TAG, "Unable to initialize BluetoothManager.");
			return false;
		}
		mBluetoothAdapter = manager.getAdapter();
		return mBluetoothAdapter != null;
	}

	/**
	 * Returns null before a successful initialize or for a null address; getRemoteDevice throws
	 * IllegalArgumentException for a malformed address string.
	 */
	public BluetoothGatt connect(String address, BluetoothGattCallback callback) {
		if (mBluetoothAdapter == null || address == null) {
			Log.w(TAG, "BluetoothAdapter not initialized or unspecified address.");
			return null;
		}
		BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
		// autoConnect false requests a direct connection attempt now rather than waiting in the
		// background for the device.
		mBluetoothGatt = device.connectGatt(context, false, callback);
		return mBluetoothGatt;
	}

	public void disconnect() {
		if (mBluetoothGatt != null) {
			mBluetoothGatt.disconnect();
		}
	}

	/**
	 * Call after disconnect to free the GATT client; nulling the field turns later calls into
	 * no-ops.
	 */
	public void close() {
		if (mBluetoothGatt != null) {
			mBluetoothGatt.close();
			mBluetoothGatt = null;
		}
	}

	public void setCharacteristicNotification(BluetoothGattCharacteristic characteristic, boolean enabled) {
		if (mBluetoothGatt == null) {
			return;
		}
		mBluetoothGatt.setCharacteristicNotification(characteristic, enabled);
		// Setting the local flag alone does not make the peripheral send updates; writing this
		// descriptor does, and that write completes later through the callback.
		BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG);
		if (descriptor != null) {
			descriptor.setValue(enabled ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
					: BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
			mBluetoothGatt.writeDescriptor(descriptor);
		}
	}

	public void wirteCharacteristic(BluetoothGattCharacteristic characteristic) {
		if (mBluetoothGatt != null) {
			mBluetoothGatt.writeCharacteristic(characteristic);
		}
	}
}
