/*
 * Drives the app's car screens end to end under Robolectric. Each test seeds the HTTP backend and
 * the car server with accounts, cars, positions and alarms, logs in through AppHost, opens the car
 * page, and then works the grid, the per-car menu and the screens that menu starts. carPage,
 * carMenu and pick form the navigation path, and each leaves host.settle() to start and run
 * whatever screen a tap asks for. until polls a condition while advancing the main looper, for
 * views that fill only once a server answers. The assertions read both the screens and the
 * servers' own records.
 */
package com.privovel.smartcar.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.privovel.app.R;
import com.privovel.print.util.DateUtils;
import com.privovel.smartcar.obj.CarLogAlarm;
import com.privovel.smartcar.obj.UserCarDevice;
import com.privovel.start.AppHost;
import com.privovel.stub.server.CarServer;
import com.privovel.stub.server.HttpBackend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

/** The car's screens, from the car page (reached as in CarJobsTest), against the HTTP and car stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class CarScreensJobTest {
	/**
	 * The phone number every test registers and logs in with; HttpBackend.number turns it into the
	 * account id that CarServer lists among a car's holders.
	 */
	private static final String NUMBER = "13800000031";
	/**
	 * Sixteen hex digits, the form a car id takes on the server.
	 */
	private static final String CAR = "0123456789ABCDEF";

	private final AppHost host = new AppHost();
	/**
	 * Set by carPage, and read by grid(), addCar and the message-centre test, so carPage must run
	 * first.
	 */
	private Activity main;

	@Before
	public void servers() {
		// Each server is reset after it starts, so no account, car or alarm from an earlier test
		// is seen.
		HttpBackend.start();
		HttpBackend.reset();
		CarServer.start();
		CarServer.reset();
	}

	/** Logs in, opens the car page, and waits until its grid shows the given number of cars. */
	private void carPage(int cars) throws Exception {
		main = host.logIn(NUMBER, "secret");
		host.click(R.id.tabSmartHome);
		host.click(R.id.action_car_home);
		// The grid fills from the server's answer after the page opens, so its child count is
		// polled rather than read once; carPage(0) waits for an empty grid.
		until("the car grid shows " + cars + " cars", () -> grid().getChildCount() == cars);
	}

	private GridView grid() {
		return (GridView) main.findViewById(R.id.car_device_view);
	}

	/** Taps the car's cell and picks the line of the menu that opens; returns the screen it starts. */
	private Activity carMenu(int line) throws Exception {
		// Always the first cell: tests with two cars rely on CAR being that cell, which the
		// alarm-log test checks through the rows it lists.
		grid().performItemClick(grid().getChildAt(0), 0, 0);
		return pick(line);
	}

	/** Picks a line of the selection dialog on top. */
	private Activity pick(int line) throws Exception {
		ListView menu = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list_uuid);
		// A Robolectric ListView has no child rows until they are populated, and performItemClick
		// needs the row's view.
		shadowOf(menu).populateItems();
		menu.performItemClick(menu.getChildAt(line), line, line);
		// settle starts the activity the menu line asked for and returns it as the top screen.
		return host.settle();
	}

	private static void until(String what, Callable<Boolean> done) throws Exception {
		// Polls for up to 20 s of real time with 20 ms sleeps between rounds; each round also
		// advances the looper's clock by 100 ms, so delayed posts on the screens run too.
		for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(20)) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			// A view not yet inflated or an adapter not yet set makes the condition throw, and the
			// loop carries on.
			try {
				if (done.call()) {
					return;
				}
			} catch (RuntimeException e) {
				// not there yet
			}
		}
		// One last check after the deadline, so a timeout fails with the description, and an
		// exception the condition still throws propagates instead of being swallowed.
		assertTrue(what, done.call());
	}

	private static String toastText() {
		// Reads Robolectric's record of the latest standard toast; AppHost.toastText is used
		// instead where the app builds its own toast view.
		return ShadowToast.getTextOfLatestToast().toString();
	}

	/**
	 * An account that has joined the smart home; every test calls this before carPage.
	 */
	private void register() {
		HttpBackend.register(NUMBER, "secret");
		HttpBackend.joinSmartHome(NUMBER);
	}

	private Activity addCar(String uuid, String name) throws Exception {
		main.findViewById(R.id.more_bt).performClick();
		// The more button opens a dialog whose entries are found and clicked by their text.
		assertTrue(AppHost.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "添加"));
		Activity add = host.settle();
		assertTrue(add instanceof AddCarActivity);
		((EditText) add.findViewById(R.id.edit_imei)).setText(uuid);
		((EditText) add.findViewById(R.id.edit_device_name)).setText(name);
		// Returns whatever screen is on top once settled: the car page when the add succeeds, or
		// the add screen itself when the server refuses.
		return host.click(R.id.btn_sure);
	}

	@Test
	public void addedCarIsBoundToTheUserAndListed() throws Exception {
		register();
		carPage(0);
		// The id is typed with spaces, and the server's record is then looked up under the same id
		// without them, so the spaces are dropped before the car is stored.
		assertEquals(main, addCar("00 11 22 33 44 55 66 77", "小绿"));
		assertEquals("恭喜你,设备添加成功", toastText());
		assertEquals("小绿", CarServer.carName("0011223344556677"));
		// Back on the car page, the new car login lists it.
		until("the grid shows the new car", () -> grid().getChildCount() == 1);
		assertEquals("小绿", ((TextView) grid().getChildAt(0).findViewById(R.id.car_device_name)).getText().toString());
	}

	@Test
	public void carBoundAlreadyIsRefusedWithTheServersCause() throws Exception {
		register();
		CarServer.addCar("10999", CAR, "别人的车");
		carPage(0);
		Activity add = addCar(CAR, "小绿");
		// The add screen stays on top and shows the server's reason as its toast, and the other
		// user's car keeps its name.
		assertTrue(add instanceof AddCarActivity);
		assertEquals("该电动车已被添加", toastText());
		assertEquals("别人的车", CarServer.carName(CAR));
	}

	@SuppressWarnings("unchecked")
	private static Marker carMarker(Activity track) throws Exception {
		// Reads BaiduMap's private overlays list by reflection; expecting exactly one overlay
		// means the track screen drew nothing but the car's marker.
		BaiduMap map = ((MapView) track.findViewById(R.id.track_map_view)).getMap();
		Field f = BaiduMap.class.getDeclaredField("overlays");
		f.setAccessible(true);
		List<Object> overlays = (List<Object>) f.get(map);
		assertEquals(1, overlays.size());
		return (Marker) overlays.get(0);
	}

	private static LatLng onMap(double lat, double lng) {
		// The expected point goes through the same GPS-to-map CoordinateConverter, so it can be
		// compared with the position the screen gives its marker.
		return new CoordinateConverter().from(CoordinateConverter.CoordType.GPS).coord(new LatLng(lat, lng)).convert();
	}

	private static boolean same(LatLng a, LatLng b) {
		// Exact double equality holds only when both sides come out of the same conversion of the
		// same input.
		return a.latitude == b.latitude && a.longitude == b.longitude;
	}

	@Test
	public void markerStandsAtTheLastPositionAndFollowsTheCar() throws Exception {
		register();
		CarServer.addCar(HttpBackend.number(NUMBER), CAR, "小蓝");
		// The speed is sent as text: 12.346 is shown rounded to two places as 12.35km/h, and 20 is
		// shown below as 20.0km/h.
		CarServer.uploadLocation(CAR, 30.5, 114.3, "12.346");
		carPage(1);
		final Activity track = carMenu(0);
		assertTrue(track instanceof TrackMapActivity);
		final LatLng last = onMap(30.5, 114.3);
		// The marker is placed only once the last position comes back from the server, hence the
		// polling.
		until("the marker stands at the last position", () -> same(last, carMarker(track).getPosition()));
		assertEquals("12.35km/h", ((TextView) track.findViewById(R.id.tv_car_speed_value)).getText().toString());

		// A new upload while the screen is open must move the marker without the screen being
		// reopened.
		CarServer.uploadLocation(CAR, 30.51, 114.31, "20");
		final LatLng now = onMap(30.51, 114.31);
		until("the marker follows the car", () -> same(now, carMarker(track).getPosition()));
		assertEquals("20.0km/h", ((TextView) track.findViewById(R.id.tv_car_speed_value)).getText().toString());
	}

	@Test
	public void alarmLogsOfTheCarNewestFirst() throws Exception {
		register();
		CarServer.addCar(HttpBackend.number(NUMBER), CAR, "小蓝");
		CarServer.addCar(HttpBackend.number(NUMBER), "FEDCBA9876543210", "小黄");
		long now = System.currentTimeMillis();
		// Three alarms 30 s apart across two cars; the first car's log screen should list only its
		// own two, the one at now before the one 60 s earlier.
		CarServer.alarm(CAR, "震动报警", now - 60000);
		CarServer.alarm("FEDCBA9876543210", "电池被拆报警", now - 30000);
		CarServer.alarm(CAR, "越界报警", now);
		carPage(2);
		final Activity logs = carMenu(2);
		assertTrue(logs instanceof CarLogAlarmActivity);
		final ListView list = (ListView) logs.findViewById(R.id.car_log_list_view);
		// Waits for at least two rows and then asserts exactly two, so a row from the other car
		// fails the test instead of merely satisfying the wait.
		until("the list shows the car's two logs", () -> list.getAdapter().getCount() >= 2);
		assertEquals("越界报警", ((CarLogAlarm) list.getAdapter().getItem(0)).getContent());
		assertEquals("震动报警", ((CarLogAlarm) list.getAdapter().getItem(1)).getContent());
		assertEquals(2, list.getAdapter().getCount());
	}

	@Test
	public void creatorRenamesTheCar() throws Exception {
		register();
		CarServer.addCar(HttpBackend.number(NUMBER), CAR, "小蓝");
		carPage(1);
		final Activity set = carMenu(3);
		assertTrue(set instanceof CarSetActivity);
		host.click(R.id.bt_device_name);
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.remark)).setText("小红");
		dialog.findViewById(R.id.button_yes).performClick();
		// The button's label puts a prefix before the name, and it changes only after the server
		// has accepted the rename.
		until("the name changes", () -> "设备名称：小红".contentEquals(((TextView) set.findViewById(R.id.bt_device_name)).getText()));
		assertEquals("设备重命名成功", toastText());
		assertEquals("小红", CarServer.carName(CAR));
	}

	@Test
	public void switchIsSetOnlyWhileTheCarIsOnLine() throws Exception {
		register();
		CarServer.addCar(HttpBackend.number(NUMBER), CAR, "小蓝");
		carPage(1);
		final Activity set = carMenu(3);
		final ImageView power = (ImageView) set.findViewById(R.id.iv_device_switches_switch);
		host.click(R.id.iv_device_switches_switch);
		// While the car is off line the command is refused with a toast naming the car.
		until("the refusal shows", () -> "电动车【小蓝】不在线，请稍后再试".equals(toastText()));
		// getCreatedFromResId tells which drawable resource the background was made from, so the
		// switch still shows off.
		assertEquals(R.drawable.irdevice_off, shadowOf(power.getBackground()).getCreatedFromResId());

		CarServer.setOnline(CAR, true);
		host.click(R.id.iv_device_switches_switch);
		until("the switch turns on", () -> shadowOf(power.getBackground()).getCreatedFromResId() == R.drawable.irdevice_on);
		assertEquals("电动车电门设置成功", toastText());
	}

	@SuppressWarnings("unchecked")
	private static List<Marker> markers(Activity screen) throws Exception {
		// The same reflective read as carMarker, but it keeps only Marker overlays and allows any
		// number of them.
		BaiduMap map = ((MapView) screen.findViewById(R.id.track_map_view)).getMap();
		Field f = BaiduMap.class.getDeclaredField("overlays");
		f.setAccessible(true);
		List<Marker> markers = new ArrayList<Marker>();
		for (Object o : (List<Object>) f.get(map)) {
			if (o instanceof Marker) {
				markers.add((Marker) o);
			}
		}
		return markers;
	}

	/** The map's marker at the GPS position, or null. */
	private static Marker at(Activity screen, double lat, double lng) throws Exception {
		// Converts the GPS point on every call and compares exactly, so a marker is found only
		// when the screen drew it at that point's converted position.
		for (Marker m : markers(screen)) {
			if (same(onMap(lat, lng), m.getPosition())) {
				return m;
			}
		}
		return null;
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/** Picks a day in the history screen's time dialog. */
	private void pickDay(int button) throws Exception {
		// title_right opens the day dialog, and the given button id picks the day in it.
		host.click(R.id.title_right);
		ShadowDialog.getLatestDialog().findViewById(button).performClick();
		host.settle();
	}

	@Test
	public void trackOfTheChosenDayWithStartEndStopAndMileage() throws Exception {
		register();
		CarServer.addCar(HttpBackend.number(NUMBER), CAR, "小蓝");
		// Midnight today. The first two points fall yesterday, 2 h and 1 h before it; the last
		// three fall today at 1:00, 1:01:40 and 1:16:40, so today's track has three points with
		// the stop in the middle.
		long today = DateUtils.clearTime(new Date()).getTime();
		CarServer.uploadLocation(CAR, 30.40, 114.3, "10", today - 7200000);
		CarServer.uploadLocation(CAR, 30.41, 114.3, "10", today - 3600000);
		CarServer.uploadLocation(CAR, 30.50, 114.3, "20", today + 3600000);
		CarServer.uploadLocation(CAR, 30.51, 114.3, "0", today + 3700000);
		CarServer.uploadLocation(CAR, 30.52, 114.3, "15", today + 4600000);
		carPage(1);
		final HistoryTrackActivity history = (HistoryTrackActivity) carMenu(1);
		// The end point appearing shows that today's track has been drawn.
		until("today's track", () -> at(history, 30.52, 114.3) != null);
		// The start and end markers, and the stop (the point at speed 0) with its place in the track.
		assertTrue(at(history, 30.50, 114.3) != null);
		// The stop marker carries its index in the track in its extra info; 1 is the middle of
		// today's three points.
		assertEquals(1, at(history, 30.51, 114.3).getExtraInfo().getInt("position"));

		// Played to the end, the popup shows the last point and the mileage from the start (two steps of 0.01°, 2.2 km).
		host.click(R.id.hsy_play);
		// Playback moves the popup from point to point; it has reached the end once the popup
		// shows the last point's speed of 15.
		until("the popup reaches the end", () -> "15.0km/h".equals(text(history.popView, R.id.tv_car_speed_value)));
		assertEquals("2.2公里", text(history.popView, R.id.tv_car_mileage_values));
		// A tap on the stop shows its popup on the map.
		MapView map = (MapView) history.findViewById(R.id.track_map_view);
		// Projects the stop marker's map position to a screen point and sends an ACTION_UP there,
		// which the map takes as a tap on that marker.
		android.graphics.Point stop = map.getMap().getProjection().toScreenLocation(at(history, 30.51, 114.3).getPosition());
		map.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, stop.x, stop.y, 0));
		View stopPopup = history.stopView;
		assertEquals(map, stopPopup.getParent());

		pickDay(R.id.yesterday_history);
		until("yesterday's track", () -> at(history, 30.40, 114.3) != null && at(history, 30.41, 114.3) != null);
		// Switching days removes today's markers and detaches the stop popup from the map.
		assertEquals(null, at(history, 30.50, 114.3));
		assertNull(stopPopup.getParent());
		// The day before has no point: the screen says so and draws nothing.
		pickDay(R.id.before_history);
		until("no track", () -> markers(history).isEmpty());
		assertEquals("当前查询无轨迹点", toastText());
		// A custom range with nothing chosen is refused.
		pickDay(R.id.yoi_history);
		ShadowDialog.getLatestDialog().findViewById(R.id.custom_ok).performClick();
		assertEquals("时间不能为空", toastText());
	}

	@Test
	public void messageCentreListsTheLogsOfAllTheUsersCarsPageByPage() throws Exception {
		register();
		CarServer.addCar(HttpBackend.number(NUMBER), CAR, "小蓝");
		CarServer.addCar(HttpBackend.number(NUMBER), "FEDCBA9876543210", "小黄");
		CarServer.addCar("10999", "AAAABBBBCCCCDDDD", "别人的车");
		long now = System.currentTimeMillis();
		// Twenty alarms on CAR one second apart, the oldest ten minutes ago. Together with the
		// other car's alarm 30 s ago they make 21 logs for the user, while the alarm on a car held
		// by another account must never appear.
		for (int i = 0; i < 20; i++) {
			CarServer.alarm(CAR, "震动报警" + i, now - 600000 + i * 1000);
		}
		CarServer.alarm("AAAABBBBCCCCDDDD", "越界报警", now - 45000);
		CarServer.alarm("FEDCBA9876543210", "电池被拆报警", now - 30000);
		carPage(2);
		main.findViewById(R.id.more_bt).performClick();
		assertTrue(AppHost.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "消息"));
		Activity logs = host.settle();
		assertTrue(logs instanceof CarMulLogActivity);
		final ListView list = (ListView) logs.findViewById(R.id.car_log_list_view);
		// A page holds 20 rows: the newest log first, then 震动报警19 down to 震动报警1.
		until("the first page", () -> list.getAdapter().getCount() == 20);
		assertEquals("电池被拆报警", ((CarLogAlarm) list.getAdapter().getItem(0)).getContent());
		assertEquals("震动报警19", ((CarLogAlarm) list.getAdapter().getItem(1)).getContent());
		// A log newer than the first page is left out of the next page, which goes on where the first ended.
		CarServer.alarm(CAR, "越界报警", System.currentTimeMillis());
		// Selecting the last row scrolls the list to its end, which asks for the next page.
		list.setSelection(19);
		// Only 震动报警0 is older than the first page, so the count goes from 20 to 21; a page that
		// started again from the newest log would bring in the new alarm.
		until("the second page", () -> list.getAdapter().getCount() == 21);
		assertEquals("震动报警0", ((CarLogAlarm) list.getAdapter().getItem(20)).getContent());
		host.settle();
		// One more settle must add nothing: no further page and no duplicated rows.
		assertEquals(21, list.getAdapter().getCount());
	}

	/** Confirms the prompt that the command's button opens. */
	private void confirm(int button) throws Exception {
		host.click(button);
		// Each command button opens a confirmation dialog, whose button is clicked by its text.
		assertTrue(AppHost.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定"));
		host.settle();
	}

	@Test
	public void commandsToTheCarAreAppliedAndAnswered() throws Exception {
		register();
		CarServer.addCar(HttpBackend.number(NUMBER), CAR, "小蓝");
		// The car is on line, so commands are carried out instead of refused as in the switch
		// test.
		CarServer.setOnline(CAR, true);
		// The 80 and the 4100 come back below as the charge percentage and the backup battery's
		// millivolts.
		CarServer.setStatus(CAR, 80, 1, 60, 4100);
		carPage(1);
		final Activity set = carMenu(3);
		final ImageView shake = (ImageView) set.findViewById(R.id.iv_device_enable_shake_alarm);
		host.click(R.id.iv_device_enable_shake_alarm);
		until("shake alarm on", () -> shadowOf(shake.getBackground()).getCreatedFromResId() == R.drawable.irdevice_on);
		host.click(R.id.iv_device_enable_fence_alarm);
		until("fence alarm answered", () -> "电子围栏报警设置成功".equals(toastText()));
		host.click(R.id.iv_device_enable_battery_demolished_alarm);
		until("battery alarm answered", () -> "电池拆除报警设置成功".equals(toastText()));

		// An empty distance is not sent; a number is.
		host.click(R.id.ly_alarm_distance);
		// Confirming with the distance field left empty only shows the toast.
		ShadowDialog.getLatestDialog().findViewById(R.id.button_yes).performClick();
		assertEquals("保存失败，请填写具体的报警距离", toastText());
		host.click(R.id.ly_alarm_distance);
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.remark)).setText("500");
		ShadowDialog.getLatestDialog().findViewById(R.id.button_yes).performClick();
		host.settle();
		until("the distance shows", () -> "500米".equals(text(set.getWindow().getDecorView(), R.id.tv_alarm_distance)));

		host.click(R.id.bt_device_status_refresh);
		until("the state of charge shows", () -> "电动车电量：80%".equals(text(set.getWindow().getDecorView(), R.id.bt_car_power)));
		assertEquals("备用电池状态：充电中...", text(set.getWindow().getDecorView(), R.id.bt_device_battery_status));
		assertEquals("备用电池电压：4100mv", text(set.getWindow().getDecorView(), R.id.bt_device_battery_voltage));

		host.click(R.id.bt_device_check_firmware_update);
		until("firmware answered", () -> "电动车固件已是最新版本".equals(toastText()));
		confirm(R.id.bt_device_restart);
		until("restart answered", () -> "电动车重启指令已执行".equals(toastText()));
		confirm(R.id.bt_device_reset);
		until("reset answered", () -> "电动车已恢复出厂设置".equals(toastText()));
		confirm(R.id.bt_device_delete);
		// Deleting closes the set screen, and afterwards the server has no holder list for the
		// car.
		until("the screen closes", () -> set.isFinishing());
		assertEquals("电动车删除成功", toastText());
		assertNull(CarServer.holders(CAR));
	}

	@Test
	public void creatorSharesTheCarWithAnotherAccount() throws Exception {
		register();
		HttpBackend.register("13800000032", "secret");
		String other = HttpBackend.number("13800000032");
		// The second account is made known to the car server, unlike 19999, which the loop also
		// tries; the holder list afterwards shows that only the known account was added.
		CarServer.addAccount(other);
		CarServer.addCar(HttpBackend.number(NUMBER), CAR, "小蓝");
		carPage(1);
		carMenu(3);
		final Activity accounts = host.click(R.id.bt_device_account_manage);
		assertTrue(accounts instanceof CarAccountManegeActivity);
		final ListView list = (ListView) accounts.findViewById(R.id.listview);
		until("the creator is listed", () -> list.getAdapter().getCount() == 1);

		for (String account : Arrays.asList("19999", other)) {
			host.click(R.id.bt_car_add_user);
			((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.remark)).setText(account);
			ShadowDialog.getLatestDialog().findViewById(R.id.button_yes).performClick();
			host.settle();
		}
		until("the other account is listed", () -> list.getAdapter().getCount() == 2);
		// The holders are the creator first, then the shared account.
		assertEquals(Arrays.asList(HttpBackend.number(NUMBER), other), CarServer.holders(CAR));
		assertEquals(other, ((UserCarDevice) list.getAdapter().getItem(1)).getUsername());

		// A tap on the shared account's row opens a selection dialog: its first entry sets a
		// remark and its second removes the account.
		list.performItemClick(null, 1, 1);
		pick(0);
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.remark)).setText("老王");
		ShadowDialog.getLatestDialog().findViewById(R.id.button_yes).performClick();
		until("the remark shows", () -> "老王".equals(((UserCarDevice) list.getAdapter().getItem(1)).getRemark()));

		list.performItemClick(null, 1, 1);
		pick(1);
		until("the account is removed", () -> list.getAdapter().getCount() == 1);
		assertEquals("用户删除成功", toastText());
		assertEquals(Collections.singletonList(HttpBackend.number(NUMBER)), CarServer.holders(CAR));
	}

	@Test
	public void carAlarmGivesTheNotificationAndTheTip() throws Exception {
		register();
		CarServer.addCar(HttpBackend.number(NUMBER), CAR, "小蓝");
		carPage(1);
		// The alarm is raised while the car page is in front.
		CarServer.alarm(CAR, "电动车【小蓝】震动报警", System.currentTimeMillis());
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		until("the notification is posted", () -> shadowOf(nm).getAllNotifications().size() == 1);
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		assertEquals("电动车报警通知", shadowOf(n).getContentTitle().toString());
		assertEquals("电动车【小蓝】震动报警", shadowOf(n).getContentText().toString());
		// The notification's intent is set to open the message centre.
		assertEquals(CarMulLogActivity.class.getName(),
				shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
		// While the app is in front it also shows the alarm in a toast that it builds itself, so
		// the text is read through AppHost.toastText.
		assertEquals("电动车【小蓝】震动报警", AppHost.toastText());
		// With the app in the background the next alarm leaves only its notification, no tip.
		host.home();
		// Counting the toasts before the second alarm shows that the alarm adds none.
		int toasts = ShadowToast.shownToastCount();
		CarServer.alarm(CAR, "电动车【小蓝】电池拆除报警", System.currentTimeMillis());
		// The second alarm replaces the text of the one notification instead of posting another.
		until("the notification is updated", () -> "电动车【小蓝】电池拆除报警"
				.equals(shadowOf(shadowOf(nm).getAllNotifications().get(0)).getContentText().toString()));
		assertEquals(toasts, ShadowToast.shownToastCount());
	}
}
