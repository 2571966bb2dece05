package com.velribex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.privovel.app.R;
import com.privovel.app.activity.TableMainActivity;
import com.privovel.start.AppHost;
import com.privovel.stub.server.HttpBackend;
import com.privovel.stub.server.SmartHomeServer;
import com.privovel.wsn.smarthome.fragment.GridCameraFragment;
import com.velribex.adapter.SearchListAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Collections;

import vstc2.nativecaller.NativeCaller;

/**
 * The cameras after the app login: the camera page that the company state opens in the smart-home tab, adding a
 * camera, the live view, SD-card replay, snapshots and the alarm log, alarm settings and the other settings.
 * The cameras come from the smart-home stand-in's camera list and answer through the NativeCaller stand-in.
 * Native graphics: the live view's snapshot copies a frame's pixels into a bitmap, which the legacy shadows can't.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraJobsTest {
	private static final String USER = "13800000030";
	private static final String DID = "WVCAM123001GRIDA";
	private static final String DID2 = "WVCAM123002GRIDB";
	private final AppHost host = new AppHost();
	private String number;

	@Before
	public void servers() throws Exception {
		HttpBackend.start();
		HttpBackend.reset();
		SmartHomeServer.start();
		SmartHomeServer.reset();
		HttpBackend.register(USER, "secret");
		HttpBackend.joinCamera(USER);
		NativeCaller.reset();
		number = HttpBackend.number(USER);
	}

	/** Logs in as a user whose company state says camera, opens the smart-home tab: the camera page. */
	private GridCameraFragment openGrid() throws Exception {
		Activity main = host.logIn(USER, "secret");
		assertTrue(main instanceof TableMainActivity);
		host.click(R.id.tabSmartHome);
		return page();
	}

	/** The camera page of the top screen (the main screen's tab or the grid screen). */
	private GridCameraFragment page() {
		for (android.support.v4.app.Fragment f : ((android.support.v4.app.FragmentActivity) host.top()).getSupportFragmentManager().getFragments()) {
			if (f instanceof GridCameraFragment) {
				return (GridCameraFragment) f;
			}
			for (android.support.v4.app.Fragment c : f.isAdded() ? f.getChildFragmentManager().getFragments()
					: Collections.<android.support.v4.app.Fragment>emptyList()) {
				if (c instanceof GridCameraFragment) {
					return (GridCameraFragment) c;
				}
			}
		}
		throw new AssertionError("no camera page on " + host.top());
	}

	/** Lets the 60 s countdown of a restarting camera run out; returns the camera page shown then. */
	private GridCameraFragment afterCountdown() throws Exception {
		for (int i = 0; i < 12 && host.top() instanceof CountdownWindow; i++) {
			host.settle();
		}
		host.settle();
		return page();
	}

	private static GridView grid(View v) {
		if (v instanceof GridView) {
			return (GridView) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				GridView g = grid(((ViewGroup) v).getChildAt(i));
				if (g != null) {
					return g;
				}
			}
		}
		return null;
	}

	private static String status(GridCameraFragment page, int cell) {
		return ((TextView) grid(page.getView()).getChildAt(cell).findViewById(R.id.ipcam_status)).getText().toString();
	}

	/** Taps a list's line by its text; false when no line shows it. */
	private static boolean pick(ListView list, String line) {
		ListAdapter a = list.getAdapter();
		for (int i = 0; i < a.getCount(); i++) {
			if (line.equals(String.valueOf(a.getItem(i)).trim())) {
				return list.performItemClick(null, i, i);
			}
		}
		return false;
	}

	/** Taps a camera of the page and the line of its menu (监控, 回放, 快照, 日志, 设置). */
	private Activity camera(GridCameraFragment page, int cell, String line) throws Exception {
		GridView g = grid(page.getView());
		g.performItemClick(g.getChildAt(cell), cell, cell);
		assertTrue(pick((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list_uuid), line));
		return host.settle();
	}

	/** Taps a line of the camera settings screen. */
	private Activity setting(Activity settings, String line) throws Exception {
		assertTrue(pick((ListView) settings.findViewById(R.id.settinglist), line)
				|| pick((ListView) settings.findViewById(R.id.editcameralist), line));
		return host.settle();
	}

	/** Taps a button of the latest dialog by its text. */
	private Activity confirm(String button) throws Exception {
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(AppHost.clickText(d.getWindow().getDecorView(), button));
		return host.settle();
	}

	@Test
	public void theCameraPageShowsEachCameraWithItsLiveStatusAndSnapshot() throws Exception {
		SmartHomeServer.addCamera(number, DID, "客厅摄像头", "admin", "888888");
		// the camera knows its account from a first start, so the second camera's password is wrong for it
		NativeCaller.StartPPPP(DID2, "admin", "right", 1, "");
		SmartHomeServer.addCamera(number, DID2, "门口", "admin", "wrong");
		GridCameraFragment page = openGrid();
		GridView g = grid(page.getView());
		assertEquals(2, g.getCount());
		assertEquals("在线", status(page, 0));
		assertEquals("密码错误", status(page, 1));
		// the snapshot the camera sent on connecting (320x240), in place of the placeholder
		Drawable shot = ((ImageView) g.getChildAt(0).findViewById(R.id.ipcam_image)).getDrawable();
		assertEquals(320, ((BitmapDrawable) shot).getBitmap().getWidth());
	}

	@Test
	public void addACameraFromTheGrid() throws Exception {
		GridCameraFragment page = openGrid();
		page.getView().findViewById(R.id.more_bt).performClick();
		// the more menu's second button: 添加
		ShadowDialog.getLatestDialog().findViewById(1).performClick();
		Activity add = host.settle();
		assertTrue(add instanceof AddOrModifyCameraActivity);
		((EditText) add.findViewById(R.id.editDID)).setText(DID);
		((EditText) add.findViewById(R.id.editName)).setText("客厅摄像头");
		((EditText) add.findViewById(R.id.editUser)).setText("admin");
		((EditText) add.findViewById(R.id.editPwd)).setText("888888");
		assertTrue(host.click(R.id.btn_add_sure_Camera) instanceof TableMainActivity);
		assertEquals("客厅摄像头", SmartHomeServer.camera(number, DID).getString("cameraName"));
		// the page reloads on the refresh broadcast and connects the new camera
		host.settle();
		assertEquals(1, grid(page.getView()).getCount());
		assertEquals("在线", status(page, 0));
		// 修改摄像机 from its settings: a new name and password are saved, the settings title shows the name
		Activity settings = camera(page, 0, "设置");
		Activity edit = setting(settings, "修改摄像机");
		assertTrue(edit instanceof AddOrModifyCameraActivity);
		((EditText) edit.findViewById(R.id.editName)).setText("客厅");
		((EditText) edit.findViewById(R.id.editPwd)).setText("123456");
		assertEquals(settings, host.click(R.id.btn_sure_modify_camera));
		assertEquals("123456", SmartHomeServer.camera(number, DID).getString("password"));
		assertEquals("客厅 设置", ((TextView) settings.findViewById(R.id.tv_camera_setting)).getText().toString());
	}

	@Test
	public void theLanSearchFillsInTheFoundCamera() throws Exception {
		// a camera on the LAN, once connected by the library
		NativeCaller.StartPPPP(DID, "admin", "888888", 1, "");
		GridCameraFragment page = openGrid();
		page.getView().findViewById(R.id.more_bt).performClick();
		ShadowDialog.getLatestDialog().findViewById(1).performClick();
		Activity add = host.settle();
		host.click(R.id.btn_searchCamera);
		ListView hits = (ListView) add.findViewById(R.id.search_list);
		// every camera the library has met answers; the user taps ours
		int hit = -1;
		for (int i = 0; i < hits.getAdapter().getCount(); i++) {
			if (DID.equals(((SearchListAdapter) hits.getAdapter()).getItemContent(i).get("cameraid"))) {
				hit = i;
			}
		}
		assertTrue(hit >= 0);
		hits.performItemClick(null, hit, hit);
		assertEquals(DID, ((EditText) add.findViewById(R.id.editDID)).getText().toString());
		assertEquals("摄像头", ((EditText) add.findViewById(R.id.editName)).getText().toString());
		assertEquals("admin", ((EditText) add.findViewById(R.id.editUser)).getText().toString());
	}

	@Test
	public void liveVideoWithSnapshotResolutionListeningAndTalk() throws Exception {
		SmartHomeServer.addCamera(number, DID, "客厅摄像头", "admin", "888888");
		GridCameraFragment page = openGrid();
		// 监控: the screen is laid out, its surface starts the live stream
		Activity play = camera(page, 0, "监控");
		assertTrue(play instanceof PlayActivity);
		// the next frame is saved as the snapshot, at the camera's resolution (VGA)
		host.click(R.id.ipcam_take_pic);
		assertEquals("拍照成功", ShadowToast.getTextOfLatestToast());
		// 720P: the camera streams 1280x720 frames, the next snapshot has their size
		host.click(R.id.ptz_resoluti);
		AppHost.clickText(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "1280x720");
		host.settle();
		host.click(R.id.ipcam_take_pic);
		File[] shots = new File(Environment.getExternalStorageDirectory(), "PrivovelIpcam/takepic").listFiles();
		assertEquals(2, shots.length);
		java.util.Arrays.sort(shots);
		byte[] jpeg = java.nio.file.Files.readAllBytes(shots[1].toPath());
		assertEquals(1280, android.graphics.BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length).getWidth());
		// listening: the camera's sound reaches the phone's speaker
		host.listen();
		host.click(R.id.ipcam_audio);
		byte[] sound = new byte[1600];
		for (int i = 0; i < sound.length; i++) {
			sound[i] = (byte) (i * 7);
		}
		NativeCaller.hear(DID, sound);
		Thread.sleep(500);
		assertTrue(indexOf(host.played(), sound) >= 0);
		// talking: what the phone's microphone hears reaches the camera's speaker
		byte[] words = new byte[960];
		for (int i = 0; i < words.length; i++) {
			words[i] = (byte) (i * 3 + 1);
		}
		host.speak(words);
		host.click(R.id.ipcam_talk);
		Thread.sleep(500);
		host.click(R.id.ipcam_talk);
		assertTrue(indexOf(NativeCaller.talked(DID), words) >= 0);
	}

	private static int indexOf(byte[] in, byte[] part) {
		outer: for (int i = 0; i + part.length <= in.length; i++) {
			for (int j = 0; j < part.length; j++) {
				if (in[i + j] != part[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	@Test
	public void theFourCameraViewFromTheMessageCentre() throws Exception {
		SmartHomeServer.addCamera(number, DID, "客厅摄像头", "admin", "888888");
		SmartHomeServer.addCamera(number, DID2, "门口", "admin", "123456");
		HttpBackend.postMessage(USER, "四画面", "openActivity", PlayFourMyActivity2.class.getName());
		openGrid();
		host.click(R.id.tabMessage);
		ListView items = (ListView) host.top().findViewById(R.id.listView);
		items.performItemClick(null, 0, 0);
		Activity four = host.settle();
		assertTrue(four instanceof PlayFourMyActivity2);
		// the first camera is top right, the second bottom right; their video has started
		assertEquals("客厅摄像头", ((TextView) four.findViewById(R.id.shownametopRight)).getText().toString());
		assertEquals("门口", ((TextView) four.findViewById(R.id.shownamebottomRight)).getText().toString());
		assertFalse(four.findViewById(R.id.showpptopRight).isShown());
		assertFalse(four.findViewById(R.id.showppbottomRight).isShown());
		// a tap on the second one opens its live view
		four.findViewById(R.id.bottomRightFrame).performClick();
		assertTrue(host.settle() instanceof PlayActivity);
		assertEquals(DID2, com.velribex.bean.SystemValue.deviceId);
	}

	@Test
	public void replayARecordingOfTheSdCard() throws Exception {
		SmartHomeServer.addCamera(number, DID, "客厅摄像头", "admin", "888888");
		NativeCaller.addRecord(DID, "20261215083000_010.h264");
		NativeCaller.addRecord(DID, "20261216090000_010.h264");
		NativeCaller.addRecord(DID, "20261216100000_010.h264");
		GridCameraFragment page = openGrid();
		Activity list = camera(page, 0, "回放");
		assertTrue(list instanceof PlayBackTFActivity);
		android.widget.ExpandableListView files = (android.widget.ExpandableListView) list.findViewById(R.id.listview);
		// two days, the second with two recordings
		assertEquals(2, files.getExpandableListAdapter().getGroupCount());
		int day = files.getExpandableListAdapter().getChildrenCount(0) == 2 ? 0 : 1;
		assertEquals(2, files.getExpandableListAdapter().getChildrenCount(day));
		assertFalse(list.findViewById(R.id.no_video).isShown());
		// every recording is listed: nothing more to load
		assertFalse(list.findViewById(R.id.load_btn).isShown());
		files.expandGroup(day);
		host.settle();
		int flat = files.getFlatListPosition(android.widget.ExpandableListView.getPackedPositionForChild(day, 1));
		files.performItemClick(files.getChildAt(flat - files.getFirstVisiblePosition()), flat, files.getItemIdAtPosition(flat));
		Activity replay = host.settle();
		assertTrue(replay instanceof PlayBackActivity);
		assertTrue(((TextView) replay.findViewById(R.id.ipcam_playback_title)).getText().toString().startsWith("20261216"));
		assertTrue(((ImageView) replay.findViewById(R.id.ipcam_playback_video)).getDrawable() instanceof BitmapDrawable);
		assertTrue(NativeCaller.playingBack(DID));
		assertTrue(host.click(R.id.ipcam_playback_back) instanceof PlayBackTFActivity);
		assertFalse(NativeCaller.playingBack(DID));
	}

	@Test
	public void loadMoreRecordingsAfterChangingTheLoadCount() throws Exception {
		SmartHomeServer.addCamera(number, DID, "客厅摄像头", "admin", "888888");
		for (int i = 0; i < 200; i++) {
			NativeCaller.addRecord(DID, String.format("20261216%02d%02d00_010.h264", i / 60, i % 60));
		}
		PlayBackTFActivity list = (PlayBackTFActivity) camera(openGrid(), 0, "回放");
		assertEquals(50, list.arrayList.size());
		// 100 files a load from now on: two loads bring all 200
		host.click(R.id.load_more);
		assertTrue(pick((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list_uuid), "100"));
		host.click(R.id.load_btn);
		host.click(R.id.load_btn);
		assertEquals(200, list.arrayList.size());
	}

	@Test
	public void snapshotsByDateAndTheAlarmLog() throws Exception {
		SmartHomeServer.addCamera(number, DID, "客厅摄像头", "admin", "888888");
		GridCameraFragment page = openGrid();
		camera(page, 0, "监控");
		host.click(R.id.ipcam_take_pic);
		Thread.sleep(1100);
		host.click(R.id.ipcam_take_pic);
		host.back();
		Dialog exit = ShadowDialog.getLatestDialog();
		host.back(); // the back key goes to the dialog first and closes it
		assertFalse(exit.isShowing());
		host.back();
		confirm("确定");
		Activity pictures = camera(page, 0, "快照");
		assertTrue(pictures instanceof LocalPictureActivity);
		ListView days = (ListView) pictures.findViewById(R.id.localpic_listview);
		assertEquals(1, days.getAdapter().getCount());
		days.performItemClick(null, 0, 0);
		Activity day = host.settle();
		assertTrue(day instanceof ShowLocalPicGridActivity);
		assertEquals(2, ((GridView) day.findViewById(R.id.ipcam_pic_grid)).getAdapter().getCount());
		host.click(R.id.ipcam_pic_back);
		host.click(R.id.back);

		// the camera raises a motion alarm once motion detection is armed; its alarm input stays off
		NativeCaller.alarmEvent(DID, 1);
		setting(camera(page, 0, "设置"), "报警设置");
		host.click(R.id.alerm_cbx_move_layout);
		host.click(R.id.alerm_ok);
		confirm("确定");
		host.back();
		NativeCaller.alarmEvent(DID, 1);
		NativeCaller.alarmEvent(DID, 2);
		NativeCaller.alarmEvent(DID, 1);
		Activity log = camera(page, 0, "日志");
		assertTrue(log instanceof AlarmLogActivity);
		ListView rows = (ListView) log.findViewById(R.id.listView);
		assertEquals(2, rows.getAdapter().getCount());
		assertEquals("移动侦测报警", ((com.velribex.bean.AlarmLogBean) rows.getAdapter().getItem(0)).getContent());
	}

	@Test
	public void changeTheAlarmSettings() throws Exception {
		SmartHomeServer.addCamera(number, DID, "客厅摄像头", "admin", "888888");
		GridCameraFragment page = openGrid();
		Activity settings = camera(page, 0, "设置");
		Activity alarm = setting(settings, "报警设置");
		assertTrue(alarm instanceof SettingAlarmActivity);
		assertFalse(((android.widget.RadioButton) alarm.findViewById(R.id.alerm_cbx_move_layout)).isChecked());
		host.click(R.id.alerm_cbx_move_layout);
		host.click(R.id.alerm_img_sensitive_drop);
		assertTrue(pick((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list_uuid), "3"));
		host.click(R.id.alerm_SD_recode);
		host.click(R.id.alerm_ok);
		assertEquals(settings, confirm("确定"));
		assertEquals("报警设置成功", ShadowToast.getTextOfLatestToast());
		// read again from the camera
		alarm = setting(settings, "报警设置");
		assertTrue(((android.widget.RadioButton) alarm.findViewById(R.id.alerm_cbx_move_layout)).isChecked());
		assertTrue(((android.widget.RadioButton) alarm.findViewById(R.id.alerm_SD_recode)).isChecked());
		assertFalse(((android.widget.RadioButton) alarm.findViewById(R.id.alerm_cbx_i0_layout)).isChecked());
		assertEquals("3", ((TextView) alarm.findViewById(R.id.alerm_tv_sensitivity)).getText().toString());
	}

	@Test
	public void rebootFactoryResetAndDelete() throws Exception {
		SmartHomeServer.addCamera(number, DID, "客厅摄像头", "admin", "888888");
		SmartHomeServer.addCamera(number, DID2, "门口", "admin", "123456");
		NativeCaller.addRecord(DID2, "20261216090000_010.h264");
		GridCameraFragment page = openGrid();
		setting(camera(page, 0, "设置"), "重启摄像机");
		assertTrue(confirm("确定") instanceof CountdownWindow);
		assertEquals("操作成功，正在重启摄像机", ShadowToast.getTextOfLatestToast());
		// after the countdown the page shows it disconnected until the more menu's 刷新 connects it again
		page = afterCountdown();
		assertEquals("连接断开", status(page, 0));
		page.getView().findViewById(R.id.more_bt).performClick();
		ShadowDialog.getLatestDialog().findViewById(0).performClick();
		host.settle();
		assertEquals("在线", status(page, 0));

		// factory reset: the camera forgets its account, settings and recordings
		setting(camera(page, 1, "设置"), "恢复出厂设置");
		assertTrue(confirm("确定") instanceof CountdownWindow);
		assertEquals(0, NativeCaller.records(DID2));
		page = afterCountdown();

		// delete: the server forgets it, the page shows the one left
		setting(camera(page, 1, "设置"), "删除摄像机");
		confirm("确定");
		assertNull(SmartHomeServer.camera(number, DID2));
		assertEquals(1, grid(page().getView()).getCount());
	}

	@Test
	public void theOtherSettingsScreens() throws Exception {
		SmartHomeServer.addCamera(number, DID, "客厅摄像头", "admin", "888888");
		SmartHomeServer.setMailConfig("smtp.example", 25, "cam@example", "mailpw");
		NativeCaller.addRecord(DID, "20261216090000_010.h264");
		GridCameraFragment page = openGrid();
		Activity settings = camera(page, 0, "设置");

		// Wi-Fi: the camera has none yet
		Activity wifi = setting(settings, "WiFi设置");
		assertEquals("", ((EditText) wifi.findViewById(R.id.ipcam_wifi_ssid)).getText().toString());
		host.click(R.id.ipcam_setting_ok);
		assertEquals("WiFi名称不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) wifi.findViewById(R.id.ipcam_wifi_ssid)).setText("home-net");
		((EditText) wifi.findViewById(R.id.ipcam_wifi_pwd)).setText("wifipass");
		assertEquals(settings, host.click(R.id.ipcam_setting_ok));
		assertEquals("home-net/wifipass", NativeCaller.setting(DID, "wifi"));
		wifi = setting(settings, "WiFi设置");
		assertEquals("home-net", ((EditText) wifi.findViewById(R.id.ipcam_wifi_ssid)).getText().toString());
		host.click(R.id.ipcam_setting_back);

		Activity sd = setting(settings, "SD卡设置");
		assertEquals("录像文件：1 个", ((TextView) sd.findViewById(R.id.ipcam_sdcard_records)).getText().toString());
		host.click(R.id.ipcam_setting_ok);
		confirm("确定");
		assertEquals("录像文件：0 个", ((TextView) sd.findViewById(R.id.ipcam_sdcard_records)).getText().toString());
		host.click(R.id.ipcam_setting_back);

		Activity mail = setting(settings, "邮箱设置");
		((EditText) mail.findViewById(R.id.ipcam_mail_receiver)).setText("me@home");
		host.click(R.id.ipcam_setting_ok);
		assertEquals("请输入正确的邮箱地址", ShadowToast.getTextOfLatestToast());
		((EditText) mail.findViewById(R.id.ipcam_mail_receiver)).setText("me@home.example");
		assertEquals(settings, host.click(R.id.ipcam_setting_ok));
		assertEquals("smtp.example:25/cam@example/me@home.example", NativeCaller.setting(DID, "mail"));
		mail = setting(settings, "邮箱设置");
		assertEquals("me@home.example", ((EditText) mail.findViewById(R.id.ipcam_mail_receiver)).getText().toString());
		host.click(R.id.ipcam_setting_back);

		// the clock: never set, the camera counts from 1970; synchronised, it shows the phone's year
		Activity date = setting(settings, "设备时钟设置");
		assertTrue(((TextView) date.findViewById(R.id.ipcam_date_camera)).getText().toString().startsWith("摄像机时间：1970-01-01"));
		assertEquals(settings, host.click(R.id.ipcam_setting_ok));
		date = setting(settings, "设备时钟设置");
		String year = new java.text.SimpleDateFormat("yyyy").format(new java.util.Date());
		assertTrue(((TextView) date.findViewById(R.id.ipcam_date_camera)).getText().toString().startsWith("摄像机时间：" + year));
		host.click(R.id.ipcam_setting_back);

		Activity firmware = setting(settings, "固件升级");
		assertTrue(((TextView) firmware.findViewById(R.id.ipcam_firmware_version)).getText().toString().contains("固件版本："));
		host.click(R.id.ipcam_setting_back);

		// a new password: set on the camera and on the server, then the camera restarts
		Activity user = setting(settings, "修改密码");
		((EditText) user.findViewById(R.id.ipcam_user_pwd)).setText("newpass");
		((EditText) user.findViewById(R.id.ipcam_user_pwd_again)).setText("newpas");
		host.click(R.id.ipcam_setting_ok);
		assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
		((EditText) user.findViewById(R.id.ipcam_user_pwd_again)).setText("newpass");
		assertTrue(host.click(R.id.ipcam_setting_ok) instanceof CountdownWindow);
		assertEquals("newpass", SmartHomeServer.camera(number, DID).getString("password"));
	}

	@Test
	public void anOfflineCameraIsReconnectedInsteadOfOpened() throws Exception {
		// a camera id the library does not know (invalid) and one with a wrong password
		SmartHomeServer.addCamera(number, "BAD", "坏摄像头", "admin", "888888");
		NativeCaller.StartPPPP(DID2, "admin", "right", 1, "");
		SmartHomeServer.addCamera(number, DID2, "门口", "admin", "wrong");
		GridCameraFragment page = openGrid();
		assertEquals("无效ID", status(page, 0));
		assertEquals("密码错误", status(page, 1));
		Activity main = host.top();
		for (String line : new String[] { "监控", "回放" }) {
			assertEquals(main, camera(page, 1, line));
			assertEquals("门口不在线，正重新连接...", ShadowToast.getTextOfLatestToast());
		}
		// the settings of a camera that is not online offer no camera settings
		Activity settings = camera(page, 1, "设置");
		assertEquals(0, ((ListView) settings.findViewById(R.id.settinglist)).getAdapter().getCount());
		assertEquals(2, ((ListView) settings.findViewById(R.id.editcameralist)).getAdapter().getCount());
	}
}
