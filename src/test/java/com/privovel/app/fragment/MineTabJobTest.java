package com.privovel.app.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.hardware.Camera;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.privovel.app.R;
import com.privovel.app.activity.SystemMenuGridActivity;
import com.privovel.app.activity.SystemMenuListActivity;
import com.privovel.app.activity.TableMainActivity;
import com.privovel.app.activity.contact.FriendListActivity;
import com.privovel.app.model.SystemMenu;
import com.privovel.app.zxing.CaptureActivity;
import com.privovel.start.AppHost;
import com.privovel.stub.server.HttpBackend;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

/** The Mine tab's profile header and the server's tool menu; the "+" popup; scanning a QR code. */
@RunWith(RobolectricTestRunner.class)
public class MineTabJobTest {
	private final AppHost host = new AppHost();

	private Activity logIn() throws Exception {
		HttpBackend.start();
		HttpBackend.reset();
		HttpBackend.register("13800000031", "secret31");
		// The value returned for the parent item is passed as the first argument of the next two
		// calls, making them its children.
		String more = HttpBackend.addMenuItem("更多", "", "");
		HttpBackend.addMenuItem(more, "分享应用", "openFun", "shareApp");
		HttpBackend.addMenuItem(more, "退出", "openFun", "Quit");
		return host.logIn("13800000031", "secret31");
	}

	/** The "+" of the message tab's title bar opens the popup of the menu's fixed items; picks one. */
	private Activity addPopup(String item) throws Exception {
		Activity main = host.click(R.id.tabMessage);
		ViewGroup bar = (ViewGroup) main.findViewById(R.id.customMenuBar);
		// The "+" is taken to be the last child of the title bar.
		bar.getChildAt(bar.getChildCount() - 1).performClick();
		host.settle();
		assertTrue(AppHost.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), item));
		return host.settle();
	}

	@Test
	public void profileToolMenuAndAddPopup() throws Exception {
		logIn();
		ListView menu = host.mineMenu();
		// With no nickname set, the header shows the mobile number.
		assertEquals("13800000031", ((TextView) host.top().findViewById(R.id.tvName)).getText().toString());
		assertEquals("通讯录", ((SystemMenu) menu.getAdapter().getItem(0)).getTitle());
		menu.performItemClick(null, 0, 0);
		Activity contacts = host.settle();
		assertTrue(contacts instanceof FriendListActivity);
		contacts.finish();
		// A parent item lists its children.
		menu = host.mineMenu();
		// Position 3 is the "更多" parent from logIn(), which opens a list of its two children in
		// the order they were added.
		menu.performItemClick(null, 3, 3);
		Activity more = host.settle();
		assertTrue(more instanceof SystemMenuListActivity);
		ListView children = (ListView) more.findViewById(R.id.listView);
		assertEquals(2, children.getAdapter().getCount());
		assertEquals("分享应用", ((SystemMenu) children.getAdapter().getItem(0)).getTitle());
		assertEquals("退出", ((SystemMenu) children.getAdapter().getItem(1)).getTitle());
		more.finish();
		assertTrue(addPopup("扫一扫") instanceof CaptureActivity);
	}

	/** The Mine tab's wallet: the balance the wallet call returns for the user, fresh each time the wallet shows. */
	@Test
	public void walletBalance() throws Exception {
		logIn();
		// Set after login and before the wallet opens, so the value shown has to come from a call
		// made when the wallet opens.
		HttpBackend.setCommission("13800000031", "128.50");
		ListView menu = host.mineMenu();
		assertEquals("钱包", ((SystemMenu) menu.getAdapter().getItem(2)).getTitle());
		menu.performItemClick(null, 2, 2);
		Activity wallet = host.settle();
		assertTrue(wallet instanceof SystemMenuGridActivity);
		assertEquals("¥ 128.50", ((TextView) wallet.findViewById(R.id.moenyTv)).getText().toString());
		assertEquals(View.VISIBLE, wallet.findViewById(R.id.ll_money).getVisibility());
		wallet.finish();
		host.settle();
		// A new balance after the first visit; the second visit shows it, so the value is not kept
		// from the earlier call.
		HttpBackend.setCommission("13800000031", "200.00");
		menu.performItemClick(null, 2, 2);
		wallet = host.settle();
		assertEquals("¥ 200.00", ((TextView) wallet.findViewById(R.id.moenyTv)).getText().toString());
	}

	@Test
	public void scanAQrCode() throws Exception {
		logIn();
		Activity scan = addPopup("扫一扫");
		// The camera is a device (Robolectric's): it shows a QR code; the result comes back to the main screen.
		Field f = CaptureActivity.class.getDeclaredField("camera");
		f.setAccessible(true);
		Camera camera = (Camera) f.get(scan);
		Camera.Parameters params = camera.getParameters();
		// The preview size is set to the frame's 240×240 so the frame's bytes are read with
		// matching dimensions.
		params.setPreviewSize(240, 240);
		camera.setParameters(params);
		shadowOf(camera).invokePreviewCallback(qrFrame("13800000099", 240));
		// Gives the frame's handling half a second to post its result before settling.
		Thread.sleep(500);
		assertTrue(host.settle() instanceof TableMainActivity);
		assertEquals("13800000099", AppHost.toastText());
	}

	/** An NV21 preview frame of a QR code. */
	private static byte[] qrFrame(String text, int size) throws Exception {
		BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size);
		// NV21 uses size*size luminance bytes plus half as many chroma bytes; for 240 that is
		// 57600 + 28800 = 86400.
		byte[] nv21 = new byte[size * size * 3 / 2];
		for (int y = 0; y < size; y++) {
			for (int x = 0; x < size; x++) {
				// Dark modules become luminance 0 and light ones 255.
				nv21[y * size + x] = (byte) (m.get(x, y) ? 0 : 255);
			}
		}
		// Filling the chroma plane with 128 makes the frame colourless, so only the luminance
		// plane carries the code.
		java.util.Arrays.fill(nv21, size * size, nv21.length, (byte) 128);
		return nv21;
	}

}
