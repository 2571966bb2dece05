package com.privovel.wsn.smarthome.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.galvanix.cim.client.android.CIMPushManager;
import com.galvanix.cim.client.android.CIMPushService;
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
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;

/**
 * Smart-home jobs of issue 20, each from the launcher through the smart-home tab and its menus, against the
 * smart-home stand-in: scenes (H8), alarm sensors (H5), IR remotes (H6) and gateways (H3).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class SmartHomeMoreJobsTest {
	private static final String USER = "13800000020";
	private final AppHost host = new AppHost();

	@Before
	public void servers() {
		HttpBackend.start();
		HttpBackend.reset();
		SmartHomeServer.start();
		SmartHomeServer.reset();
		HttpBackend.register(USER, "secret");
		HttpBackend.joinSmartHome(USER);
		SmartHomeServer.addUser(HttpBackend.number(USER), "123456");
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

	/** Android's part that AppHost does not play yet: the running task and the bound CIM service. */
	private static void androidParts() {
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		Application app = RuntimeEnvironment.getApplication();
		task.topActivity = new ComponentName(app, TableMainActivity.class);
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, CIMPushService.class),
				Robolectric.buildService(CIMPushService.class).create().get().onBind(null));
	}

	/** The shown text view under v with the text, or null. */
	private static TextView shown(View v, String text) {
		if (v instanceof TextView && v.isShown() && text.equals(((TextView) v).getText().toString())) {
			return (TextView) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				TextView found = shown(((ViewGroup) v).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The first view under v of the type. */
	private static <T extends View> T find(View v, Class<T> type) {
		if (type.isInstance(v)) {
			return type.cast(v);
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				T found = find(((ViewGroup) v).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static View screen(Activity a) {
		return a.getWindow().getDecorView();
	}

	private static View dialog() {
		return ShadowDialog.getLatestDialog().getWindow().getDecorView();
	}

	/** The row of an adapter view (a list, a grid) that shows the text. */
	private static View row(View root, String text) {
		View item = shown(root, text);
		while (!(item.getParent() instanceof AdapterView)) {
			item = (View) item.getParent();
		}
		return item;
	}

	/** Taps the row of an adapter view that shows the text. */
	private void tap(View root, String text) throws Exception {
		View item = row(root, text);
		AdapterView<?> list = (AdapterView<?>) item.getParent();
		list.performItemClick(item, list.getPositionForView(item), 0);
		host.settle();
	}

	/** Clicks the view with the id in the row that shows the text. */
	private void clickIn(View root, String text, int id) throws Exception {
		row(root, text).findViewById(id).performClick();
		host.settle();
	}

	private void clickText(View root, String text) throws Exception {
		assertTrue(text, AppHost.clickText(root, text));
		host.settle();
	}

	/** Logs in to the app as the home's creator and opens the smart-home tab. */
	private Activity openSmartHomeTab() throws Exception {
		androidParts();
		host.logIn(USER, "secret");
		Activity main = host.click(R.id.tabSmartHome);
		assertEquals(Collections.singletonList(HttpBackend.number(USER)), SmartHomeServer.logins());
		return main;
	}

	/** The smart-home settings page's entry. */
	private Activity openSetting(int entry) throws Exception {
		openSmartHomeTab();
		host.click(R.id.radio_set);
		return host.click(entry);
	}

	@Test
	public void h8CreateASceneWithDevicesAndAPlan() throws Exception {
		Activity list = openSetting(R.id.set_scene);
		assertTrue(list instanceof SceneListActivity);
		assertNotNull(shown(screen(list), "回家"));
		Activity add = host.click(R.id.id_lay_bottom);
		assertTrue(add instanceof SceneRegisteActivity);

		host.click(R.id.model_sava_button); // no name yet: refused on the phone
		assertEquals("情景模式名称不能为空", ShadowToast.getTextOfLatestToast());
		assertEquals(Collections.singletonList("回家"), SmartHomeServer.sceneNames());

		((EditText) add.findViewById(R.id.sceneName)).setText("睡觉");
		host.click(R.id.scene_edit);
		tap(dialog(), "客厅灯");
		tap(dialog(), "电视插座");
		clickText(dialog(), "确定");
		clickIn(screen(add), "客厅灯", R.id.switch_device_status); // the light goes on in this scene
		host.click(R.id.iv_time_switch);
		host.click(R.id.tv_time_model);
		tap(dialog(), "每天");
		host.click(R.id.tv_trigger_time);
		AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
		TimePicker time = find(picker.getWindow().getDecorView(), TimePicker.class);
		time.setHour(7);
		time.setMinute(30);
		picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		host.settle();
		assertEquals("07:30", ((TextView) add.findViewById(R.id.tv_trigger_time)).getText().toString());
		host.click(R.id.model_sava_button);
		assertTrue(list == host.top());

		JSONObject scene = SmartHomeServer.scene("睡觉");
		assertEquals("EVERYDAY", scene.getString("planTypcode"));
		assertEquals(new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").parse("2037-01-01 07:30").getTime(),
				scene.getLongValue("planTime"));
		JSONArray devices = scene.getJSONArray("deviceObjs");
		assertEquals(2, devices.size());
		assertEquals("01", devices.getJSONObject(0).getString("opValue"));
		assertEquals(12, devices.getJSONObject(1).getIntValue("deviceId"));
		assertNotNull(shown(screen(list), "睡觉"));
	}
}
