package com.velribex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvanix.cim.client.android.CIMPushManager;
import com.privovel.app.R;
import com.privovel.start.AppHost;
import com.privovel.stub.server.HttpBackend;
import com.privovel.stub.server.SmartHomeServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import vstc2.nativecaller.NativeCaller;

/**
 * A camera's live view in the remote pages, after the app login: a remote whose template names one of the user's cameras
 * shows that camera's live frames. Its own class (a JVM of its own): its camera connection outlives the screen.
 * Native graphics: the preview scales a frame's pixels into a bitmap.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RemotePreviewJobTest {
	private static final String DID = "WVCAM123001GRIDA";
	private final AppHost host = new AppHost();

	@Before
	public void servers() throws Exception {
		HttpBackend.start();
		HttpBackend.reset();
		SmartHomeServer.start();
		SmartHomeServer.reset();
		NativeCaller.reset();
	}

	private Activity confirm(String button) throws Exception {
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(AppHost.clickText(d.getWindow().getDecorView(), button));
		return host.settle();
	}

	/** The remote pages' preview: a smart-home user's IR/RF remote whose template names one of the user's cameras. */
	@Test
	@Config(qualifiers = "h1000dp") // the devices page shows every tile
	public void theRemotePagePreviewShowsItsTemplateCamera() throws Exception {
		String user = "13800000031";
		HttpBackend.register(user, "secret");
		HttpBackend.joinSmartHome(user);
		String owner = HttpBackend.number(user);
		SmartHomeServer.addUser(owner, "123456");
		SmartHomeServer.addCamera(owner, DID, "车库", "admin", "888888");
		SmartHomeServer.addDevice(51, "车库卷帘门", 81, 1, 34, "00");
		SmartHomeServer.addRemoteTemplate(51, 1, 1, "卷帘门", 1, "上", 1);
		SmartHomeServer.setTemplateCamera(51, 1, owner, DID);
		host.logIn(user, "secret");
		host.click(R.id.tabSmartHome);
		host.click(R.id.radio_space);
		Thread.sleep(250);
		View tile = text(host.top().getWindow().getDecorView(), "车库卷帘门");
		while (!(tile.getParent() instanceof AdapterView)) {
			tile = (View) tile.getParent();
		}
		AdapterView<?> devices = (AdapterView<?>) tile.getParent();
		devices.performItemClick(tile, devices.getPositionForView(tile), 0);
		Activity remote = host.settle();
		assertTrue(remote instanceof com.privovel.wsn.smarthome.ui.TremoteActivity);
		host.click(R.id.bt_show_or_hide);
		host.click(R.id.start_or_stop_camera_image);
		if (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()) {
			confirm("继续监控"); // not on Wi-Fi: the app asks first
		}
		Thread.sleep(500);
		host.settle();
		assertEquals("【车库】在线", ((TextView) remote.findViewById(R.id.loading_status_text)).getText().toString());
		ImageView preview = (ImageView) remote.findViewById(R.id.home_camera_image);
		android.graphics.Bitmap frame = ((BitmapDrawable) preview.getDrawable()).getBitmap();
		// a live frame, scaled to the preview (the camera's snapshot is 320x240)
		assertEquals(preview.getWidth(), frame.getWidth());
		assertEquals(preview.getHeight(), frame.getHeight());
		for (Activity a; (a = host.top()) != null;) {
			a.finish();
		}
		host.settle();
		CIMPushManager.destory(RuntimeEnvironment.getApplication()); // the next test starts without the smart-home connection
		host.settle();
	}

	/** The shown text view under v with the text, or null. */
	private static TextView text(View v, String text) {
		if (v instanceof TextView && v.isShown() && text.equals(((TextView) v).getText().toString())) {
			return (TextView) v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			TextView found = text(((ViewGroup) v).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
