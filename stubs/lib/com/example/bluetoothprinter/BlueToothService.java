package com.example.bluetoothprinter;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Set;

/**
 * Stand-in for the vendor Bluetooth printer service (a device): it runs on Android's Bluetooth
 * API (adapter state, bonded devices, discovery) but talks to no printer. Whatever it is given to
 * print while "connected" is appended to {@link #printed} (text as GBK, images as ESC/POS raster
 * "GS v 0"), where a run can read it. State changes go to the handler as what 1 with arg1
 * 6 connected, 5 connection failed, 4 connection lost.
 */
public class BlueToothService {

	private static final int STATE_NONE = 0;
	private static final int STATE_CONNECTING = 2;
	private static final int STATE_CONNECTED = 3;

	/** Every byte written to the printer. */
	public static final ByteArrayOutputStream printed = new ByteArrayOutputStream();

	public interface OnReceiveDataHandleEvent {
		/** A device found by the scan, or null when the scan is over. */
		void OnReceive(BluetoothDevice device);
	}

	private final Context context;
	private final Handler handler;
	private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
	private OnReceiveDataHandleEvent onReceive;
	private int state = STATE_NONE;
	private boolean scanning = false;

	private final BroadcastReceiver scanReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context ctx, Intent intent) {
			if (onReceive == null) {
				return;
			}
			if (BluetoothDevice.ACTION_FOUND.equals(intent.getAction())) {
				onReceive.OnReceive((BluetoothDevice) intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE));
			} else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(intent.getAction())) {
				onReceive.OnReceive(null);
			}
		}
	};

	public BlueToothService(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
	}

	public boolean HasDevice() {
		return adapter != null;
	}

	public boolean IsOpen() {
		return adapter != null && adapter.isEnabled();
	}

	public void OpenDevice() {
		adapter.enable();
	}

	public void CloseDevice() {
		DisConnected();
		adapter.disable();
	}

	public Set<BluetoothDevice> GetBondedDevice() {
		return adapter.getBondedDevices();
	}

	public void setOnReceive(OnReceiveDataHandleEvent onReceive) {
		this.onReceive = onReceive;
	}

	/** Starts discovery; found devices and the end of the scan reach OnReceive. */
	public void ScanDevice() {
		if (!scanning) {
			IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
			filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
			context.registerReceiver(scanReceiver, filter);
			scanning = true;
		}
		adapter.startDiscovery();
	}

	public void StopScan() {
		adapter.cancelDiscovery();
		if (scanning) {
			scanning = false;
			context.unregisterReceiver(scanReceiver);
		}
	}

	/** 0 while scanning, 1 otherwise. */
	public int GetScanState() {
		return scanning ? 0 : 1;
	}

	public int getState() {
		return state;
	}

	/** Connects when Bluetooth is on and the address is a valid one. */
	public void ConnectToDevice(String address) {
		setState(STATE_CONNECTING, -1);
		if (IsOpen() && BluetoothAdapter.checkBluetoothAddress(address)) {
			setState(STATE_CONNECTED, 6);
		} else {
			setState(STATE_NONE, 5);
		}
	}

	public void DisConnected() {
		state = STATE_NONE;
	}

	private void setState(int newState, int event) {
		state = newState;
		if (event >= 0 && handler != null) {
			handler.obtainMessage(1, event, -1).sendToTarget();
		}
	}

	/** Sends the bytes to the connected printer; nothing is sent when none is connected. */
	public void write(byte[] data) {
		if (state == STATE_CONNECTED) {
			printed.write(data, 0, data.length);
		}
	}

	public void PrintCharacters(String text) {
		try {
			write(text.getBytes("GBK"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Prints the bitmap as an ESC/POS raster image: a pixel darker than mid grey is a dot. The
	 * second argument (a delay in the vendor's service) is not needed here.
	 */
	public void PrintImage(Bitmap bitmap, int delay) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int rowBytes = (width + 7) / 8;
		byte[] data = new byte[8 + rowBytes * height];
		data[0] = 0x1D;
		data[1] = 0x76;
		data[2] = 0x30;
		data[3] = 0;
		data[4] = (byte) (rowBytes & 0xFF);
		data[5] = (byte) (rowBytes >> 8);
		data[6] = (byte) (height & 0xFF);
		data[7] = (byte) (height >> 8);
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				int pixel = bitmap.getPixel(x, y);
				int grey = (Color.red(pixel) + Color.green(pixel) + Color.blue(pixel)) / 3;
				if (Color.alpha(pixel) > 127 && grey < 128) {
					data[8 + y * rowBytes + x / 8] |= (byte) (0x80 >> (x % 8));
				}
			}
		}
		write(data);
	}
}
