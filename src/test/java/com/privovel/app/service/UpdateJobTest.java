package com.privovel.app.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.TextView;

import com.baidu.android.pushservice.PushConstants;
import com.privovel.app.R;
import com.privovel.app.activity.UpdateVersionActivity;
import com.privovel.app.bluetoothprinter.BluetoothprinterManageActivity;
import com.privovel.app.model.help.SystemMenuHelp;
import com.privovel.start.AppHost;
import com.privovel.stub.server.HttpBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;


/** The app, menu and update check after the start; the update screen's download service saving the new version. */
@RunWith(RobolectricTestRunner.class)
public class UpdateJobTest {
	private final AppHost host = new AppHost();
	private final Application app = RuntimeEnvironment.getApplication();

	/** Logs in and lets the main screen run past its 10 s update check. */
	private Activity logInAndCheck(String mobile) throws Exception {
		HttpBackend.register(mobile, "secret");
		host.logIn(mobile, "secret");
		host.settle();
		return host.settle();
	}

	private Notification notification(int id) {
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		return shadowOf(nm).getNotification(id);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Where the update service saves the new version: Download/Baleba.apk on the storage card. */
	private static File apk() {
		return new File(Environment.getExternalStorageDirectory(), "Download/Baleba.apk");
	}

	@Test
	public void newVersionNotifiedUpdateStartedAndMenuReloaded() throws Exception {
		HttpBackend.start();
		HttpBackend.reset();
		HttpBackend.offerRelease(2, "2.0", 1, "打印更稳定", "APK of version 2.0");
		HttpBackend.addMenuItem("打印机设置", "openActivity", BluetoothprinterManageActivity.class.getName());
		logInAndCheck("13800000101");

		// The newer menu version reloaded the menu.
		assertEquals(2, SystemMenuHelp.readMenu(true).getVer());
		// Version 2 is newer and the running one (1) is not below forceUpdate: a notification, no screen.
		Notification n = notification(181818);
		assertEquals("新版更新", n.extras.getString(Notification.EXTRA_TITLE));
		n.contentIntent.send();
		Activity update = host.settle();
		assertTrue(update instanceof UpdateVersionActivity);
		assertEquals("发现新版本 2.0", text(update, R.id.update_version_title));
		assertEquals("打印更稳定", text(update, R.id.update_version_info));

		// Update now: the download service saves the served file and hands it to the system's installer.
		host.click(R.id.update_version_ok);
		assertTrue(host.servicesStarted.contains(UpdateVersionService.class.getName()));
		assertEquals("APK of version 2.0", new String(Files.readAllBytes(apk().toPath()), "UTF-8"));
		Intent install = host.outside.get(host.outside.size() - 1);
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(Uri.fromFile(apk()), install.getData());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The download's progress notice is gone.
		assertNull(notification(UpdateVersionService.notifyId));
	}

	@Test
	public void noUpdateAndForcedUpdate() throws Exception {
		HttpBackend.start();
		HttpBackend.reset();
		// The server's version is the running one: no notice, no screen, the menu stays.
		Activity main = logInAndCheck("13800000102");
		assertNull(notification(181818));
		assertEquals(main, host.top());
		assertEquals(1, SystemMenuHelp.readMenu(true).getVer());

		// Below forceUpdate: the update screen opens at once, without a notification (the server lacks the file).
		HttpBackend.offerRelease(3, "3.0", 2, "必须更新", null);
		// The server pushes "updateApp": the app checks again.
		app.sendBroadcast(new Intent(PushConstants.ACTION_MESSAGE).putExtra(PushConstants.EXTRA_PUSH_MESSAGE, "updateApp"));
		Activity update = host.settle();
		assertTrue(update instanceof UpdateVersionActivity);
		assertEquals("发现新版本 3.0", text(update, R.id.update_version_title));
		assertNull(notification(181818));

		// The download fails: the app says so, saves nothing, hands nothing on, and the forced screen stays.
		assertEquals(update, host.click(R.id.update_version_ok));
		assertEquals("更新失败！", AppHost.toastText());
		assertFalse(apk().exists());
		assertTrue(host.outside.isEmpty());

		// Refusing the forced update ends the app: no screen of it is left.
		assertNull(host.click(R.id.update_version_cancel));
	}
}
