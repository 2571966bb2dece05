package com.privovel.app.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galvanix.cim.client.android.CIMPushManager;
import com.privovel.app.R;
import com.privovel.app.activity.TableMainActivity;
import com.privovel.start.AppHost;
import com.privovel.stub.server.HttpBackend;
import com.privovel.stub.server.SmartHomeServer;
import com.privovel.wsn.smarthome.app.SmartHomeApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Collections;

/**
 * Job H1 from the launcher: the app login, the smart-home tab, the home login over HTTP and over CIM. A tall screen,
 * so the device grid below the camera view is laid out.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class SmartHomeJobsTest {
	private static final String USER = "13800000010";
	private final AppHost host = new AppHost();

	@Before
	public void servers() {
		HttpBackend.start();
		HttpBackend.reset();
		SmartHomeServer.start();
		SmartHomeServer.reset();
		HttpBackend.register(USER, "secret");
		HttpBackend.joinSmartHome(USER);
		// As in a new process: no home chosen yet.
		SmartHomeApp.getIntanceHelper().setHomeId(0);
		SmartHomeApp.getIntanceHelper().clearAllCacheData(true);
	}

	/** Ends the CIM connection the way the app does, so the next test starts without one. */
	@After
	public void closeConnection() throws Exception {
		CIMPushManager.destory(RuntimeEnvironment.getApplication());
		host.settle();
	}
	private static boolean shows(View v, String text) {
		if (v instanceof TextView && v.isShown() && text.equals(((TextView) v).getText().toString())) {
			return true;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				if (shows(((ViewGroup) v).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}

	/** Logs in to the app as a user with the smart home and opens its tab. */
	private Activity openSmartHomeTab() throws Exception {
		Activity main = host.logIn(USER, "secret");
		assertTrue(main instanceof TableMainActivity);
		assertEquals(View.VISIBLE, main.findViewById(R.id.tabSmartHome).getVisibility());
		host.click(R.id.tabSmartHome);
		return main;
	}

	@Test
	public void h1EnterTheSmartHomeAndSeeItsDevices() throws Exception {
		SmartHomeServer.addUser(HttpBackend.number(USER), "123456");
		Activity main = openSmartHomeTab();
		assertEquals(Collections.singletonList(HttpBackend.number(USER)), SmartHomeServer.logins());
		assertEquals(SmartHomeServer.HOME_ID, SmartHomeApp.getIntanceHelper().getHomeId());
		assertEquals(3, SmartHomeApp.getIntanceHelper().getDevices().size());
		assertTrue(shows(main.getWindow().getDecorView(), "客厅灯"));
	}

	@Test
	public void aUserOfNoHomeGetsTheUnregisteredPage() throws Exception {
		Activity main = openSmartHomeTab();
		SmartHomeManageFragment tab = (SmartHomeManageFragment) ((TableMainActivity) main).getSupportFragmentManager()
				.getFragments().stream().filter(f -> f instanceof SmartHomeManageFragment).findFirst().get();
		assertTrue(tab.getVisibleFragment() instanceof SmartHomeUnregisteredFragment);
		assertTrue(SmartHomeServer.logins().isEmpty());
	}
}
