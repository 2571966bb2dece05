package com.privovel.print.io.printer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.alibaba.fastjson.JSONObject;
import com.example.bluetoothprinter.BlueToothService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BluetoothPrinterHelperTest {

	private static final String SUCCESS = "com.privovel.apptestBLUETOOTH_RECEIVE_PRINT_CALLBACK_SUCCESS";
	private static final String FAILE = "com.privovel.apptestBLUETOOTH_RECEIVE_PRINT_CALLBACK_FAILE";
	private static final String ORDER = "{\"repeatCount\":1,"
			+ "\"print\":[{\"val\":\"订单\",\"align\":\"center\",\"len\":32},"
			+ "{\"list\":[{\"val\":\"{%name%}\",\"align\":\"left\",\"len\":20,\"overLen\":\"0\"},"
			+ "{\"val\":\"{%price%}\",\"align\":\"right\",\"len\":12}]}],"
			+ "\"barcode\":{\"url\":\"http://shop.example/o/1\",\"description\":\"扫码查看\",\"size\":200,\"print\":[true]},"
			+ "\"name\":[\"宫保鸡丁\"],\"price\":[\"28.00\"]}";

	private Application app;
	private BluetoothPrinterHelper helper;
	private final List<Intent> results = new ArrayList<Intent>();

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		BlueToothService.printed.reset();
		BluetoothAdapter.getDefaultAdapter().enable();
		IntentFilter filter = new IntentFilter(SUCCESS);
		filter.addAction(FAILE);
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				results.add(intent);
			}
		}, filter);
		helper = new BluetoothPrinterHelper();
		helper.init(app);
	}

	private Intent awaitResult() throws InterruptedException {
		for (int i = 0; i < 200 && results.isEmpty(); i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
		assertEquals(1, results.size());
		return results.get(0);
	}

	@Test
	public void queuedOrderIsFilledPrintedWithItsQrCodeAndReported() throws Exception {
		helper.connectToDevice(app, helper.getBlueToothService(), "00:11:22:33:44:55");
		assertTrue(helper.isPrinterConnected());

		helper.printJsonTemplate(ORDER);

		Intent result = awaitResult();
		assertEquals(SUCCESS, result.getAction());
		JSONObject data = JSONObject.parseObject(result.getStringExtra("data"));
		assertEquals("打印成功", data.getString("message"));
		byte[] out = BlueToothService.printed.toByteArray();
		String text = new String(out, "GBK");
		assertTrue(text.contains("              订单              \n宫保鸡丁            "
				+ "       28.00\n"));
		// The 384-dot QR code scaled to size 200 and centred on a 384-dot line: GS v 0, 48 bytes x 200 rows.
		String raster = new String(new byte[] { 0x1D, 0x76, 0x30, 0, 48, 0, (byte) 200, 0 }, "ISO-8859-1");
		assertTrue(new String(out, "ISO-8859-1").contains(raster));
		assertTrue(text.endsWith("扫码查看\r\n"));
	}

	@Test
	public void orderWithoutConnectedPrinterIsReportedFailed() throws Exception {
		helper.printJsonTemplate(ORDER);

		Intent result = awaitResult();
		assertEquals(FAILE, result.getAction());
		assertEquals("蓝牙打印机设备暂未连接,请检查打印机状态",
				JSONObject.parseObject(result.getStringExtra("data")).getString("message"));
		assertEquals(0, BlueToothService.printed.size());
	}
}
