package com.privovel.app.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.privovel.app.R;
import com.privovel.app.SocketConstant;
import com.privovel.app.activity.TableMainActivity;
import com.privovel.app.activity.ZZJJ_alarmActivity;
import com.privovel.app.activity.javascriptinterface.LocalStorageDBHelp;
import com.privovel.app.handler.MyCrashHandler;
import com.privovel.app.model.api.McItem_server;
import com.privovel.app.service.CheckNoticService;
import com.privovel.app.service.CheckUpdateInfoService;
import com.privovel.app.util.BaiduMapLocationUtil;
import com.privovel.start.AppHost;
import com.privovel.stub.server.HttpBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.net.URLDecoder;
import java.util.List;

/** Boot and screen events, the crash report, locating the user, the emergency-alarm screen. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundJobsTest {
	private final AppHost host = new AppHost();
	private final Application app = RuntimeEnvironment.getApplication();

	private Activity logIn(String mobile) throws Exception {
		HttpBackend.register(mobile, "secret");
		HttpBackend.postMessage(mobile, "紧急告警", "openActivity",
				ZZJJ_alarmActivity.class.getName() + "{context:'3号楼烟感告警',autoClose:2}");
		HttpBackend.postMessage(mobile, "告警演练", "openActivity",
				ZZJJ_alarmActivity.class.getName() + "{context:'演练'}");
		return host.logIn(mobile, "secret");
	}

	private void broadcast(String action) throws Exception {
		host.servicesStarted.clear();
		app.sendBroadcast(new Intent(action));
		host.settle();
	}

	/** Opens the message-centre item with this title. */
	private Activity openItem(ListView list, String title) throws Exception {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (title.equals(((McItem_server) list.getAdapter().getItem(i)).getTitle())) {
				list.performItemClick(null, i, i);
				return host.settle();
			}
		}
		throw new AssertionError(title);
	}

	@Test
	public void screenAndBootEventsAlarmScreenAndCrashReport() throws Exception {
		HttpBackend.start();
		HttpBackend.reset();
		Activity main = logIn("13800000091");

		// Screen off: the update check starts, the app goes to the background, the 5-minute alarm is set.
		broadcast(Intent.ACTION_SCREEN_OFF);
		assertTrue(host.servicesStarted.contains(CheckUpdateInfoService.class.getName()));
		assertTrue(SocketConstant.isBackground());
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE))
				.getNextScheduledAlarm();
		assertEquals(5 * 60 * 1000, alarm.interval);
		assertEquals(Alarmreceiver.class.getName(),
				shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
		// Screen on and boot: the notice check starts.
		broadcast(Intent.ACTION_SCREEN_ON);
		assertTrue(host.servicesStarted.contains(CheckNoticService.class.getName()));
		broadcast(Intent.ACTION_BOOT_COMPLETED);
		assertTrue(host.servicesStarted.contains(CheckNoticService.class.getName()));

		// The emergency alarm shows its text and closes itself after autoClose seconds.
		ListView list = (ListView) main.findViewById(R.id.listView);
		Activity alarmScreen = openItem(list, "紧急告警");
		assertTrue(alarmScreen instanceof ZZJJ_alarmActivity);
		assertEquals("3号楼烟感告警", ((TextView) alarmScreen.findViewById(R.id.quitInfo_txt)).getText().toString());
		Thread.sleep(2500);
		host.settle();
		assertTrue(alarmScreen.isFinishing());
		// One without autoClose stays until it is closed.
		Activity drill = openItem(list, "告警演练");
		Thread.sleep(2500);
		assertTrue(host.settle() == drill);

		// An uncaught exception reaches the handler the app installed, which reports it to the server.
		assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof MyCrashHandler);
		Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(),
				new IllegalStateException("打印队列损坏"));
		List<JSONObject> reports = HttpBackend.errorReports();
		for (int i = 0; i < 100 && reports.isEmpty(); i++) {
			Thread.sleep(100);
			reports = HttpBackend.errorReports();
		}
		assertEquals(1, reports.size());
		String content = URLDecoder.decode(reports.get(0).getString("content"), "UTF-8");
		assertTrue(content.contains("未捕获异常"));
		assertTrue(content.contains("java.lang.IllegalStateException: 打印队列损坏"));
	}

	private boolean broadcastSent(String action) {
		for (Intent i : shadowOf(app).getBroadcastIntents()) {
			if (action.equals(i.getAction())) {
				return true;
			}
		}
		return false;
	}

	private static void restore(String key, String value) {
		if (value == null) {
			System.clearProperty(key);
		} else {
			System.setProperty(key, value);
		}
	}

	@Test
	public void locationFromTheDeviceElseByIp() throws Exception {
		// No fix from the device (a fresh process, the location stand-in given no position): the start takes the IP
		// location that the server gives.
		String lat = System.clearProperty("privovel.location.lat");
		String lng = System.clearProperty("privovel.location.lng");
		HttpBackend.start();
		HttpBackend.reset();
		HttpBackend.ipLocation("121.4737010000", "31.2304160000", "上海市黄浦区", "上海");
		try {
			logIn("13800000092");
		} finally {
			restore("privovel.location.lat", lat);
			restore("privovel.location.lng", lng);
		}
		assertTrue(broadcastSent(LocationReceiver.ACTION_GETLOCATION_FALIE));
		assertFalse(broadcastSent(LocationReceiver.ACTION_GETLOCATION_SUCCESS));
		assertEquals("121.4737010000,31.2304160000", LocalStorageDBHelp.getInstance().getGItem("selfPoint"));
		assertEquals("上海", BaiduMapLocationUtil.getInstant().getAutoLocationCity());

		// The device has a fix: it is broadcast and kept.
		System.setProperty("privovel.location.lat", "30.5728");
		System.setProperty("privovel.location.lng", "104.0668");
		System.setProperty("privovel.location.city", "成都");
		try {
			BaiduMapLocationUtil.getInstant().startLocation();
			host.settle();
		} finally {
			restore("privovel.location.lat", lat);
			restore("privovel.location.lng", lng);
			System.clearProperty("privovel.location.city");
			BaiduMapLocationUtil.getInstant().destroyLocation();
		}
		assertTrue(broadcastSent(LocationReceiver.ACTION_GETLOCATION_SUCCESS));
		assertEquals("104.0668,30.5728", LocalStorageDBHelp.getInstance().getGItem("selfPoint"));
		assertEquals("成都", BaiduMapLocationUtil.getInstant().getAutoLocationCity());
	}

	@Test
	public void noFixAndNoIpLocationKeepsBeijing() throws Exception {
		// No fix from the device, and the server knows no place for the IP (it answers status 2): the start keeps the
		// Beijing default and goes on to the main screen.
		String lat = System.clearProperty("privovel.location.lat");
		String lng = System.clearProperty("privovel.location.lng");
		HttpBackend.start();
		HttpBackend.reset();
		Activity main;
		try {
			main = logIn("13800000093");
		} finally {
			restore("privovel.location.lat", lat);
			restore("privovel.location.lng", lng);
		}
		assertTrue(main instanceof TableMainActivity);
		assertTrue(broadcastSent(LocationReceiver.ACTION_GETLOCATION_FALIE));
		LocalStorageDBHelp kept = LocalStorageDBHelp.getInstance();
		assertEquals("116.4039030000,39.9142750000", kept.getGItem("selfPoint"));
		assertEquals("北京市东城区西长安街", kept.getGItem("selfPointAddress"));
		assertEquals("北京", kept.getGItem("selfCity"));
	}
}
