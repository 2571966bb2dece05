package com.privovel.app.bluetoothprinter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.privovel.app.R;
import com.privovel.app.help.SharedPreferencesHelp;
import com.privovel.start.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.util.Collections;

/**
 * Job P1 on the printer settings screen. Nothing in the app starts this screen (the tool menu of the HTTP stand-in has
 * no openActivity item for it), so the test starts it as Android would. The test plays the Bluetooth stack's part:
 * the adapter's state broadcasts, the system's enable dialog, and the devices discovery finds.
 * Job P2 (printing an order template) has no caller in the app; BluetoothPrinterHelperTest covers it.
 */
@RunWith(RobolectricTestRunner.class)
public class PrinterJobsTest {
	private final AppHost host = new AppHost();
	private final Application app = RuntimeEnvironment.getApplication();
	private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();

	private void stateChanged() throws Exception {
		app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED));
		host.settle();
	}

	private void found(BluetoothDevice device) {
		app.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void p1SwitchScanConnectUnpairAndAutoPrint() throws Exception {
		BluetoothDevice bonded = ShadowBluetoothDevice.newInstance("00:11:22:33:44:01");
		shadowOf(bonded).setName("Printer58");
		shadowOf(bonded).setBondState(BluetoothDevice.BOND_BONDED);
		shadowOf(bonded).setCreatedBond(true);
		BluetoothDevice near = ShadowBluetoothDevice.newInstance("00:11:22:33:44:02");
		shadowOf(near).setName("PT-210");
		shadowOf(adapter).setBondedDevices(Collections.singleton(bonded));

		Activity a = host.launch(new Intent(app, BluetoothprinterManageActivity.class));
		CompoundButton bluetooth = (CompoundButton) a.findViewById(R.id.bluetooth_state_switch);
		// The screen opened with Bluetooth off turns it on (showMatchesbluetooth).
		assertTrue(adapter.isEnabled());
		stateChanged();
		assertTrue(bluetooth.isChecked());
		assertEquals(View.VISIBLE, a.findViewById(R.id.scan_module).getVisibility());

		// Switch off: Bluetooth closes and the scan part hides.
		host.click(R.id.bluetooth_state_switch);
		assertFalse(adapter.isEnabled());
		stateChanged();
		assertEquals(View.GONE, a.findViewById(R.id.scan_module).getVisibility());
		// Switch on: the system's enable request (500), which the user grants.
		bluetooth.performClick();
		ShadowActivity.IntentForResult request = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.intent.getAction());
		assertEquals(500, request.requestCode);
		adapter.enable();
		shadowOf(a).receiveResult(request.intent, Activity.RESULT_OK, null);
		host.settle();
		assertTrue(bluetooth.isChecked());
		assertEquals(View.VISIBLE, a.findViewById(R.id.scan_module).getVisibility());

		// Scan: the bonded printer first, then what discovery finds (a device found twice is listed once).
		host.click(R.id.scan_device_button);
		ListView list = (ListView) a.findViewById(R.id.device_list);
		assertEquals(View.VISIBLE, a.findViewById(R.id.scan_progress_bar_layout).getVisibility());
		assertTrue(adapter.isDiscovering());
		found(near);
		found(bonded);
		found(near);
		app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
		host.settle();
		assertEquals(View.GONE, a.findViewById(R.id.scan_progress_bar_layout).getVisibility());
		assertFalse(adapter.isDiscovering());
		assertEquals(2, list.getAdapter().getCount());

		// Auto-print off: connecting keeps no address.
		host.click(R.id.bluetooth_auto_print_switch);
		assertFalse(SharedPreferencesHelp.getInstance().getBlueAutoPrint());
		list.performItemClick(null, 1, 1);
		host.settle();
		assertEquals("已连接", text(a, R.id.bluetooth_device_state));
		assertEquals("设备配对信息：PT-210(00:11:22:33:44:02)", text(a, R.id.bluetooth_device_info));
		assertNotEquals("00:11:22:33:44:02", SharedPreferencesHelp.getInstance().getLastPrintDeviceAddress());
		// Auto-print on: the printer connected to is kept for printing.
		host.click(R.id.bluetooth_auto_print_switch);
		list.performItemClick(null, 1, 1);
		host.settle();
		assertEquals("00:11:22:33:44:02", SharedPreferencesHelp.getInstance().getLastPrintDeviceAddress());

		// Unpair the bonded printer: it leaves the list.
		list.getAdapter().getView(0, null, list).findViewById(R.id.remove_bond_view).performClick();
		host.settle();
		assertEquals(BluetoothDevice.BOND_NONE, bonded.getBondState());
		assertEquals(1, list.getAdapter().getCount());
		assertEquals(near, list.getAdapter().getItem(0));
	}
}
