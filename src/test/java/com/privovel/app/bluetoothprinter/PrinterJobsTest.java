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
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.example.bluetoothprinter.BlueToothService;
import com.privovel.app.PrivovelApp;
import com.privovel.app.R;
import com.privovel.app.help.SharedPreferencesHelp;
import com.privovel.start.AppHost;
import com.privovel.stub.server.HttpBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The Bluetooth printer's settings and printing. No screen of the app opens the printer settings, so they are
 * reached from a message-centre item of the HTTP stand-in whose action is openActivity with the screen's class. AppHost
 * plays the Bluetooth stack (the enable dialog, the adapter's state broadcasts, discovery finding the test's printers).
 */
@RunWith(RobolectricTestRunner.class)
public class PrinterJobsTest {
	private static final String SUCCESS = "com.privovel.apptestBLUETOOTH_RECEIVE_PRINT_CALLBACK_SUCCESS";
	private static final String FAILE = "com.privovel.apptestBLUETOOTH_RECEIVE_PRINT_CALLBACK_FAILE";

	private final AppHost host = new AppHost();
	private final Application app = RuntimeEnvironment.getApplication();
	private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
	private final List<Intent> results = new ArrayList<Intent>();

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static BluetoothDevice printer(String mac, String name) {
		BluetoothDevice d = ShadowBluetoothDevice.newInstance(mac);
		shadowOf(d).setName(name);
		return d;
	}

	/** Logs in and opens the printer settings from the message-centre item. */
	private Activity openPrinterSettings(String mobile) throws Exception {
		HttpBackend.start();
		HttpBackend.reset();
		HttpBackend.register(mobile, "secret");
		HttpBackend.postMessage(mobile, "打印机设置", "openActivity", BluetoothprinterManageActivity.class.getName());
		Activity main = host.logIn(mobile, "secret");
		((ListView) main.findViewById(R.id.listView)).performItemClick(null, 0, 0);
		return host.settle();
	}

	@Test
	public void switchScanConnectUnpairAndAutoPrint() throws Exception {
		BluetoothDevice bonded = printer("00:11:22:33:44:01", "Printer58");
		shadowOf(bonded).setBondState(BluetoothDevice.BOND_BONDED);
		shadowOf(bonded).setCreatedBond(true);
		BluetoothDevice near = printer("00:11:22:33:44:02", "PT-210");
		shadowOf(adapter).setBondedDevices(Collections.singleton(bonded));
		// Discovery finds the new printer twice and the bonded one again: each is listed once.
		host.bluetoothNearby(near, bonded, near);

		Activity a = openPrinterSettings("13800000081");
		assertTrue(a instanceof BluetoothprinterManageActivity);
		CompoundButton bluetooth = (CompoundButton) a.findViewById(R.id.bluetooth_state_switch);
		// The screen opened with Bluetooth off turns it on.
		assertTrue(adapter.isEnabled());
		assertTrue(bluetooth.isChecked());
		assertEquals(View.VISIBLE, a.findViewById(R.id.scan_module).getVisibility());

		// Switch off: Bluetooth closes and the scan part hides.
		host.click(R.id.bluetooth_state_switch);
		assertFalse(adapter.isEnabled());
		assertEquals(View.GONE, a.findViewById(R.id.scan_module).getVisibility());
		// Switch on: the system's enable request, which the user grants.
		host.click(R.id.bluetooth_state_switch);
		assertTrue(adapter.isEnabled());
		assertTrue(bluetooth.isChecked());
		assertEquals(View.VISIBLE, a.findViewById(R.id.scan_module).getVisibility());

		// Scan: the bonded printer first, then what discovery finds.
		host.click(R.id.scan_device_button);
		ListView list = (ListView) a.findViewById(R.id.device_list);
		assertEquals(View.GONE, a.findViewById(R.id.scan_progress_bar_layout).getVisibility());
		assertEquals(2, list.getAdapter().getCount());
		assertEquals(near, list.getAdapter().getItem(1));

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

	private Intent awaitResult() throws Exception {
		for (int i = 0; i < 300 && results.isEmpty(); i++) {
			Thread.sleep(50);
			host.settle();
		}
		assertEquals(1, results.size());
		return results.remove(0);
	}

	@Test
	public void orderPrintsItsCopiesAndQrCodeOnTheConnectedPrinter() throws Exception {
		IntentFilter filter = new IntentFilter(SUCCESS);
		filter.addAction(FAILE);
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				results.add(intent);
			}
		}, filter);
		BlueToothService.printed.reset();
		host.bluetoothNearby(printer("00:11:22:33:44:03", "PT-58"));
		Activity a = openPrinterSettings("13800000082");
		String order = "{\"repeatCount\":2,"
				+ "\"print\":[{\"val\":\"{%no%}\",\"align\":\"center\",\"len\":32},"
				+ "{\"list\":[{\"val\":\"{%name%}\",\"align\":\"left\",\"len\":20,\"overLen\":\"0\"},"
				+ "{\"val\":\"{%price%}\",\"align\":\"right\",\"len\":12}]}],"
				+ "\"barcode\":{\"url\":\"http://shop.example/o/7\",\"description\":\"扫码查看\",\"size\":200,\"print\":[true,false]},"
				+ "\"no\":[\"A7\",\"A8\"],\"name\":[\"宫保鸡丁\",\"鱼香肉丝\"],\"price\":[\"28.00\",\"22.50\"]}";

		// No printer connected yet: the result says so and nothing prints.
		PrivovelApp.getInstance().getPrinterHelper(a).printJsonTemplate(order);
		JSONObject failed = JSONObject.parseObject(awaitResult().getStringExtra("data"));
		assertEquals("蓝牙打印机设备暂未连接,请检查打印机状态", failed.getString("message"));
		assertEquals(0, BlueToothService.printed.size());

		// Connect the printer that the scan finds, then hand the order in again.
		host.click(R.id.scan_device_button);
		((ListView) a.findViewById(R.id.device_list)).performItemClick(null, 0, 0);
		host.settle();
		assertEquals("已连接", text(a, R.id.bluetooth_device_state));
		PrivovelApp.getInstance().getPrinterHelper(a).printJsonTemplate(order);
		Intent done = awaitResult();
		assertEquals(SUCCESS, done.getAction());
		JSONObject data = JSONObject.parseObject(done.getStringExtra("data"));
		assertEquals("打印成功", data.getString("message"));
		assertEquals("http://shop.example/o/7", data.getJSONObject("ORDER_PRINTER").getJSONObject("barcode").getString("url"));

		byte[] out = BlueToothService.printed.toByteArray();
		String text = new String(out, "GBK");
		int first = text.indexOf("               A7               \n宫保鸡丁                   28.00\n");
		int second = text.indexOf("               A8               \n鱼香肉丝                   22.50\n");
		assertTrue(first >= 0 && second > first);
		// The QR code (384 dots scaled to size 200: GS v 0, 48 bytes x 200 rows) follows the first copy only.
		String raster = new String(new byte[] { 0x1D, 0x76, 0x30, 0, 48, 0, (byte) 200, 0 }, "ISO-8859-1");
		String latin = new String(out, "ISO-8859-1");
		assertEquals(latin.indexOf(raster), latin.lastIndexOf(raster));
		assertTrue(text.indexOf("扫码查看") > first && text.indexOf("扫码查看") < second);
	}
}
