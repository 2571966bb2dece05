/*
 * Runs smart-home tasks end to end in Robolectric, from logging in through the smart-home tab and
 * its menus: scenes, alarm sensors, device commands, IR and RF remotes with their templates, keys
 * and backups, Bluetooth locks, gateways and scene rights. Each test seeds SmartHomeServer, drives
 * the screens with host and the AppHost lookups, then checks both the UI (toasts, rows, enabled
 * buttons) and the server's records (scenes, device states, key codes, sent keys, backups,
 * gateways). Before each test the mapped user is added to the server. After each test every open
 * activity is finished, so no screen listener carries over to the next test. The small helpers
 * wrap AppHost calls and settle after every action; openDevices and tapDevice also sleep past the
 * device grid's 200 ms tap guard.
 */
package com.privovel.wsn.smarthome.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.privovel.app.R;
import com.privovel.start.AppHost;
import com.privovel.start.SmartHomeJobs;
import com.privovel.stub.server.HttpBackend;
import com.privovel.stub.server.SmartHomeServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;

/**
 * Smart-home jobs, each from the launcher through the smart-home tab and its menus, against the smart-home
 * stand-in: scenes, alarm sensors, IR remotes, locks and gateways.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class SmartHomeMoreJobsTest extends SmartHomeJobs {
	/**
	 * App account of the home's creator; the server knows it by HttpBackend.number(USER).
	 */
	private static final String USER = "13800000020";

	public SmartHomeMoreJobsTest() {
		super(USER);
	}

	@Before
	public void smartHomeUser() {
		// Registers the mapped number with the server before each test, so the smart-home login
		// done on opening the tab succeeds.
		SmartHomeServer.addUser(HttpBackend.number(USER), "123456");
	}

	/**
	 * Closes the screens before the CIM connection ends (their listeners stay with the app's static MessageHelper
	 * otherwise), so the next test starts without them.
	 */
	@After
	public void closeScreens() throws Exception {
		// Finishes the top activity until host.top() returns null, so the loop ends only when
		// top() no longer reports an activity that is already finishing.
		for (Activity a; (a = host.top()) != null;) {
			a.finish();
		}
		// Runs the destroy callbacks of the finished screens before the next test starts.
		host.settle();
	}

	/** The first view under v of the type. */
	private static <T extends View> T find(View v, Class<T> type) {
		// Depth-first and in order: v itself is checked first, then each child subtree, and the
		// first match wins. Returns null when nothing under v has the type.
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

	/** Whether the app showed a toast with the text (a plain one, or one with its own text view). */
	private static boolean toasted(String text) {
		// showedToast matches toasts made with a text; a toast with a custom view has no such
		// text, so the loop below looks inside its view.
		if (ShadowToast.showedToast(text)) {
			return true;
		}
		// Checks every toast the application has shown, not only the latest, so an earlier message
		// still counts after later toasts.
		for (Toast t : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) {
			if (t.getView() != null && find(t.getView(), TextView.class) != null
					&& text.equals(find(t.getView(), TextView.class).getText().toString())) {
				return true;
			}
		}
		return false;
	}

	private static View screen(Activity a) {
		// The decor view is the root of the whole window, so lookups also reach views outside the
		// content layout.
		return a.getWindow().getDecorView();
	}

	private static View dialog() {
		// The root of the latest dialog's window; this throws if no dialog has been shown yet.
		return ShadowDialog.getLatestDialog().getWindow().getDecorView();
	}

	/** Taps the row of an adapter view that shows the text. */
	private void tap(View root, String text) throws Exception {
		// Finds the adapter row showing the text and performs the item click, then settles so the
		// app's handler and any request it sends run.
		AppHost.tapItem(root, text);
		host.settle();
	}

	/** Clicks the view with the id in the row that shows the text. */
	private void clickIn(View root, String text, int id) throws Exception {
		// The row is found by its text and the button by id inside that row, so buttons that share
		// an id across rows act on the right row.
		AppHost.row(root, text).findViewById(id).performClick();
		host.settle();
	}

	private void clickText(View root, String text) throws Exception {
		// The text is the assertion message, so a failure names the text that was not found or not
		// clickable.
		assertTrue(text, AppHost.clickText(root, text));
		host.settle();
	}

	/** Logs in to the app as the home's creator and opens the smart-home tab. */
	@Override
	protected Activity openSmartHomeTab() throws Exception {
		// Logs in as USER; the smart-home tab then logs that number in to the smart-home server.
		host.logIn(USER, "secret");
		Activity main = host.click(R.id.tabSmartHome);
		// Waits until the server has seen exactly one login, for this number.
		host.settleUntil(() -> Collections.singletonList(HttpBackend.number(USER)).equals(SmartHomeServer.logins()));
		assertEquals(Collections.singletonList(HttpBackend.number(USER)), SmartHomeServer.logins());
		return main;
	}

	/** The smart-home settings page's entry. */
	private Activity openSetting(int entry) throws Exception {
		// Every settings entry is reached the same way: tab, then the settings radio button, then
		// the entry.
		openSmartHomeTab();
		host.click(R.id.radio_set);
		return host.click(entry);
	}

	@Test
	public void createASceneWithDevicesAndAPlan() throws Exception {
		Activity list = openSetting(R.id.set_scene);
		assertTrue(list instanceof SceneListActivity);
		// The seeded scene appears once the list has loaded from the server.
		host.settleUntil(() -> AppHost.shown(screen(list), "回家") != null);
		assertNotNull(AppHost.shown(screen(list), "回家"));
		Activity add = host.click(R.id.id_lay_bottom);
		assertTrue(add instanceof SceneRegisteActivity);

		// Saving with an empty name is refused before any request, so the server still holds only
		// the seeded scene.
		host.click(R.id.model_sava_button); // no name yet: refused on the phone
		assertTrue(toasted("情景模式名称不能为空"));
		assertEquals(Collections.singletonList("回家"), SmartHomeServer.sceneNames());

		((EditText) add.findViewById(R.id.sceneName)).setText("睡觉");
		host.click(R.id.scene_edit);
		// The device picker dialog; each tap toggles a device and the confirm button closes the
		// dialog.
		tap(dialog(), "客厅灯");
		tap(dialog(), "电视插座");
		clickText(dialog(), "确定");
		// Flips the light's switch in the scene's device row, which the saved scene records as
		// opValue "01".
		clickIn(screen(add), "客厅灯", R.id.switch_device_status); // the light goes on in this scene
		// Turns on the timed plan, which enables the repeat and time fields below.
		host.click(R.id.iv_time_switch);
		host.click(R.id.tv_time_model);
		// The repeat choice picked here is saved as planTypcode "EVERYDAY".
		tap(dialog(), "每天");
		host.click(R.id.tv_trigger_time);
		AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
		// The TimePicker is found inside the dialog's window, because the dialog does not expose
		// it directly.
		TimePicker time = find(picker.getWindow().getDecorView(), TimePicker.class);
		time.setHour(7);
		time.setMinute(30);
		// Confirming the picker writes the time to the field zero-padded: 7 and 30 become "07:30".
		picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		host.settle();
		assertEquals("07:30", ((TextView) add.findViewById(R.id.tv_trigger_time)).getText().toString());
		host.click(R.id.model_sava_button);
		// A successful save closes the add screen and returns to the list.
		host.settleUntil(() -> list == host.top());
		assertTrue(list == host.top());

		JSONObject scene = SmartHomeServer.scene("睡觉");
		assertEquals("EVERYDAY", scene.getString("planTypcode"));
		// The expected value is a local date-time parsed in the JVM's default zone; only its 07:30
		// comes from the picker.
		assertEquals(new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").parse("2037-01-01 07:30").getTime(),
				scene.getLongValue("planTime"));
		JSONArray devices = scene.getJSONArray("deviceObjs");
		assertEquals(2, devices.size());
		// Devices are stored in the order they were picked: the light first, with the opValue its
		// switch gave it.
		assertEquals("01", devices.getJSONObject(0).getString("opValue"));
		// The second device is the socket, with id 12 from the seed data.
		assertEquals(12, devices.getJSONObject(1).getIntValue("deviceId"));
		host.settleUntil(() -> AppHost.shown(screen(list), "睡觉") != null);
		assertNotNull(AppHost.shown(screen(list), "睡觉"));
	}
	@Test
	public void renameAndDeleteScenes() throws Exception {
		// Seeds a second scene so that renaming and deleting have two rows to work with.
		SmartHomeServer.addScene(2, "离家", 11, "00");
		Activity list = openSetting(R.id.set_scene);
		host.settleUntil(() -> AppHost.shown(screen(list), "回家") != null);
		// Tapping the row reveals its action buttons, which clickIn then finds within that row.
		clickText(screen(list), "回家"); // opens the row's actions
		clickIn(screen(list), "回家", R.id.tv_scene_rename);
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.remark)).setText("回家");
		// Submitting the unchanged name is refused on the phone.
		clickText(dialog(), "确定"); // the same name: refused on the phone
		assertTrue(toasted("名称一样，无需修改"));
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.remark)).setText(" 下班回家 ");
		ShadowDialog.getLatestDialog().findViewById(R.id.button_yes).performClick();
		host.settleUntil(() -> AppHost.shown(screen(list), "下班回家") != null);
		// The renamed scene keeps its place ahead of the other one.
		assertEquals(Arrays.asList("下班回家", "离家"), SmartHomeServer.sceneNames());
		assertNotNull(AppHost.shown(screen(list), "下班回家"));

		clickText(screen(list), "离家");
		// Delete asks for confirmation first; the row disappears once the server has removed the
		// scene.
		clickIn(screen(list), "离家", R.id.tv_scene_delete);
		clickText(dialog(), "确定");
		host.settleUntil(() -> AppHost.shown(screen(list), "离家") == null);
		assertEquals(Collections.singletonList("下班回家"), SmartHomeServer.sceneNames());
		assertNull(AppHost.shown(screen(list), "离家"));
	}

	@Test
	public void editAScene() throws Exception {
		Activity list = openSetting(R.id.set_scene);
		host.settleUntil(() -> AppHost.shown(screen(list), "回家") != null);
		clickText(screen(list), "回家");
		Activity info = null;
		clickIn(screen(list), "回家", R.id.tv_scene_edit);
		info = host.top();
		// The row's edit button opens the scene's detail screen on top of the list.
		assertTrue(info instanceof SceneInfoActivity);

		host.click(R.id.scene_edit); // takes the light out: a scene with no devices, refused by the server
		// The light is the only device in the seeded scene, so unticking it leaves the scene
		// empty.
		tap(dialog(), "客厅灯");
		clickText(dialog(), "确定");
		host.click(R.id.model_sava_button);
		// The refusal comes from the server, so the test waits for the toast instead of checking
		// it at once.
		host.settleUntil(() -> toasted("情景中没有设备"));
		assertTrue(toasted("情景中没有设备"));
		// A refused save keeps the detail screen open.
		assertTrue(info == host.top());

		host.click(R.id.scene_edit);
		tap(dialog(), "客厅灯");
		// Adds back the light and adds the curtain, so the saved scene has two devices.
		tap(dialog(), "卧室窗帘");
		clickText(dialog(), "确定");
		clickIn(screen(info), "客厅灯", R.id.switch_device_status);
		host.click(R.id.model_sava_button);
		host.settleUntil(() -> list == host.top());
		assertTrue(list == host.top());
		JSONArray devices = SmartHomeServer.scene("回家").getJSONArray("deviceObjs");
		assertEquals(2, devices.size());
		assertEquals("01", devices.getJSONObject(0).getString("opValue"));
		// The curtain is device id 21, the same id the device-command test reads its state from.
		assertEquals(21, devices.getJSONObject(1).getIntValue("deviceId"));
		// The scene saved from this screen has planTypcode "DISABLE".
		assertEquals("DISABLE", SmartHomeServer.scene("回家").getString("planTypcode"));
	}
	/** Logs in, opens the smart-home tab's devices by room, and waits out the grid's 200 ms tap guard. */
	private View openDevices() throws Exception {
		Activity main = openSmartHomeTab();
		host.click(R.id.radio_space);
		// The device tiles appear only after the room data loads.
		host.settleUntil(() -> AppHost.shown(screen(main), "客厅灯") != null);
		// Sleeps 250 ms, 50 more than the grid's 200 ms tap guard, so the first tile tap is not
		// dropped.
		Thread.sleep(250);
		return screen(main);
	}

	/** Taps a device tile, then waits out the grid's tap guard. */
	private void tapDevice(View screen, String name) throws Exception {
		tap(screen, name);
		// Waits out the tap guard again so the next tile tap in the same test is accepted.
		Thread.sleep(250);
	}

	@Test
	public void armAndDisarmAnAlarmAndSetItsNotifyHours() throws Exception {
		// Seeds alarm sensor 31 in state "01".
		SmartHomeServer.addDevice(31, "红外报警器", 32, 1, 32, "01");
		View screen = openDevices();
		tapDevice(screen, "红外报警器");
		// Arming sets alarmEnable on the server and state "00"; disarming below reverses both,
		// giving "01".
		tap(dialog(), "设防");
		host.settleUntil(() -> SmartHomeServer.device(31).getBooleanValue("alarmEnable") && "00".equals(SmartHomeServer.deviceState(31)));
		assertTrue(SmartHomeServer.device(31).getBooleanValue("alarmEnable"));
		assertEquals("00", SmartHomeServer.deviceState(31));
		tapDevice(screen, "红外报警器");
		tap(dialog(), "撤防");
		host.settleUntil(() -> !SmartHomeServer.device(31).getBooleanValue("alarmEnable") && "01".equals(SmartHomeServer.deviceState(31)));
		assertFalse(SmartHomeServer.device(31).getBooleanValue("alarmEnable"));
		assertEquals("01", SmartHomeServer.deviceState(31));

		tapDevice(screen, "红外报警器");
		// The sensor's menu also opens the notification hours screen.
		tap(dialog(), "报警通知设置");
		Activity inform = host.top();
		assertTrue(inform instanceof InformActivity);
		// The Monday start time of 18:00 comes from the server, so the screen is polled until it
		// is loaded.
		host.settleUntil(() -> "18:00".equals(((TextView) AppHost.row(screen(inform), "周一").findViewById(R.id.infrom_starttime)).getText().toString()));
		View monday = AppHost.row(screen(inform), "周一");
		assertEquals("18:00", ((TextView) monday.findViewById(R.id.infrom_starttime)).getText().toString());
		// Monday is switched off and saved as "00:00-00:00".
		clickIn(screen(inform), "周一", R.id.infrom_enable); // Monday off
		clickIn(screen(inform), "周二", R.id.infrom_enable); // Tuesday off, and on again from 08:00
		// Switching Tuesday off and on again resets it to "08:00-23:59" instead of its earlier
		// hours.
		clickIn(screen(inform), "周二", R.id.infrom_enable);
		host.click(R.id.inform_save_button);
		host.settleUntil(() -> inform != host.top());
		assertFalse(inform == host.top());
		// worktimes is keyed by weekday, with "1" for Monday; days left alone keep their hours,
		// such as "18:00-23:00" for key "3".
		assertEquals("00:00-00:00", SmartHomeServer.worktimes().get("1"));
		assertEquals("08:00-23:59", SmartHomeServer.worktimes().get("2"));
		assertEquals("18:00-23:00", SmartHomeServer.worktimes().get("3"));
		assertEquals("00:00-23:59", SmartHomeServer.worktimes().get("7"));
	}

	@Test
	public void deviceTypesSendWhatTheirRulesSay() throws Exception {
		// Seeds a lock, a community gate and a door sensor, each in state "00".
		SmartHomeServer.addDevice(32, "电磁门锁", 84, 1, 35, "00");
		SmartHomeServer.addDevice(33, "小区门禁", 85, 1, 33, "00");
		SmartHomeServer.addDevice(34, "门磁", 53, 2, 32, "00");
		View screen = openDevices();
		tapDevice(screen, "卧室窗帘"); // type 112 with direction 0: open and close swapped
		tap(dialog(), "开");
		// Because open and close are swapped, the open command leaves curtain 21 in state "00".
		host.settleUntil(() -> "00".equals(SmartHomeServer.deviceState(21)));
		assertEquals("00", SmartHomeServer.deviceState(21));
		tapDevice(screen, "卧室窗帘");
		tap(dialog(), "停");
		// Stop gives state "02".
		host.settleUntil(() -> "02".equals(SmartHomeServer.deviceState(21)));
		assertEquals("02", SmartHomeServer.deviceState(21));
		tapDevice(screen, "电磁门锁");
		tap(dialog(), "解锁");
		// Unlocking gives lock 32 state "03".
		host.settleUntil(() -> "03".equals(SmartHomeServer.deviceState(32)));
		assertEquals("03", SmartHomeServer.deviceState(32));
		tapDevice(screen, "小区门禁");
		// Tapping the gate sends its command at once with no dialog, and its state becomes "01".
		host.settleUntil(() -> "01".equals(SmartHomeServer.deviceState(33)));
		assertEquals("01", SmartHomeServer.deviceState(33));

		tapDevice(screen, "门磁"); // a door sensor only reports: nothing is sent
		assertTrue(toasted("温馨提示：该设备为自动监听报警类型，无法手动发指令控制"));
		assertEquals("00", SmartHomeServer.deviceState(34));
	}
	@Test
	public void useAnIrRemoteWithTvAndCustomTemplates() throws Exception {
		SmartHomeServer.addDevice(41, "万能遥控", 64, 1, 64, "00");
		// After the template id, type and name come the key triples (key id, key name, code id),
		// where code id 0 means not learnt; here the key with code 0 is disabled.
		SmartHomeServer.addRemoteTemplate(41, 1, 5, "客厅电视", 1, "电源", 1, 4, "频道+", 2, 2, "上", 0);
		// A custom template with one learnt key and one key with code 0.
		SmartHomeServer.addRemoteTemplate(41, 2, 8, "自定义", 101, "灯光", 3, 102, "音响", 0);
		View screen = openDevices();
		tapDevice(screen, "万能遥控");
		Activity remote = host.top();
		assertTrue(remote instanceof InfraredRemoteActivity);
		host.settleUntil(() -> ShadowDialog.getLatestDialog() != null && AppHost.shown(dialog(), "客厅电视") != null);
		tap(dialog(), "客厅电视"); // two templates: the app asks which one
		// The TV layout's buttons enable only after the template's keys load.
		host.settleUntil(() -> remote.findViewById(R.id.remote_tv_switch).isEnabled());
		assertTrue(remote.findViewById(R.id.remote_tv_switch).isEnabled());
		assertFalse(remote.findViewById(R.id.remote_tv_up).isEnabled()); // not learnt
		host.click(R.id.remote_tv_switch);
		// Each sent key is recorded as device/template/key name, in the order pressed.
		host.click(R.id.remote_tv_add);
		host.settleUntil(() -> Arrays.asList("41/1/电源", "41/1/频道+").equals(SmartHomeServer.sentKeys()));
		assertEquals(Arrays.asList("41/1/电源", "41/1/频道+"), SmartHomeServer.sentKeys());

		// The title opens the template chooser again.
		host.click(R.id.title_view);
		tap(dialog(), "自定义");
		// A key with code 0 is refused on the phone and nothing reaches the server.
		tap(screen(remote), "音响"); // not learnt: nothing is sent
		assertTrue(toasted("按键还未学习，无法执行"));
		tap(screen(remote), "灯光");
		host.settleUntil(() -> Arrays.asList("41/1/电源", "41/1/频道+", "41/2/灯光").equals(SmartHomeServer.sentKeys()));
		assertEquals(Arrays.asList("41/1/电源", "41/1/频道+", "41/2/灯光"), SmartHomeServer.sentKeys());
		SmartHomeServer.setKeyCode(41, 2, 101, 0); // its code cleared on another phone: the remote has none
		// The key now has no code on the server, so this press fails with a server-side message
		// and is not recorded.
		tap(screen(remote), "灯光");
		host.settleUntil(() -> toasted("按键码值不存在,请重新学习该按键"));
		assertTrue(toasted("按键码值不存在,请重新学习该按键"));
		// Only the three earlier presses were recorded.
		assertEquals(3, SmartHomeServer.sentKeys().size());
	}
	@Test
	public void useAnIrRemoteWithAirConFanAndSetTopBoxTemplates() throws Exception {
		SmartHomeServer.addDevice(43, "客厅遥控", 64, 1, 64, "00");
		// Air-con template: power learnt, temperature learnt, mode with code 0.
		SmartHomeServer.addRemoteTemplate(43, 1, 4, "格力空调", 1, "开关", 1, 2, "温度", 2, 4, "模式", 0);
		SmartHomeServer.addRemoteTemplate(43, 2, 6, "落地扇", 1, "开关", 3, 2, "风速", 4, 6, "静音", 0);
		SmartHomeServer.addRemoteTemplate(43, 3, 7, "机顶盒", 6, "待机", 5, 21, "确定", 6, 7, "菜单", 0);
		View screen = openDevices();
		tapDevice(screen, "客厅遥控");
		Activity remote = host.top();
		host.settleUntil(() -> ShadowDialog.getLatestDialog() != null && AppHost.shown(dialog(), "格力空调") != null);
		tap(dialog(), "格力空调");
		assertFalse(remote.findViewById(R.id.bt_remote_mode).isEnabled()); // not learnt
		// A press while the air-con is off is refused; only the power key is sent afterwards.
		host.click(R.id.remote_air_ivadd); // the air-con is off: only its power key is sent
		assertTrue(toasted("当前遥控开关已关闭，请先开启开关"));
		host.click(R.id.bt_remote_switch);
		host.settleUntil(() -> Collections.singletonList("43/1/开关").equals(SmartHomeServer.sentKeys()));
		assertEquals(Collections.singletonList("43/1/开关"), SmartHomeServer.sentKeys());

		host.click(R.id.title_view);
		tap(dialog(), "落地扇");
		// On the fan template the mute key has code 0 and is disabled.
		assertFalse(remote.findViewById(R.id.bt_remote_mute).isEnabled());
		host.click(R.id.bt_remote_switch);
		// Both fan keys are sent, with no off-state check like the air-con's.
		host.click(R.id.bt_remote_wind_speed);
		host.click(R.id.title_view);
		tap(dialog(), "机顶盒");
		assertFalse(remote.findViewById(R.id.remote_stb_menu).isEnabled());
		host.click(R.id.remote_stb_center);
		// The set-top-box keys are recorded in press order: the centre key, then standby.
		host.click(R.id.remote_stb_switch);
		host.settleUntil(() -> Arrays.asList("43/1/开关", "43/2/开关", "43/2/风速", "43/3/确定", "43/3/待机").equals(SmartHomeServer.sentKeys()));
		assertEquals(Arrays.asList("43/1/开关", "43/2/开关", "43/2/风速", "43/3/确定", "43/3/待机"), SmartHomeServer.sentKeys());
	}
	@Test
	public void learnAndTestAirConKeys() throws Exception {
		SmartHomeServer.addDevice(43, "客厅遥控", 64, 1, 64, "00");
		SmartHomeServer.addRemoteTemplate(43, 1, 4, "格力空调", 1, "开关", 1, 4, "模式", 0);
		View screen = openDevices();
		// With one template the remote opens straight on it, with no chooser dialog.
		tapDevice(screen, "客厅遥控"); // one template: shown at once
		host.click(R.id.more_bt);
		clickText(dialog(), "按键学习");
		Activity keys = host.top();
		assertTrue(keys instanceof TremoteKeysTestActivity);
		// The mode key has code 0, so testing it is refused and nothing is sent.
		clickIn(screen(keys), "模式", R.id.tremote_key_test); // not learnt: nothing is sent
		assertTrue(toasted("按键还未学习，无法测试"));
		clickIn(screen(keys), "开关", R.id.tremote_key_test);
		host.settleUntil(() -> Collections.singletonList("43/1/开关").equals(SmartHomeServer.sentKeys()));
		assertEquals(Collections.singletonList("43/1/开关"), SmartHomeServer.sentKeys());

		// Tapping the row selects the key that the learnt code is saved to.
		tap(screen(keys), "模式");
		host.click(R.id.bt_study);
		host.settleUntil(() -> toasted("已进入学习状态"));
		assertTrue(toasted("已进入学习状态"));
		// Simulates the gateway receiving a key press while learning; the call returns true when
		// the code is taken.
		assertTrue(SmartHomeServer.pressRemoteKey(43, "E5F6"));
		host.settleUntil(() -> toasted("保存按键成功"));
		assertTrue(toasted("保存按键成功"));
		// The received code is stored as the key's codeValue on the server.
		assertEquals("E5F6", SmartHomeServer.remoteKey(43, 1, 4).getString("codeValue"));
		TextView status = (TextView) AppHost.row(screen(keys), "模式").findViewById(R.id.tremote_key_status);
		assertEquals("学习状态：已学习", status.getText().toString());
		clickIn(screen(keys), "模式", R.id.tremote_key_test);
		// Once learnt, the mode key is sent like any other key.
		host.settleUntil(() -> Arrays.asList("43/1/开关", "43/1/模式").equals(SmartHomeServer.sentKeys()));
		assertEquals(Arrays.asList("43/1/开关", "43/1/模式"), SmartHomeServer.sentKeys());
	}
	@Test
	public void useAnRfRemoteOnARollerGate() throws Exception {
		SmartHomeServer.addDevice(51, "车库卷帘门", 81, 1, 34, "00");
		SmartHomeServer.addRemoteTemplate(51, 1, 1, "卷帘门", 1, "上", 1, 2, "下", 2, 3, "停", 0);
		View screen = openDevices();
		tapDevice(screen, "车库卷帘门"); // one template: shown at once
		Activity remote = host.top();
		assertTrue(remote instanceof TremoteActivity);
		assertFalse(remote.findViewById(R.id.Button_left).isEnabled()); // 停 not learnt
		host.click(R.id.Button_top);
		host.click(R.id.Button_bottom);
		host.settleUntil(() -> Arrays.asList("51/1/上", "51/1/下").equals(SmartHomeServer.sentKeys()));
		assertEquals(Arrays.asList("51/1/上", "51/1/下"), SmartHomeServer.sentKeys());
	}

	@Test
	public void addATemplateThenClearInvalidCodesAndReset() throws Exception {
		// Device 42 starts with no templates, so the remote offers to create one.
		SmartHomeServer.addDevice(42, "卧室遥控", 64, 2, 64, "00");
		View screen = openDevices();
		tapDevice(screen, "卧室遥控"); // no template yet: the creator is offered one
		Activity remote = host.top();
		host.settleUntil(() -> ShadowDialog.getLatestDialog() != null && AppHost.shown(dialog(), "电视机遥控") != null);
		tap(dialog(), "电视机遥控");
		host.settleUntil(() -> toasted("遥控模板创建成功"));
		assertTrue(toasted("遥控模板创建成功"));
		// Templates are listed as template id/type/name.
		assertEquals(Collections.singletonList("1/5/电视机遥控"), SmartHomeServer.remoteTemplates(42));
		// The new template's keys all have code 0, so the power button stays disabled.
		assertFalse(remote.findViewById(R.id.remote_tv_switch).isEnabled());

		SmartHomeServer.storeCode(42, 3, "C3");
		// Code 3 is attached to the power key; code 7 belongs to no key.
		SmartHomeServer.setKeyCode(42, 1, 1, 3); // the power key learnt on another phone
		SmartHomeServer.storeCode(42, 7, "C7"); // a code no key was saved with
		host.click(R.id.more_bt);
		clickText(dialog(), "按键删除");
		tap(dialog(), "无效码值清零");
		// Cancelling the clean-up leaves both stored codes.
		clickText(dialog(), "取消");
		assertEquals(Arrays.asList(3, 7), SmartHomeServer.codeIds(42));
		host.click(R.id.more_bt);
		clickText(dialog(), "按键删除");
		tap(dialog(), "无效码值清零");
		clickText(dialog(), "确定");
		host.settleUntil(() -> toasted("无效码值清理完毕"));
		assertTrue(toasted("无效码值清理完毕"));
		// Confirming removes only code 7, the one no key points to.
		assertEquals(Collections.singletonList(3), SmartHomeServer.codeIds(42));
		// The remote reloads, and the power key now has code 3, so its button enables.
		host.settleUntil(() -> remote.findViewById(R.id.remote_tv_switch).isEnabled());
		assertTrue(remote.findViewById(R.id.remote_tv_switch).isEnabled());

		host.click(R.id.more_bt);
		clickText(dialog(), "按键删除");
		// The factory reset removes every stored code and sets each key's code id back to 0.
		tap(dialog(), "复位出厂数据(所有码值清零)");
		clickText(dialog(), "确定");
		host.settleUntil(() -> toasted("复位出厂数据成功"));
		assertTrue(toasted("复位出厂数据成功"));
		assertTrue(SmartHomeServer.codeIds(42).isEmpty());
		host.settleUntil(() -> !remote.findViewById(R.id.remote_tv_switch).isEnabled());
		assertEquals(0, SmartHomeServer.remoteKey(42, 1, 1).getIntValue("codeId"));
		assertFalse(remote.findViewById(R.id.remote_tv_switch).isEnabled());
	}

	@Test
	public void learnAKeyAndUseIt() throws Exception {
		SmartHomeServer.addDevice(41, "万能遥控", 64, 1, 64, "00");
		SmartHomeServer.addRemoteTemplate(41, 1, 5, "客厅电视", 1, "电源", 1, 4, "频道+", 0);
		View screen = openDevices();
		tapDevice(screen, "万能遥控");
		Activity remote = host.top();
		// The channel key has code 0, so its button starts disabled.
		assertFalse(remote.findViewById(R.id.remote_tv_add).isEnabled());
		host.click(R.id.more_bt);
		clickText(dialog(), "按键学习");
		Activity study = host.top();
		assertTrue(study instanceof TremoteSingleKeyStudyActivity);

		host.click(R.id.bt_study); // no key chosen yet: the learnt code has nowhere to go
		host.settleUntil(() -> toasted("已进入学习状态"));
		assertTrue(toasted("已进入学习状态"));
		assertTrue(SmartHomeServer.pressRemoteKey(41, "A1B2"));
		host.settleUntil(() -> toasted("还未选择按键，无法保存"));
		assertTrue(toasted("还未选择按键，无法保存"));
		// The learnt code is discarded because no key was selected; the key keeps code id 0.
		assertEquals(0, SmartHomeServer.remoteKey(41, 1, 4).getIntValue("codeId"));

		tap(screen(study), "频道+");
		host.click(R.id.bt_study);
		// The study button's selected state shows learning mode, so the key press is simulated
		// only after it.
		host.settleUntil(() -> study.findViewById(R.id.bt_study).isSelected());
		assertTrue(SmartHomeServer.pressRemoteKey(41, "C3D4"));
		host.settleUntil(() -> toasted("保存按键成功"));
		assertTrue(toasted("保存按键成功"));
		// The server gives the saved code id 3 and stores the received value with it.
		assertEquals(3, SmartHomeServer.remoteKey(41, 1, 4).getIntValue("codeId"));
		assertEquals("C3D4", SmartHomeServer.remoteKey(41, 1, 4).getString("codeValue"));

		host.click(R.id.title_back);
		assertTrue(remote == host.top());
		// Returning to the remote reloads its keys, which enables the newly learnt button.
		host.settleUntil(() -> remote.findViewById(R.id.remote_tv_add).isEnabled());
		assertTrue(remote.findViewById(R.id.remote_tv_add).isEnabled());
		host.click(R.id.remote_tv_add);
		host.settleUntil(() -> Collections.singletonList("41/1/频道+").equals(SmartHomeServer.sentKeys()));
		assertEquals(Collections.singletonList("41/1/频道+"), SmartHomeServer.sentKeys());
	}
	@Test
	public void deleteALearntKey() throws Exception {
		SmartHomeServer.addDevice(41, "万能遥控", 64, 1, 64, "00");
		SmartHomeServer.addRemoteTemplate(41, 1, 5, "客厅电视", 1, "电源", 1, 4, "频道+", 2, 5, "频道-", 0);
		View screen = openDevices();
		tapDevice(screen, "万能遥控");
		Activity remote = host.top();
		host.click(R.id.more_bt);
		clickText(dialog(), "按键学习");
		Activity study = host.top();
		assertTrue(study instanceof TremoteSingleKeyStudyActivity);
		// A key with code 0 cannot be deleted, and the stored codes stay as they were.
		clickIn(screen(study), "频道-", R.id.tremote_key_delete); // not learnt: nothing is sent
		assertTrue(toasted("按键为空，无法删除"));
		assertEquals(Arrays.asList(1, 2), SmartHomeServer.codeIds(41));

		clickIn(screen(study), "频道+", R.id.tremote_key_delete);
		host.settleUntil(() -> toasted("删除按键编码成功"));
		assertTrue(toasted("删除按键编码成功"));
		// Deleting the channel key removes its code 2 and sets the key's code id to 0.
		assertEquals(Collections.singletonList(1), SmartHomeServer.codeIds(41));
		assertEquals(0, SmartHomeServer.remoteKey(41, 1, 4).getIntValue("codeId"));
		TextView status = (TextView) AppHost.row(screen(study), "频道+").findViewById(R.id.tremote_key_status);
		assertEquals("学习状态：未学习", status.getText().toString());

		SmartHomeServer.setKeyCode(41, 1, 1, 0); // the power key cleared on another phone: this list is stale
		Thread.sleep(250); // the screen's guard against quick taps
		clickIn(screen(study), "电源", R.id.tremote_key_delete);
		// The server refuses this delete, and the app reports it in an alert dialog instead of a
		// toast.
		host.settleUntil(() -> AppHost.shown(dialog(), "按键删除失败，请重试！") != null);
		assertEquals("按键删除失败，请重试！", ((TextView) dialog().findViewById(android.R.id.message)).getText().toString());
		// Stored code 1 remains, since only the key's reference to it was cleared.
		assertEquals(Collections.singletonList(1), SmartHomeServer.codeIds(41));
		clickText(dialog(), "确定");

		host.click(R.id.title_back);
		assertTrue(remote == host.top());
		// After going back, the remote reloads and disables the channel button again.
		host.settleUntil(() -> !remote.findViewById(R.id.remote_tv_add).isEnabled());
		assertFalse(remote.findViewById(R.id.remote_tv_add).isEnabled());
	}
	@Test
	public void setALockPinOpenTheLockOverBluetoothAndDeleteThePin() throws Exception {
		SmartHomeServer.addDevice(61, "大门锁", 80, 1, 32, "00");
		SmartHomeServer.addDevice(62, "后门锁", 80, 2, 32, "00");
		String address = "00:11:22:33:44:61";
		// Adds a Bluetooth lock whose advertised name and code match lock 61; it has no PIN yet.
		host.addBleLock(address, "103D-PrivovelSmartLock", "103D", null);
		Activity list = openSetting(R.id.set_blue_device);
		assertTrue(list instanceof BlueDeviceListActivity);
		// Lock rows are labelled with the device name followed by a code in brackets.
		host.settleUntil(() -> AppHost.shown(screen(list), "后门锁(103E)") != null);
		assertNotNull(AppHost.shown(screen(list), "后门锁(103E)"));
		// Opening without a PIN is refused on the phone, before any Bluetooth command.
		clickIn(screen(list), "大门锁(103D)", R.id.bt_door_operation); // no PIN yet: nothing is sent
		assertTrue(toasted("还未设置蓝牙PIN码哦，设置下吧！"));

		clickIn(screen(list), "大门锁(103D)", R.id.bt_set_pin);
		// Setting a PIN makes the server store an 8-character PIN for device 61.
		host.settleUntil(() -> SmartHomeServer.device(61).getString("pin") != null && SmartHomeServer.device(61).getString("pin").length() == 8);
		String pin = SmartHomeServer.device(61).getString("pin");
		assertEquals(8, pin.length());
		host.setBleLockPin(address, pin); // the gateway hands the lock its PIN
		TextView pinText = (TextView) AppHost.row(screen(list), "大门锁(103D)").findViewById(R.id.tv_device_pin_name);
		// The row shows each hex byte of the PIN XOR 0x0b: for example "5A" is 0x5A ^ 0x0B = 0x51,
		// shown as "51".
		StringBuilder masked = new StringBuilder("PIN码："); // shown XOR 0x0b byte by byte
		for (int i = 0; i < pin.length(); i += 2) {
			masked.append(String.format("%02X", Integer.parseInt(pin.substring(i, i + 2), 16) ^ 0x0b));
		}
		host.settleUntil(() -> masked.toString().equals(pinText.getText().toString()));
		assertEquals(masked.toString(), pinText.getText().toString());
		clickIn(screen(list), "大门锁(103D)", R.id.bt_door_operation);
		// Opening sends "01" followed by the PIN over Bluetooth, as the only command.
		assertEquals(Collections.singletonList("01" + pin), host.bleLockCommands(address));
		assertTrue(toasted("蓝牙操作设备【大门锁】【开】成功"));

		clickIn(screen(list), "大门锁(103D)", R.id.bt_delete_pin);
		// Deleting clears the server PIN to an empty string, and the label keeps only its prefix.
		host.settleUntil(() -> "".equals(SmartHomeServer.device(61).getString("pin")) && "PIN码：".equals(((TextView) AppHost.row(screen(list), "大门锁(103D)").findViewById(R.id.tv_device_pin_name)).getText().toString()));
		assertEquals("", SmartHomeServer.device(61).getString("pin"));
		assertEquals("PIN码：", ((TextView) AppHost.row(screen(list), "大门锁(103D)").findViewById(R.id.tv_device_pin_name)).getText().toString());
	}
	@Test
	public void openALockFromTheDevicesPage() throws Exception {
		SmartHomeServer.addDevice(61, "大门锁", 80, 1, 32, "00");
		// The server PIN and the simulated lock's PIN are the same, so the open command succeeds.
		SmartHomeServer.setDevicePin(61, "5A6B7C8D");
		SmartHomeServer.addDevice(62, "后门锁", 80, 2, 32, "00"); // no PIN yet
		String address = "00:11:22:33:44:61";
		host.addBleLock(address, "103D-PrivovelSmartLock", "103D", "5A6B7C8D");
		openSmartHomeTab();
		// The smart-home tab's lock button opens a list of the locks.
		Activity locks = host.click(R.id.bt_blue_operate);
		assertTrue(locks instanceof BlueDeviceActivity);
		host.settleUntil(() -> AppHost.shown(screen(locks), "后门锁") != null);
		// The back lock has no PIN, so the open is refused on the phone.
		tap(screen(locks), "后门锁");
		assertTrue(toasted("还未设置蓝牙PIN码哦，设置下吧！"));
		tap(screen(locks), "大门锁");
		// Opening sends "01" followed by the server PIN.
		assertEquals(Collections.singletonList("015A6B7C8D"), host.bleLockCommands(address));
		assertTrue(toasted("蓝牙操作设备【大门锁】【开】成功"));
	}
	@Test
	public void aMemberWithoutLocalLockRightsGetsTheLocksFromTheServer() throws Exception {
		SmartHomeServer.addDevice(61, "大门锁", 80, 1, 32, "00");
		SmartHomeServer.setDevicePin(61, "5A6B7C8D");
		SmartHomeServer.addDevice(62, "后门锁", 80, 2, 32, "00");
		SmartHomeServer.addDevice(63, "车库锁", 80, 2, 32, "00");
		SmartHomeServer.addDevice(21, "客厅灯", 1, 1, 1, "00");
		String member = "13800000022";
		// Registers a second account that joins the home as a member.
		HttpBackend.register(member, "secret");
		HttpBackend.joinSmartHome(member);
		SmartHomeServer.addUser(HttpBackend.number(member), "123456");
		SmartHomeServer.setMemberDevices(HttpBackend.number(member), 61, 63, 21); // not the back door
		String address = "00:11:22:33:44:61";
		host.addBleLock(address, "103D-PrivovelSmartLock", "103D", "5A6B7C8D");
		host.logIn(member, "secret");
		host.click(R.id.tabSmartHome);
		Activity locks = host.click(R.id.bt_blue_operate);
		assertTrue(locks instanceof BlueDeviceActivity);
		host.settleUntil(() -> AppHost.shown(screen(locks), "车库锁") != null);
		assertNotNull(AppHost.shown(screen(locks), "车库锁"));
		// The member sees only locks among the granted devices: the back lock is not granted, and
		// the light is granted but is not a lock.
		assertNull(AppHost.shown(screen(locks), "后门锁"));
		assertNull(AppHost.shown(screen(locks), "客厅灯"));
		// The granted front lock opens with the server's PIN.
		tap(screen(locks), "大门锁");
		assertEquals(Collections.singletonList("015A6B7C8D"), host.bleLockCommands(address));
		assertTrue(toasted("蓝牙操作设备【大门锁】【开】成功"));
	}
	@Test
	public void editTemplateKeysAndTemplates() throws Exception {
		SmartHomeServer.addDevice(41, "万能遥控", 64, 1, 64, "00");
		SmartHomeServer.addRemoteTemplate(41, 1, 5, "客厅电视", 1, "电源", 1, 4, "频道+", 2);
		SmartHomeServer.addRemoteTemplate(41, 2, 8, "自定义", 101, "灯光", 3);
		View screen = openDevices();
		tapDevice(screen, "万能遥控");
		Activity remote = host.top();
		host.settleUntil(() -> ShadowDialog.getLatestDialog() != null && AppHost.shown(dialog(), "自定义") != null);
		tap(dialog(), "自定义");
		// From the custom template, the remote's edit button opens the key editor.
		Activity keys = host.click(R.id.tv_rc_keys_edit);
		assertTrue(keys instanceof TremoteKeysEditActivity);
		host.click(R.id.bt_add_key);
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.remark)).setText("   "); // a blank name: refused
		clickText(dialog(), "确定");
		assertTrue(toasted("按键名称不能为空"));
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.remark)).setText("窗帘");
		clickText(dialog(), "确定");
		host.settleUntil(() -> AppHost.shown(screen(keys), "窗帘") != null);
		assertNotNull(AppHost.shown(screen(keys), "窗帘"));
		View light = AppHost.row(screen(keys), "灯光");
		AdapterView<?> grid = (AdapterView<?>) light.getParent();
		// Calls the grid's item long-click listener with the row's position, as a long press on
		// that cell would, to open the rename dialog.
		grid.getOnItemLongClickListener().onItemLongClick(grid, light, grid.getPositionForView(light), 0);
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.remark)).setText("吊灯");
		clickText(dialog(), "确定");
		host.settleUntil(() -> AppHost.shown(screen(keys), "吊灯") != null);
		// The renamed key keeps its place before the added one.
		assertEquals(Arrays.asList("吊灯", "窗帘"), SmartHomeServer.remoteKeyNames(41, 2));
		assertNotNull(AppHost.shown(screen(keys), "吊灯"));

		host.click(R.id.title_back);
		host.click(R.id.more_bt);
		clickText(dialog(), "模板设置");
		Activity templates = host.top();
		assertTrue(templates instanceof TremoteSettingActivity);
		host.settleUntil(() -> AppHost.shown(screen(templates), "客厅电视") != null);
		clickIn(screen(templates), "客厅电视", R.id.bt_template_rename);
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.remark)).setText("电视"); // too short: refused
		clickText(dialog(), "确定");
		// A two-character name is refused; the four-character name below is accepted.
		assertTrue(toasted("名称不能为空,并且长度要大于2"));
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.remark)).setText("主卧电视");
		clickText(dialog(), "确定");
		host.settleUntil(() -> AppHost.shown(screen(templates), "主卧电视") != null);
		// The rename changes only the name, not the template's id or type.
		assertEquals(Arrays.asList("1/5/主卧电视", "2/8/自定义"), SmartHomeServer.remoteTemplates(41));
		assertNotNull(AppHost.shown(screen(templates), "主卧电视"));

		clickIn(screen(templates), "主卧电视", R.id.bt_template_download); // learnt keys: they must be cleared first
		clickText(dialog(), "清零");
		host.settleUntil(() -> toasted("遥控模板按键清零成功"));
		assertTrue(toasted("遥控模板按键清零成功"));
		// Clearing the learnt keys sets the power key's code id back to 0.
		assertEquals(0, SmartHomeServer.remoteKey(41, 1, 1).getIntValue("codeId"));
		clickIn(screen(templates), "自定义", R.id.bt_template_delete);
		clickText(dialog(), "确定");
		host.settleUntil(() -> AppHost.shown(screen(templates), "自定义") == null);
		// Deleting the custom template leaves only the renamed one.
		assertEquals(Collections.singletonList("1/5/主卧电视"), SmartHomeServer.remoteTemplates(41));
		assertNull(AppHost.shown(screen(templates), "自定义"));
	}
	@Test
	public void backUpATemplateAndManageTheBackups() throws Exception {
		SmartHomeServer.addDevice(41, "万能遥控", 64, 1, 64, "00");
		SmartHomeServer.addRemoteTemplate(41, 1, 5, "客厅电视", 1, "电源", 1, 4, "频道+", 0);
		openSetting(R.id.set_security);
		// The backup manager is reached from the security settings page.
		Activity backups = host.click(R.id.rc_template_backup_manage);
		assertTrue(backups instanceof TemplateBackupManageActivity);
		// With no backups yet, the screen reports an empty list.
		host.settleUntil(() -> toasted("暂无遥控备份"));
		assertTrue(toasted("暂无遥控备份"));
		host.click(R.id.bt_backup_template);
		host.settleUntil(() -> ShadowDialog.getLatestDialog() != null && AppHost.shown(dialog(), "客厅电视") != null);
		tap(dialog(), "客厅电视");
		clickText(dialog(), "确定");
		host.settleUntil(() -> toasted("模板保存成功"));
		assertTrue(toasted("模板保存成功"));
		// Backups are stored per user number.
		assertEquals(Collections.singletonList("客厅电视"), SmartHomeServer.backupNames(HttpBackend.number(USER)));
		host.settleUntil(() -> AppHost.shown(screen(backups), "客厅电视") != null);
		assertNotNull(AppHost.shown(screen(backups), "客厅电视"));
		SmartHomeServer.setKeyCode(41, 1, 4, 2); // learnt since: the backup keeps what it had
		clickIn(screen(backups), "客厅电视", R.id.bt_template_detail);
		Activity detail = host.top();
		assertTrue(detail instanceof TemplateBackupDetailActivity);
		// The detail screen shows the state at backup time: power learnt, channel not learnt, even
		// though the channel key has since been learnt.
		host.settleUntil(() -> AppHost.shown(screen(detail), "学习状态：已学习") != null);
		assertEquals("【客厅电视】备份详情", ((TextView) detail.findViewById(R.id.title_set)).getText().toString());
		assertEquals("学习状态：已学习", ((TextView) AppHost.row(screen(detail), "电源").findViewById(R.id.tremote_key_status)).getText().toString());
		assertEquals("学习状态：未学习", ((TextView) AppHost.row(screen(detail), "频道+").findViewById(R.id.tremote_key_status)).getText().toString());
		host.click(R.id.title_back);
		assertTrue(backups == host.top());

		clickIn(screen(backups), "客厅电视", R.id.bt_template_rename);
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.remark)).setText("备份"); // too short: refused
		clickText(dialog(), "确定");
		assertTrue(toasted("名称不能为空,并且长度要大于2"));
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.remark)).setText("电视备份");
		clickText(dialog(), "确定");
		host.settleUntil(() -> AppHost.shown(screen(backups), "电视备份") != null);
		assertEquals(Collections.singletonList("电视备份"), SmartHomeServer.backupNames(HttpBackend.number(USER)));
		assertNotNull(AppHost.shown(screen(backups), "电视备份"));
		clickIn(screen(backups), "电视备份", R.id.bt_template_delete);
		clickText(dialog(), "确定");
		// Deleting the only backup leaves the list empty on the server and on screen.
		host.settleUntil(() -> AppHost.shown(screen(backups), "电视备份") == null);
		assertTrue(SmartHomeServer.backupNames(HttpBackend.number(USER)).isEmpty());
		assertNull(AppHost.shown(screen(backups), "电视备份"));
	}

	@Test
	public void restoreATemplateFromABackup() throws Exception {
		SmartHomeServer.addDevice(41, "万能遥控", 64, 1, 64, "00");
		SmartHomeServer.addRemoteTemplate(41, 1, 5, "客厅电视", 1, "电源", 1, 4, "频道+", 2);
		SmartHomeServer.addRemoteTemplate(41, 2, 5, "卧室电视", 1, "电源", 0);
		// Backs up template 1 while both of its keys are learnt; the next two lines then clear
		// both codes.
		SmartHomeServer.backUpTemplate(HttpBackend.number(USER), 41, 1);
		SmartHomeServer.setKeyCode(41, 1, 1, 0); // the codes cleared since
		SmartHomeServer.setKeyCode(41, 1, 4, 0);
		View screen = openDevices();
		tapDevice(screen, "万能遥控");
		host.settleUntil(() -> ShadowDialog.getLatestDialog() != null && AppHost.shown(dialog(), "客厅电视") != null);
		tap(dialog(), "客厅电视");
		host.click(R.id.more_bt);
		clickText(dialog(), "模板设置");
		Activity templates = host.top();
		host.settleUntil(() -> AppHost.shown(screen(templates), "客厅电视") != null);
		clickIn(screen(templates), "客厅电视", R.id.bt_template_download);
		host.settleUntil(() -> ShadowDialog.getLatestDialog() != null && AppHost.shown(dialog(), "客厅电视") != null);
		// The download dialog lists the backups by name; after confirming, the download screen
		// opens.
		tap(dialog(), "客厅电视");
		clickText(dialog(), "确定");
		Activity download = host.top();
		assertTrue(download instanceof TemplateRCDownloadActivity);
		host.click(R.id.bt_template_download);
		host.settleUntil(() -> toasted("遥控模板下载完毕"));
		assertTrue(toasted("遥控模板下载完毕"));
		// The download gives the power key back its code id 1 and the channel key the backup's
		// code value.
		assertEquals(1, SmartHomeServer.remoteKey(41, 1, 1).getIntValue("codeId"));
		assertEquals("code2", SmartHomeServer.remoteKey(41, 1, 4).getString("codeValue"));
		// Template 2 is not touched by the restore.
		assertEquals(0, SmartHomeServer.remoteKey(41, 2, 1).getIntValue("codeId"));
	}
	@Test
	public void restartAndDeleteAGatewayAndBindOne() throws Exception {
		Activity homes = openSetting(R.id.smarthome_manage);
		// Homes are listed by HOME_NAME once the server replies.
		host.settleUntil(() -> AppHost.shown(screen(homes), SmartHomeServer.HOME_NAME) != null);
		clickIn(screen(homes), SmartHomeServer.HOME_NAME, R.id.btn_home_gateway_manage);
		Activity gateways = host.top();
		host.settleUntil(() -> AppHost.shown(screen(host.top()), "网关") != null);
		assertTrue(gateways instanceof GatewayManageActivity);
		// The reset button, once confirmed, records a restart for the seeded gateway.
		clickIn(screen(gateways), "网关", R.id.bt_gateway_reset);
		clickText(dialog(), "确定");
		host.settleUntil(() -> Collections.singletonList("00124B0001020304").equals(SmartHomeServer.gatewayRestarts()));
		assertEquals(Collections.singletonList("00124B0001020304"), SmartHomeServer.gatewayRestarts());

		host.click(R.id.more_bt);
		clickText(dialog(), "添加网关");
		Activity bind = host.top();
		assertTrue(bind instanceof BindingActivity);
		((EditText) bind.findViewById(R.id.id_edit_uuid)).setText("00124B000506"); // too short: refused
		((EditText) bind.findViewById(R.id.et_agent_number)).setText("A1001");
		((EditText) bind.findViewById(R.id.et_agent_pwd)).setText("agent");
		// A 12-digit id is refused on the phone before any request.
		host.click(R.id.id_btn_login);
		assertTrue(toasted("uuid格式错误，请检查正确后再提交"));
		host.click(R.id.iv_qr_code);
		host.showToCamera("00124B0005060708"); // the gateway's QR label
		// The scanned 16 digits fill the field as 8 spaced pairs.
		assertEquals("00 12 4B 00 05 06 07 08", ((EditText) bind.findViewById(R.id.id_edit_uuid)).getText().toString());
		host.click(R.id.id_btn_login);
		host.settleUntil(() -> toasted("恭喜您，网关【00 12 4B 00 05 06 07 08】绑定成功"));
		assertTrue(toasted("恭喜您，网关【00 12 4B 00 05 06 07 08】绑定成功"));
		// The new gateway is added after the existing one.
		assertEquals(Arrays.asList("00124B0001020304", "00124B0005060708"), SmartHomeServer.gatewayIds());

		host.click(R.id.radio_set);
		host.click(R.id.smarthome_manage);
		// The manage screen is opened again so that the gateway list reloads with the new gateway.
		host.settleUntil(() -> AppHost.shown(screen(host.top()), SmartHomeServer.HOME_NAME) != null);
		clickIn(screen(host.top()), SmartHomeServer.HOME_NAME, R.id.btn_home_gateway_manage);
		gateways = host.top();
		// The new gateway's row is labelled with the last four digits of its id.
		host.settleUntil(() -> AppHost.shown(screen(host.top()), "网关0708") != null);
		assertNotNull(AppHost.shown(screen(gateways), "网关0708"));
		clickIn(screen(gateways), "网关", R.id.bt_gateway_delete);
		clickText(dialog(), "确定");
		host.settleUntil(() -> AppHost.shown(screen(host.top()), "网关") == null);
		// Deleting the original gateway leaves only the new one.
		assertEquals(Collections.singletonList("00124B0005060708"), SmartHomeServer.gatewayIds());
		assertNull(AppHost.shown(screen(gateways), "网关"));
	}
	@Test
	public void chooseWhoMayRunAScene() throws Exception {
		// Adds two family members, so the authorize screen lists three users.
		SmartHomeServer.addUser("13800000031", "123456"); // two family members
		SmartHomeServer.addUser("13800000032", "123456");
		Activity list = openSetting(R.id.set_scene);
		host.settleUntil(() -> AppHost.shown(screen(list), "回家") != null);
		clickIn(screen(list), "回家", R.id.tv_scene_authorize);
		Activity authorize = host.top();
		assertTrue(authorize instanceof SceneAuthorizeOperateActivity);
		host.settleUntil(() -> AppHost.shown(screen(authorize), HttpBackend.number(USER)) != null);
		// Tagging the creator is refused, since the creator needs no rights.
		tag(screen(authorize), HttpBackend.number(USER)); // the creator needs no right
		assertTrue(toasted("【" + HttpBackend.number(USER) + "】是创建者，拥有设备最高权限，无需授权"));
		tag(screen(authorize), "13800000031");
		host.click(R.id.bt_save_scene_authorize);
		host.settleUntil(() -> list == host.top());
		assertTrue(list == host.top());
		// Only the tagged member has the scene, stored as the id list "[1]"; the other has "[]".
		assertEquals("[1]", SmartHomeServer.member("13800000031").getString("scenes"));
		assertEquals("[]", SmartHomeServer.member("13800000032").getString("scenes"));
	}

	/** Taps the tag (a TagCloudLayout item) that shows the text. */
	private void tag(View root, String text) throws Exception {
		// Starts from the text view that shows the text; this throws if no such view is found.
		View item = AppHost.shown(root, text);
		// Climbs to the view that is a direct child of TagCloudLayout, which is the clickable tag,
		// so the text must lie inside a TagCloudLayout.
		while (!(item.getParent() instanceof com.privovel.wsn.smarthome.tagcloud.TagCloudLayout)) {
			item = (View) item.getParent();
		}
		item.performClick();
		host.settle();
	}
}
