package com.privovel.smartcar.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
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
import com.privovel.smartcar.obj.CarLogAlarm;
import com.privovel.start.AppHost;
import com.privovel.stub.server.CarServer;
import com.privovel.stub.server.HttpBackend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

/** Jobs K2, K3, K5 and K6 from the car page (reached as in CarJobsTest), against the HTTP and car stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class CarScreensJobTest {
	private static final String NUMBER = "13800000031";
	private static final String CAR = "0123456789ABCDEF";

	private final AppHost host = new AppHost();
	private Activity main;

	@Before
	public void servers() {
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
		until("the car grid shows " + cars + " cars", () -> grid().getChildCount() == cars);
	}

	private GridView grid() {
		return (GridView) main.findViewById(R.id.car_device_view);
	}

	/** Taps the car's cell and picks the line of the menu that opens; returns the screen it starts. */
	private Activity carMenu(int line) throws Exception {
		grid().performItemClick(grid().getChildAt(0), 0, 0);
		ListView menu = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list_uuid);
		shadowOf(menu).populateItems();
		menu.performItemClick(menu.getChildAt(line), line, line);
		return host.settle();
	}

	private static void until(String what, Callable<Boolean> done) throws Exception {
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			try {
				if (done.call()) {
					return;
				}
			} catch (RuntimeException e) {
				// not there yet
			}
		}
		assertTrue(what, done.call());
	}

	private static String toastText() {
		return ShadowToast.getTextOfLatestToast().toString();
	}

	private void register() {
		HttpBackend.register(NUMBER, "secret");
		HttpBackend.joinSmartHome(NUMBER);
	}

	private Activity addCar(String uuid, String name) throws Exception {
		main.findViewById(R.id.more_bt).performClick();
		assertTrue(AppHost.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "添加"));
		Activity add = host.settle();
		assertTrue(add instanceof AddCarActivity);
		((EditText) add.findViewById(R.id.edit_imei)).setText(uuid);
		((EditText) add.findViewById(R.id.edit_device_name)).setText(name);
		return host.click(R.id.btn_sure);
	}

	@Test
	public void k2AddedCarIsBoundToTheUserAndListed() throws Exception {
		register();
		carPage(0);
		assertEquals(main, addCar("00 11 22 33 44 55 66 77", "小绿"));
		assertEquals("恭喜你,设备添加成功", toastText());
		assertEquals("小绿", CarServer.carName("0011223344556677"));
		// Back on the car page, the new car login lists it.
		until("the grid shows the new car", () -> grid().getChildCount() == 1);
		assertEquals("小绿", ((TextView) grid().getChildAt(0).findViewById(R.id.car_device_name)).getText().toString());
	}

	@Test
	public void k2CarBoundAlreadyIsRefusedWithTheServersCause() throws Exception {
		register();
		CarServer.addCar("10999", CAR, "别人的车");
		carPage(0);
		Activity add = addCar(CAR, "小绿");
		assertTrue(add instanceof AddCarActivity);
		assertEquals("该电动车已被添加", toastText());
		assertEquals("别人的车", CarServer.carName(CAR));
	}

	@SuppressWarnings("unchecked")
	private static Marker carMarker(Activity track) throws Exception {
		BaiduMap map = ((MapView) track.findViewById(R.id.track_map_view)).getMap();
		Field f = BaiduMap.class.getDeclaredField("overlays");
		f.setAccessible(true);
		List<Object> overlays = (List<Object>) f.get(map);
		assertEquals(1, overlays.size());
		return (Marker) overlays.get(0);
	}

	private static LatLng onMap(double lat, double lng) {
		return new CoordinateConverter().from(CoordinateConverter.CoordType.GPS).coord(new LatLng(lat, lng)).convert();
	}

	private static boolean same(LatLng a, LatLng b) {
		return a.latitude == b.latitude && a.longitude == b.longitude;
	}

	@Test
	public void k3MarkerStandsAtTheLastPositionAndFollowsTheCar() throws Exception {
		register();
		CarServer.addCar(HttpBackend.number(NUMBER), CAR, "小蓝");
		CarServer.uploadLocation(CAR, 30.5, 114.3, "12.346");
		carPage(1);
		final Activity track = carMenu(0);
		assertTrue(track instanceof TrackMapActivity);
		final LatLng last = onMap(30.5, 114.3);
		until("the marker stands at the last position", () -> same(last, carMarker(track).getPosition()));
		assertEquals("12.35km/h", ((TextView) track.findViewById(R.id.tv_car_speed_value)).getText().toString());

		CarServer.uploadLocation(CAR, 30.51, 114.31, "20");
		final LatLng now = onMap(30.51, 114.31);
		until("the marker follows the car", () -> same(now, carMarker(track).getPosition()));
		assertEquals("20.0km/h", ((TextView) track.findViewById(R.id.tv_car_speed_value)).getText().toString());
	}

	@Test
	public void k5AlarmLogsOfTheCarNewestFirst() throws Exception {
		register();
		CarServer.addCar(HttpBackend.number(NUMBER), CAR, "小蓝");
		CarServer.addCar(HttpBackend.number(NUMBER), "FEDCBA9876543210", "小黄");
		long now = System.currentTimeMillis();
		CarServer.alarm(CAR, "震动报警", now - 60000);
		CarServer.alarm("FEDCBA9876543210", "电池被拆报警", now - 30000);
		CarServer.alarm(CAR, "越界报警", now);
		carPage(2);
		final Activity logs = carMenu(2);
		assertTrue(logs instanceof CarLogAlarmActivity);
		final ListView list = (ListView) logs.findViewById(R.id.car_log_list_view);
		until("the list shows the car's two logs", () -> list.getAdapter().getCount() >= 2);
		assertEquals("越界报警", ((CarLogAlarm) list.getAdapter().getItem(0)).getContent());
		assertEquals("震动报警", ((CarLogAlarm) list.getAdapter().getItem(1)).getContent());
		assertEquals(2, list.getAdapter().getCount());
	}

	@Test
	public void k6CreatorRenamesTheCar() throws Exception {
		register();
		CarServer.addCar(HttpBackend.number(NUMBER), CAR, "小蓝");
		carPage(1);
		final Activity set = carMenu(3);
		assertTrue(set instanceof CarSetActivity);
		host.click(R.id.bt_device_name);
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.remark)).setText("小红");
		dialog.findViewById(R.id.button_yes).performClick();
		until("the name changes", () -> "设备名称：小红".contentEquals(((TextView) set.findViewById(R.id.bt_device_name)).getText()));
		assertEquals("设备重命名成功", toastText());
		assertEquals("小红", CarServer.carName(CAR));
	}

	@Test
	public void k6SwitchIsSetOnlyWhileTheCarIsOnLine() throws Exception {
		register();
		CarServer.addCar(HttpBackend.number(NUMBER), CAR, "小蓝");
		carPage(1);
		final Activity set = carMenu(3);
		final ImageView power = (ImageView) set.findViewById(R.id.iv_device_switches_switch);
		host.click(R.id.iv_device_switches_switch);
		until("the refusal shows", () -> "电动车【小蓝】不在线，请稍后再试".equals(toastText()));
		assertEquals(R.drawable.irdevice_off, shadowOf(power.getBackground()).getCreatedFromResId());

		CarServer.setOnline(CAR, true);
		host.click(R.id.iv_device_switches_switch);
		until("the switch turns on", () -> shadowOf(power.getBackground()).getCreatedFromResId() == R.drawable.irdevice_on);
		assertEquals("电动车电门设置成功", toastText());
	}
}
