/*
 * Drives the device screens under the smart-home settings page end to end. Each test adds the
 * user's number to the smart-home server and seeds devices or values there. It then opens the
 * smart-home tab and its settings page, works one screen, and checks the server's stored state
 * against what the app shows. The helpers below all act on ShadowDialog.getLatestDialog, so each
 * must run right after the dialog it means has opened. Device ids follow the seeded home as the
 * assertions use it: 11 is 客厅灯, 12 is 电视插座 and 21 is 卧室窗帘, while the higher ids are added by
 * single tests.
 */
package com.privovel.wsn.smarthome.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TimePicker;
import android.widget.TextView;

import com.privovel.app.R;
import com.privovel.start.AppHost;
import com.privovel.start.SmartHomeJobs;
import com.privovel.stub.server.HttpBackend;
import com.privovel.stub.server.SmartHomeServer;
import com.privovel.wsn.smarthome.app.SmartHomeApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

/** Devices from the launcher: find a new one, rename, restart, turn, disable and delete them; who may use a device. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class SmartHomeDevicesJobsTest extends SmartHomeJobs {
	private static final String USER = "13800000039";
	/**
	 * The user's number as HttpBackend.number gives it, set before each test and used as the
	 * smart-home account.
	 */
	private String number;

	public SmartHomeDevicesJobsTest() {
		super(USER);
	}

	@Before
	public void number() {
		// Runs after the base class's @Before, which has already registered the user.
		number = HttpBackend.number(USER);
	}

	/** Taps the row of the list that shows the text. */
	private void tapRow(ListView list, String text) throws Exception {
		// populateItems makes the list lay out its adapter's rows as child views, so the loop
		// below can search them.
		shadowOf(list).populateItems();
		for (int i = 0; i < list.getChildCount(); i++) {
			if (AppHost.hasText(list.getChildAt(i), text)) {
				// The child index is passed as both position and id. The click goes to the list's
				// item-click listener, and settle then lets the app react.
				list.performItemClick(list.getChildAt(i), i, i);
				host.settle();
				return;
			}
		}
		// Fails the test, naming the text that no row showed.
		throw new AssertionError("no row " + text);
	}

	/** Opens the device's menu in the device list and picks the line. */
	private void deviceMenu(Activity devices, String device, String line) throws Exception {
		// The first tap opens the device's menu dialog, and the second picks the line in that
		// dialog's list.
		tapRow((ListView) devices.findViewById(R.id.space_listView), device);
		tapRow((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list_uuid), line);
	}

	/** Types the name into the open name dialog and confirms it. */
	private void name(String text) throws Exception {
		// The name dialog is taken as the latest one, so this must follow the click that opened
		// it.
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.remark)).setText(text);
		d.findViewById(R.id.button_yes).performClick();
		host.settle();
	}

	private void confirm() throws Exception {
		// Presses this button of the latest prompt; the tests use it to accept every confirmation.
		ShadowDialog.getLatestDialog().findViewById(R.id.button_close_never_prompt).performClick();
		host.settle();
	}

	@Test
	public void findAndManageDevices() throws Exception {
		SmartHomeServer.addUser(number, "123456");
		// A device within the gateway's reach but not yet in the home, for the search below to
		// find.
		SmartHomeServer.addNearbyDevice("门口插座", 16);
		openSmartHomeTab();
		host.click(R.id.radio_set);
		Activity devices = host.click(R.id.set_device);
		assertTrue(devices instanceof DeviceListActivity);

		// search: the device in the gateway's reach joins the home
		Activity add = host.click(R.id.bt_add_device);
		assertTrue(add instanceof AddHardwareDevice);
		// Starts the search. The wait needs both the toast naming the device and its row in the
		// result list.
		host.click(R.id.progress_yes);
		host.settleUntil(() -> "门口插座".equals(ShadowToast.getTextOfLatestToast()) && AppHost.hasText(add.findViewById(R.id.add_device_list), "门口插座"));
		assertEquals("门口插座", ShadowToast.getTextOfLatestToast());
		assertTrue(AppHost.hasText(add.findViewById(R.id.add_device_list), "门口插座"));
		// The server stored the found device with the type it was seeded with.
		assertEquals(16, SmartHomeServer.deviceNamed("门口插座").getIntValue("deviceType"));
		// Back on the device list, which must now show the new device as well.
		host.click(R.id.title_back);
		host.settleUntil(() -> AppHost.hasText(devices.findViewById(R.id.space_listView), "门口插座"));
		assertTrue(AppHost.hasText(devices.findViewById(R.id.space_listView), "门口插座"));

		// rename: an empty name is refused
		deviceMenu(devices, "客厅灯", "设备重命名");
		// An empty name gets the toast 名称不能为空 (the name cannot be empty), and the menu is then
		// opened again for a valid name.
		name("");
		assertEquals("名称不能为空", ShadowToast.getTextOfLatestToast());
		deviceMenu(devices, "客厅灯", "设备重命名");
		name("客厅吊灯");
		host.settleUntil(() -> AppHost.hasText(devices.findViewById(R.id.space_listView), "客厅吊灯"));
		// The rename reached the server's record of device 11.
		assertEquals("客厅吊灯", SmartHomeServer.device(11).getString("deviceName"));
		assertTrue(AppHost.hasText(devices.findViewById(R.id.space_listView), "客厅吊灯"));

		deviceMenu(devices, "电视插座", "设备重启");
		confirm();
		host.settleUntil(() -> Collections.singletonList(12).equals(SmartHomeServer.restarts()));
		// Exactly one restart is recorded, for device 12, the socket picked.
		assertEquals(Collections.singletonList(12), SmartHomeServer.restarts());

		deviceMenu(devices, "卧室窗帘", "窗帘方向设置");
		Dialog turn = ShadowDialog.getLatestDialog();
		// Choosing 逆向控制 and confirming stores direction 0 for device 21 and relabels its row
		// 控制方向：逆向.
		tapRow((ListView) turn.findViewById(R.id.list), "逆向控制");
		turn.findViewById(R.id.button_sure).performClick();
		host.settleUntil(() -> AppHost.hasText(devices.findViewById(R.id.space_listView), "控制方向：逆向"));
		assertEquals(0, SmartHomeServer.device(21).getIntValue("direction"));
		assertTrue(AppHost.hasText(devices.findViewById(R.id.space_listView), "控制方向：逆向"));

		// disable the lamp from the panel pulled up from the bottom
		View panel = devices.findViewById(R.id.sliding_layout);
		float x = panel.getWidth() / 2f;
		// Aims 5 px below the top of the panel's second child, where the drag starts.
		float y = ((android.view.ViewGroup) panel).getChildAt(1).getTop() + 5f;
		// A down, two moves and an up, 10 ms apart, drag the touch up by 400 px and then to the
		// top edge, pulling the panel up. The rising event times give the gesture a duration.
		panel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		panel.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, x, y - 400, 0));
		panel.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, x, 0, 0));
		panel.dispatchTouchEvent(MotionEvent.obtain(0, 30, MotionEvent.ACTION_UP, x, 0, 0));
		host.settle();
		ListView bottom = (ListView) devices.findViewById(R.id.multiplex_equipment_list);
		shadowOf(bottom).populateItems();
		// The renamed lamp is the first row of the panel's list.
		assertTrue(AppHost.hasText(bottom.getChildAt(0), "客厅吊灯"));
		bottom.getChildAt(0).findViewById(R.id.iv_device_switch).performClick();
		confirm();
		// Waits for the app's own record of device 11 to turn disabled, then checks the server and
		// the row's 状态：已禁用 (status: disabled).
		host.settleUntil(() -> !SmartHomeApp.getIntanceHelper().getDevice(11).getEnable());
		assertEquals(false, SmartHomeServer.device(11).getBooleanValue("enable"));
		shadowOf(bottom).populateItems();
		assertTrue(AppHost.hasText(bottom.getChildAt(0), "状态：已禁用"));
		host.click(R.id.bt_add_device); // closes the panel

		deviceMenu(devices, "电视插座", "设备删除");
		confirm();
		host.settleUntil(() -> !AppHost.hasText(devices.findViewById(R.id.space_listView), "电视插座"));
		// Deleting the socket removes device 12 from the server.
		assertEquals(null, SmartHomeServer.device(12));
		assertTrue(!AppHost.hasText(devices.findViewById(R.id.space_listView), "电视插座"));
	}

	@Test
	public void batteryLevels() throws Exception {
		SmartHomeServer.addUser(number, "123456");
		// The curtain gets 80% and the socket 35%, and the list shows the curtain first and the
		// socket second.
		SmartHomeServer.setBattery(21, 80);
		SmartHomeServer.setBattery(12, 35);
		openSmartHomeTab();
		host.click(R.id.radio_set);
		Activity battery = host.click(R.id.set_battery);
		assertTrue(battery instanceof BatteryInfoActivity);
		host.settleUntil(() -> AppHost.hasText(battery.findViewById(R.id.listView_set), "35%"));
		ListView list = (ListView) battery.findViewById(R.id.listView_set);
		shadowOf(list).populateItems();
		assertTrue(AppHost.hasText(list.getChildAt(0), "卧室窗帘") && AppHost.hasText(list.getChildAt(0), "80%"));
		assertTrue(AppHost.hasText(list.getChildAt(1), "电视插座") && AppHost.hasText(list.getChildAt(1), "35%"));

		// The server's value changes after the list has loaded. The row and the toast can show 20%
		// only if the tap asks the server again.
		SmartHomeServer.setBattery(12, 20); // the socket's battery ran down since
		tapRow(list, "电视插座");
		host.settleUntil(() -> "电视插座电量20%".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("电视插座电量20%", ShadowToast.getTextOfLatestToast());
		shadowOf(list).populateItems();
		assertTrue(AppHost.hasText(list.getChildAt(1), "20%"));
	}

	/** Sets the open door-alarm window dialog to start-end (hours) and confirms it. */
	private void window(int start, int end) throws Exception {
		// Only the hours vary: the start minute is fixed at 0 and the end minute at 30, so
		// window(8, 12) saves 08:00-12:30.
		Dialog d = ShadowDialog.getLatestDialog();
		((TimePicker) d.findViewById(R.id.set_duty_time1)).setCurrentHour(start);
		((TimePicker) d.findViewById(R.id.set_duty_time1)).setCurrentMinute(0);
		((TimePicker) d.findViewById(R.id.set_duty_time2)).setCurrentHour(end);
		((TimePicker) d.findViewById(R.id.set_duty_time2)).setCurrentMinute(30);
		d.findViewById(R.id.bt_positive).performClick();
		host.settle();
	}

	@Test
	public void doorAlarmHours() throws Exception {
		SmartHomeServer.addUser(number, "123456");
		openSmartHomeTab();
		host.click(R.id.radio_set);
		host.click(R.id.set_security);
		Activity alarm = host.click(R.id.set_door_alarm);
		assertTrue(alarm instanceof DoorAlarmSettingActivity);
		// Saving before any change gets the toast 没有修改过，不用保存 (nothing changed, nothing to save).
		host.click(R.id.bt_save);
		assertEquals("没有修改过，不用保存", ShadowToast.getTextOfLatestToast());

		host.click(R.id.alarm_set_duty1_text);
		// 22:00 to 06:30 ends before it starts, so the save is refused and the server still keeps
		// no hours.
		window(22, 6); // ends before it starts
		host.click(R.id.bt_save);
		assertEquals("同时段的终止时间不能比起始时间早，请重新设置", ShadowToast.getTextOfLatestToast());
		assertTrue(SmartHomeServer.alarmHours(SmartHomeServer.HOME_ID).isEmpty());

		host.click(R.id.alarm_set_duty1_text);
		window(8, 12);
		host.click(R.id.alarm_set_duty2_text);
		window(14, 18);
		host.click(R.id.bt_save);
		host.settleUntil(() -> "门锁报警设置成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("门锁报警设置成功", ShadowToast.getTextOfLatestToast());
		// Both windows reach the server as hh:mm-hh:mm strings, in slot order.
		assertEquals(java.util.Arrays.asList("08:00-12:30", "14:00-18:30"), SmartHomeServer.alarmHours(SmartHomeServer.HOME_ID));

		// opened again, the screen shows the hours the server keeps
		host.click(R.id.title_back);
		alarm = host.click(R.id.set_door_alarm);
		// The wait reads host.top() because alarm is reassigned, and a lambda may capture only an
		// effectively final local. The reopened screen shows the stored times with seconds.
		host.settleUntil(() -> "时段2：14:00:00-18:30:00".equals(((TextView) host.top().findViewById(R.id.alarm_set_duty2_text)).getText().toString()));
		assertEquals("时段2：14:00:00-18:30:00", ((TextView) alarm.findViewById(R.id.alarm_set_duty2_text)).getText().toString());
	}

	@Test
	public void doorLockDelay() throws Exception {
		SmartHomeServer.addUser(number, "123456");
		// Two locks, ids 31 and 32, are added to the seeded home for this test.
		SmartHomeServer.addDevice(31, "大门锁", 73, 1);
		SmartHomeServer.addDevice(32, "后门锁", 74, 2);
		openSmartHomeTab();
		host.click(R.id.radio_set);
		host.click(R.id.set_security);
		Activity delays = host.click(R.id.set_door_delay_time);
		assertTrue(delays instanceof DeviceDelayTimeListActivity);
		ListView list = (ListView) delays.findViewById(R.id.list);
		// Both locks start with a 0 s delay, shown with a note that the lock does not lock itself.
		host.settleUntil(() -> AppHost.hasText(list, "延时时间：0s（不自动上锁）"));
		shadowOf(list).populateItems();
		assertEquals(2, list.getChildCount());
		assertTrue(AppHost.hasText(list.getChildAt(0), "延时时间：0s（不自动上锁）"));

		list.getChildAt(0).findViewById(R.id.bt_set_time).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		android.widget.NumberPicker picker = (android.widget.NumberPicker) d.findViewById(R.id.number_picker);
		assertEquals("3", picker.getDisplayedValues()[1]); // 1 s and 2 s are not offered
		// The picker's value is an index into its displayed values, so the index of "30" is looked
		// up rather than 30 being set directly.
		picker.setValue(java.util.Arrays.asList(picker.getDisplayedValues()).indexOf("30"));
		d.findViewById(R.id.bt_positive).performClick();
		host.settleUntil(() -> AppHost.hasText(list, "延时时间：30s"));
		assertEquals(30, SmartHomeServer.device(31).getIntValue("delayTime"));
		// Only the first lock, 31, got the 30 s delay, and the second keeps 0.
		assertEquals(0, SmartHomeServer.device(32).getIntValue("delayTime"));
		shadowOf(list).populateItems();
		assertTrue(AppHost.hasText(list.getChildAt(0), "延时时间：30s"));
	}

	/** Picks the devices in the open choice dialog and confirms. */
	private void chooseDevices(String... names) throws Exception {
		Dialog choose = ShadowDialog.getLatestDialog();
		// Each name's row is tapped before a single confirm.
		for (String n : names) {
			tapRow((ListView) choose.findViewById(R.id.list), n);
		}
		choose.findViewById(R.id.button_sure).performClick();
		host.settle();
	}

	@Test
	public void softwareLinkage() throws Exception {
		SmartHomeServer.addUser(number, "123456");
		openSmartHomeTab();
		host.click(R.id.radio_set);
		Activity devices = host.click(R.id.set_device);
		host.settleUntil(() -> AppHost.hasText(devices.findViewById(R.id.space_listView), "电视插座"));
		deviceMenu(devices, "电视插座", "设备软件联动设置");
		Activity linkage = host.top();
		assertTrue(linkage instanceof DeviceLinkageEditActivity);
		host.click(R.id.bt_delete_linkage);
		// Deleting before any linkage exists only gets the toast 该设备还没有联动 (this device has no
		// linkage yet).
		assertEquals("该设备还没有联动", ShadowToast.getTextOfLatestToast());

		// The lamp goes into the on-side choice and the curtain into the off-side one. The server
		// keeps them apart, as linkage(12, true) and linkage(12, false) show.
		host.click(R.id.iv_open_linkage_select);
		chooseDevices("客厅灯");
		host.click(R.id.iv_close_linkage_select);
		chooseDevices("卧室窗帘");
		host.click(R.id.bt_save_linkage);
		host.settleUntil(() -> "联动保存成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("联动保存成功", ShadowToast.getTextOfLatestToast());
		assertEquals(Collections.singletonList("客厅灯"), SmartHomeServer.linkage(12, true));
		assertEquals(Collections.singletonList("卧室窗帘"), SmartHomeServer.linkage(12, false));

		// opened again, the screen shows the saved linkage; then it is deleted
		host.click(R.id.title_back);
		deviceMenu(devices, "电视插座", "设备软件联动设置");
		linkage = host.top();
		host.settleUntil(() -> AppHost.hasText(host.top().findViewById(R.id.linkage_open_list), "客厅灯"));
		assertTrue(AppHost.hasText(linkage.findViewById(R.id.linkage_open_list), "客厅灯"));
		assertTrue(AppHost.hasText(linkage.findViewById(R.id.linkage_close_list), "卧室窗帘"));
		host.click(R.id.bt_delete_linkage);
		host.settleUntil(() -> "联动删除成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("联动删除成功", ShadowToast.getTextOfLatestToast());
		// After the delete, the server holds no on-side linkage for device 12.
		assertEquals(null, SmartHomeServer.linkage(12, true));
	}

	@Test
	public void fingerprintLock() throws Exception {
		SmartHomeServer.addUser(number, "123456");
		// A fingerprint lock, id 41, is added for this test.
		SmartHomeServer.addDevice(41, "入户指纹锁", 74, 1);
		openSmartHomeTab();
		host.click(R.id.radio_set);
		Activity devices = host.click(R.id.set_device);
		host.settleUntil(() -> AppHost.hasText(devices.findViewById(R.id.space_listView), "入户指纹锁"));
		deviceMenu(devices, "入户指纹锁", "设备指纹密码设置");
		Activity lock = host.top();
		assertTrue(lock instanceof DeviceFingerprintLockSetActivity);

		// the lock's password: too short and all zeros are refused
		host.click(R.id.bt_fingerprint_password);
		// name() serves here too, since the password dialog uses the same remark field and yes
		// button. 12 is too short and 000 is all zeros, so both get toasts and only 246810 is
		// saved.
		name("12");
		assertEquals("密码长度至少为3位", ShadowToast.getTextOfLatestToast());
		host.click(R.id.bt_fingerprint_password);
		name("000");
		assertEquals("密码不能全为0", ShadowToast.getTextOfLatestToast());
		host.click(R.id.bt_fingerprint_password);
		name("246810");
		host.settleUntil(() -> "指纹锁密码：246810".equals(((TextView) lock.findViewById(R.id.bt_fingerprint_password)).getText().toString()));
		assertEquals("246810", SmartHomeServer.fingerprintPwd(41));
		assertEquals("指纹锁密码：246810", ((TextView) lock.findViewById(R.id.bt_fingerprint_password)).getText().toString());

		// a fingerprint: the lock enters its entry mode and a finger is read
		host.click(R.id.iv_addd_fingerprint);
		// Accepting the prompt puts lock 41 into fingerprint entry, which the toast confirms.
		confirm();
		host.settleUntil(() -> "已进入指纹录入模式".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("已进入指纹录入模式", ShadowToast.getTextOfLatestToast());
		// Makes the server report a finger read on lock 41; the print then shows as 指纹1 both on
		// the server and in the list.
		SmartHomeServer.touchFinger(41);
		host.settleUntil(() -> AppHost.hasText(lock.findViewById(R.id.fingerprint_list), "指纹1"));
		assertEquals(Collections.singletonList("指纹1"), SmartHomeServer.fingerprints(41));
		ListView prints = (ListView) lock.findViewById(R.id.fingerprint_list);
		tapRow(prints, "指纹1");
		tapRow((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list_uuid), "指纹备注重命名");
		// A single space counts as empty: the toast 备注不能为空 (the remark cannot be empty) appears
		// and the print keeps its name.
		name(" ");
		assertEquals("备注不能为空", ShadowToast.getTextOfLatestToast());
		tapRow(prints, "指纹1");
		tapRow((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list_uuid), "指纹备注重命名");
		name("爸爸");
		host.settleUntil(() -> AppHost.hasText(prints, "爸爸"));
		assertEquals(Collections.singletonList("爸爸"), SmartHomeServer.fingerprints(41));

		tapRow(prints, "爸爸");
		tapRow((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list_uuid), "删除指纹");
		// Waits on the adapter's count, since an emptied list has no row to find by text.
		host.settleUntil(() -> prints.getAdapter().getCount() == 0);
		assertTrue(SmartHomeServer.fingerprints(41).isEmpty());
		shadowOf(prints).populateItems();
		assertEquals(0, prints.getChildCount());
	}

	/** Picks the line of the open single-choice dialog and confirms. */
	private void chooseOne(String line) throws Exception {
		// Used twice in hardwareLinkage: first for the device, then for the action in the dialog
		// that follows.
		Dialog d = ShadowDialog.getLatestDialog();
		tapRow((ListView) d.findViewById(R.id.list), line);
		d.findViewById(R.id.button_sure).performClick();
		host.settle();
	}

	@Test
	public void hardwareLinkage() throws Exception {
		SmartHomeServer.addUser(number, "123456");
		SmartHomeServer.addDevice(51, "走廊互锁开关", 2, 1);
		openSmartHomeTab();
		host.click(R.id.radio_set);
		Activity devices = host.click(R.id.set_device);
		host.settleUntil(() -> AppHost.hasText(devices.findViewById(R.id.space_listView), "走廊互锁开关"));
		deviceMenu(devices, "走廊互锁开关", "设备硬件联动设置");
		Activity linkage = host.top();
		assertTrue(linkage instanceof DeviceHardwareLinkageEditActivity);
		host.click(R.id.bt_save_hardware_linkage);
		// Saving with no device picked gets the toast 还未选择要联动的设备哦 (no device chosen for the
		// linkage yet).
		assertEquals("还未选择要联动的设备哦", ShadowToast.getTextOfLatestToast());

		host.click(R.id.iv_linkage_select);
		chooseOne("客厅灯");
		chooseOne("单控开");
		host.click(R.id.bt_save_hardware_linkage);
		host.settleUntil(() -> "硬件联动设置成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("硬件联动设置成功", ShadowToast.getTextOfLatestToast());
		// The server keeps the pick as one string: the lamp's id 11, then =, then 01.
		assertEquals("11=01", SmartHomeServer.hardwareLinkage(51));

		// opened again, it shows the linkage; deleted, the screen closes
		host.click(R.id.title_back);
		deviceMenu(devices, "走廊互锁开关", "设备硬件联动设置");
		linkage = host.top();
		// host.top() again, since linkage is reassigned and cannot be captured by the lambda.
		host.settleUntil(() -> AppHost.hasText(host.top().findViewById(R.id.linkage_list_view), "单控开"));
		assertTrue(AppHost.hasText(linkage.findViewById(R.id.linkage_list_view), "客厅灯"));
		assertTrue(AppHost.hasText(linkage.findViewById(R.id.linkage_list_view), "单控开"));
		host.click(R.id.bt_delete_hardware_linkage);
		// Deleting closes the linkage screen, so the wait is for the device list to be back on
		// top.
		host.settleUntil(() -> host.top() == devices);
		assertEquals("硬件联动删除成功", ShadowToast.getTextOfLatestToast());
		assertEquals(null, SmartHomeServer.hardwareLinkage(51));
		assertTrue(host.top() == devices);
	}

	/** The user's cell on the device users screen. */
	private static View userCell(Activity users, String account) {
		// Each child of the root holds a user_container of cells. The first cell showing the
		// account is returned, and finding none fails the test.
		android.view.ViewGroup groups = (android.view.ViewGroup) users.findViewById(R.id.layout_authorize_user_root);
		for (int g = 0; g < groups.getChildCount(); g++) {
			android.view.ViewGroup cells = (android.view.ViewGroup) groups.getChildAt(g).findViewById(R.id.user_container);
			for (int i = 0; i < cells.getChildCount(); i++) {
				if (AppHost.hasText(cells.getChildAt(i), account)) {
					return cells.getChildAt(i);
				}
			}
		}
		throw new AssertionError("no user " + account);
	}

	private static boolean mayUse(Activity users, String account) {
		// A user may use the device when the admin_authorize box of their cell is checked.
		return ((android.widget.CheckBox) userCell(users, account).findViewById(R.id.admin_authorize)).isChecked();
	}

	@Test
	public void deviceUsers() throws Exception {
		String son = "13700000031";
		String guest = "13700000032";
		SmartHomeServer.addUser(number, "123456");
		// Besides the creator, two more members of the home: son keeps the lamp, while guest loses
		// and then regains it.
		SmartHomeServer.addUser(son, "111111");
		SmartHomeServer.addUser(guest, "222222");
		openSmartHomeTab();
		host.click(R.id.radio_set);
		host.click(R.id.set_account);
		Activity manage = host.click(R.id.bt_device_batch_authorize);
		assertTrue(manage instanceof DeviceAuthorizeManageActivity);
		host.settleUntil(() -> AppHost.hasText(manage.findViewById(R.id.listview), "客厅灯"));
		tapRow((ListView) manage.findViewById(R.id.listview), "客厅灯");
		Activity users = host.top();
		assertTrue(users instanceof DeviceAuthorizeOperateActivity);
		// Waits until the guest's cell is built and both members hold the device.
		host.settleUntil(() -> AppHost.hasText(users.findViewById(R.id.layout_authorize_user_root), guest) && mayUse(users, son) && mayUse(users, guest));
		assertTrue(mayUse(users, son) && mayUse(users, guest));
		android.widget.CheckBox all = (android.widget.CheckBox) users.findViewById(R.id.selected_all_checkbox);
		// The select-all box is checked while every member may use the device.
		assertTrue(all.isChecked());

		// the creator's own cell cannot be withdrawn
		userCell(users, number).performClick();
		host.settle();
		// Tapping the creator's own cell only brings this toast, and the box stays checked.
		assertEquals("【" + number + "】是创建者，拥有设备最高权限，无需授权", ShadowToast.getTextOfLatestToast());
		assertTrue(mayUse(users, number));

		// the guest may no longer use the lamp, the other devices still
		userCell(users, guest).performClick();
		// Tapping the guest's cell clears its box, which also clears select-all.
		assertTrue(!all.isChecked());
		host.click(R.id.bt_save_authorize);
		// The guest's device list on the server loses 11, leaving [12,21], while the son's [0]
		// stays as it was.
		host.settleUntil(() -> "[12,21]".equals(SmartHomeServer.member(guest).getString("devices")));
		assertEquals("[12,21]", SmartHomeServer.member(guest).getString("devices"));
		assertEquals("[0]", SmartHomeServer.member(son).getString("devices"));
		assertTrue(!mayUse(users, guest) && mayUse(users, son));

		// granted again
		userCell(users, guest).performClick();
		host.click(R.id.bt_save_authorize);
		// Granted again, 11 is appended at the end, giving [12,21,11].
		host.settleUntil(() -> "[12,21,11]".equals(SmartHomeServer.member(guest).getString("devices")));
		assertEquals("[12,21,11]", SmartHomeServer.member(guest).getString("devices"));
		assertTrue(mayUse(users, guest) && all.isChecked());
	}
}
