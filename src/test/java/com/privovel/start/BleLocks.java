package com.privovel.start;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.pm.PackageManager;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Android's Bluetooth LE as Robolectric shadows it, with the smart locks the phone can reach: a lock answers the app's
 * LE scans with its name, offers its GATT service 0xFFB0 with the control characteristic 0xF001 once the app connects,
 * keeps every command written to that characteristic, and answers each with a 5-byte notification (its state, its
 * short address low byte first, 0, 0): the state written when the command's PIN is the lock's, else its old state.
 */
class BleLocks {
	private static final UUID SERVICE = UUID.fromString("0000ffb0-0000-1000-8000-00805f9b34fb");
	private static final UUID CONTROL = UUID.fromString("0000f001-0000-1000-8000-00805f9b34fb");
	private static final UUID NOTIFY_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

	static class Lock {
		final String address;
		final String name;
		final byte[] shortAddr;
		byte[] pin;
		byte state;
		final List<byte[]> written = new ArrayList<byte[]>();
		final Set<Object> seenBy = new HashSet<Object>();
		final Set<BluetoothGatt> gatts = new HashSet<BluetoothGatt>();
		final Map<BluetoothGatt, byte[]> lastWrite = new LinkedHashMap<BluetoothGatt, byte[]>();

		Lock(String address, String name, byte[] shortAddr) {
			this.address = address;
			this.name = name;
			this.shortAddr = shortAddr;
		}
	}

	private final Map<String, Lock> locks = new LinkedHashMap<String, Lock>();

	/** Puts a lock in the phone's reach, and turns the phone's Bluetooth LE on. */
	void add(String address, String name, byte[] shortAddr, byte[] pin) {
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		Lock lock = new Lock(address, name, shortAddr);
		lock.pin = pin;
		shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address)).setName(name);
		locks.put(address, lock);
	}

	void setPin(String address, byte[] pin) {
		locks.get(address).pin = pin;
	}

	List<byte[]> written(String address) {
		return new ArrayList<byte[]>(locks.get(address).written);
	}

	/** Answers scans, connections and writes that are waiting; true when any was. */
	boolean run() {
		if (locks.isEmpty()) {
			return false;
		}
		boolean any = false;
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		for (Lock lock : locks.values()) {
			BluetoothDevice device = adapter.getRemoteDevice(lock.address);
			for (BluetoothAdapter.LeScanCallback scan : new ArrayList<BluetoothAdapter.LeScanCallback>(
					shadowOf(adapter).getLeScanCallbacks())) {
				if (lock.seenBy.add(scan)) {
					scan.onLeScan(device, -60, new byte[0]);
					any = true;
				}
			}
			for (BluetoothGatt gatt : new ArrayList<BluetoothGatt>(shadowOf(device).getBluetoothGatts())) {
				if (lock.gatts.add(gatt)) {
					BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
					BluetoothGattCharacteristic control = new BluetoothGattCharacteristic(CONTROL,
							BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
							BluetoothGattCharacteristic.PERMISSION_WRITE);
					control.addDescriptor(new BluetoothGattDescriptor(NOTIFY_CONFIG, BluetoothGattDescriptor.PERMISSION_WRITE));
					service.addCharacteristic(control);
					shadowOf(gatt).addDiscoverableService(service);
					shadowOf(gatt).notifyConnection(lock.address);
					any = true;
				}
				byte[] bytes = shadowOf(gatt).getLatestWrittenBytes();
				if (bytes != null && bytes != lock.lastWrite.get(gatt)) {
					lock.lastWrite.put(gatt, bytes);
					any = true;
					// the control characteristic's own writes (not its notification switch)
					if (Arrays.equals(bytes, gatt.getService(SERVICE).getCharacteristic(CONTROL).getValue())) {
						lock.written.add(bytes.clone());
						answer(lock, gatt, bytes);
					}
				}
			}
		}
		return any;
	}

	private static void answer(Lock lock, BluetoothGatt gatt, byte[] command) {
		if (command.length > 1 && lock.pin != null
				&& Arrays.equals(lock.pin, Arrays.copyOfRange(command, 1, command.length))) {
			lock.state = command[0];
		}
		BluetoothGattCharacteristic control = gatt.getService(SERVICE).getCharacteristic(CONTROL);
		control.setValue(new byte[] { lock.state, lock.shortAddr[1], lock.shortAddr[0], 0, 0 });
		shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, control);
	}
}
