/*
 * Each test logs in through the app, opens the smart-home tab and one of its radio pages, and
 * waits until data from the smart-home server appears. It then acts on that data and checks both
 * the server's stored state and what the screen shows, often by text color. The base class resets
 * the servers and registers the user, and this class also adds the user's number to the smart-home
 * server. The h1000dp qualifier gives a 1000dp-tall screen for the layouts.
 */
package com.privovel.wsn.smarthome.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.privovel.app.R;
import com.privovel.start.AppHost;
import com.privovel.start.SmartHomeJobs;
import com.privovel.stub.server.HttpBackend;
import com.privovel.stub.server.SmartHomeServer;
import com.privovel.wsn.smarthome.app.SmartHomeApp;
import com.privovel.wsn.smarthome.ui.GatewayManageActivity;
import com.privovel.wsn.smarthome.ui.SceneListActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

/**
 * Devices by room and switching one, running a scene and the scene list, the gateway list and renaming a gateway,
 * each from the launcher through the smart-home tab, against the smart-home stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class SmartHomeDeviceJobsTest extends SmartHomeJobs {
	private static final String USER = "13800000011";

	public SmartHomeDeviceJobsTest() {
		super(USER);
	}

	@Before
	public void smartHomeUser() {
		// JUnit runs the superclass's @Before methods first, so the servers are already reset and
		// the user registered when the number is added with its smart-home password.
		SmartHomeServer.addUser(HttpBackend.number(USER), "123456");
	}

	private static int color(int id) {
		// Resolves a color resource to the ARGB int that getCurrentTextColor returns, so colors
		// compare as plain ints.
		return RuntimeEnvironment.getApplication().getResources().getColor(id);
	}

	/** Logs in to the app as a user of the home and opens the smart-home tab. */
	@Override
	protected Activity openSmartHomeTab() throws Exception {
		host.logIn(USER, "secret");
		Activity main = host.click(R.id.tabSmartHome);
		// Unlike the base version, this skips the activity-type check but demands that opening the
		// tab made exactly one smart-home login, with the user's number.
		assertEquals(Collections.singletonList(HttpBackend.number(USER)), SmartHomeServer.logins());
		return main;
	}

	@Test
	public void seeTheDevicesByRoomAndSwitchOne() throws Exception {
		Activity main = openSmartHomeTab();
		host.click(R.id.radio_space);
		View screen = main.getWindow().getDecorView();
		host.settleUntil(() -> AppHost.shown(screen, "客厅灯") != null); // the home's rooms, from its login's answer
		assertTrue(AppHost.shown(screen, "客厅") != null && AppHost.shown(screen, "卧室") != null);
		// The lamp's color before the tap, so the later change to color_lamp_on shows that the tap
		// took effect.
		assertEquals(color(R.color.textscenen), AppHost.shown(screen, "客厅灯").getCurrentTextColor());

		Thread.sleep(250); // the grid refuses a tap within 200 ms of the last group expand
		AppHost.tapItem(screen, "客厅灯");
		// The color change is awaited first, and only then is the server asked for device 11's
		// state.
		host.settleUntil(() -> color(R.color.color_lamp_on) == AppHost.shown(screen, "客厅灯").getCurrentTextColor());
		assertEquals("01", SmartHomeServer.deviceState(11));
		assertEquals(color(R.color.color_lamp_on), AppHost.shown(screen, "客厅灯").getCurrentTextColor());
	}

	@Test
	public void runAScene() throws Exception {
		Activity main = openSmartHomeTab();
		host.click(R.id.radio_model);
		View screen = main.getWindow().getDecorView();
		host.settleUntil(() -> AppHost.shown(screen, "回家") != null); // the home's scenes, from its login's answer
		AppHost.tapItem(screen, "回家");
		host.settleUntil(() -> color(R.color.green) == AppHost.shown(screen, "回家").getCurrentTextColor());
		assertEquals("01", SmartHomeServer.deviceState(11));
		// Running the scene switches device 11 and makes the app's helper record it as the home's
		// current scene.
		assertEquals("回家", SmartHomeApp.getIntanceHelper().getCurrentSceneName(SmartHomeServer.HOME_ID));
		assertEquals(color(R.color.green), AppHost.shown(screen, "回家").getCurrentTextColor());
	}

	@Test
	public void listTheScenes() throws Exception {
		openSmartHomeTab();
		// The scene is added only after login, so the list screen can show it only by fetching
		// scenes again.
		SmartHomeServer.addScene(2, "离家", 11, "00"); // made on another phone after this one logged in
		host.click(R.id.radio_set);
		Activity list = host.click(R.id.set_scene);
		assertTrue(list instanceof SceneListActivity);
		host.settleUntil(() -> AppHost.shown(list.getWindow().getDecorView(), "离家") != null);
		assertTrue(AppHost.shown(list.getWindow().getDecorView(), "回家") != null);
		assertTrue(AppHost.shown(list.getWindow().getDecorView(), "离家") != null);
	}

	@Test
	public void listAndRenameTheGateway() throws Exception {
		openSmartHomeTab();
		host.click(R.id.radio_set);
		Activity homes = host.click(R.id.smarthome_manage);
		AppHost.row(homes.getWindow().getDecorView(), SmartHomeServer.HOME_NAME).findViewById(R.id.btn_home_gateway_manage).performClick();
		// settle returns the activity now on top, the gateway screen opened by the row's button.
		Activity gateways = host.settle();
		assertTrue(gateways instanceof GatewayManageActivity);
		ListView list = (ListView) gateways.findViewById(R.id.list);
		host.settleUntil(() -> AppHost.shown(list, "网关") != null);
		assertTrue(AppHost.shown(list, "网关") != null);

		list.getChildAt(0).findViewById(R.id.bt_gateway_rename).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.remark)).setText(" 客厅网关 ");
		// The name was typed with spaces around it, and the server is expected to get it trimmed.
		dialog.findViewById(R.id.button_yes).performClick();
		host.settleUntil(() -> AppHost.shown(list, "客厅网关") != null);
		assertEquals("客厅网关", SmartHomeServer.gatewayName());
		assertTrue(AppHost.shown(list, "客厅网关") != null);
	}
}
