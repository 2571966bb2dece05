/*
 * Exercises the home's account administration, logs and pushed notices through the smart-home
 * tab's settings, asserting both on the screens and on what SmartHomeServer records. Before each
 * test, the launcher backend registers a second account as a family member, and both the creator
 * and the family numbers are added to the smart-home server with different home passwords. Most
 * tests enter through openSettings, which logs in, waits until the home's rights have loaded and
 * checks that one login reached the server. They then walk screens with host clicks and the dialog
 * helpers, waiting with settleUntil for each server round trip before asserting. Tests about roles
 * change the family member's role on the server before logging in, so the settings screen is built
 * for that role.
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
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.privovel.app.R;
import com.privovel.start.AppHost;
import com.privovel.start.SmartHomeJobs;
import com.privovel.stub.server.HttpBackend;
import com.privovel.stub.server.SmartHomeServer;
import com.privovel.wsn.smarthome.app.SmartHomeApp;
import com.privovel.wsn.smarthome.tagcloud.TagCloudLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

/**
 * The home's accounts (one account's rights, groups, role rights, profiles) and its logs and pushed notices,
 * each from the launcher through the smart-home tab's settings, against the smart-home stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class SmartHomeUserJobsTest extends SmartHomeJobs {
	/**
	 * The creator's launcher account, passed to the superclass. FAMILY below is the second
	 * account, registered in family() with the password openSettings logs in with.
	 */
	private static final String USER = "13800000021";
	private static final String FAMILY = "13900000022";
	/**
	 * The two accounts' numbers as the backend maps them; these are the keys the smart-home server
	 * and the screens use.
	 */
	private String creator;
	private String family;

	public SmartHomeUserJobsTest() {
		super(USER);
	}

	/**
	 * Runs before each test. FAMILY is registered and joined to the smart home first, then both
	 * numbers are looked up and added to the smart-home server.
	 */
	@Before
	public void family() {
		HttpBackend.register(FAMILY, "secret");
		HttpBackend.joinSmartHome(FAMILY);
		creator = HttpBackend.number(USER);
		family = HttpBackend.number(FAMILY);
		SmartHomeServer.addUser(creator, "123456");
		SmartHomeServer.addUser(family, "654321");
	}

	/**
	 * The decor view is the window's root, so text lookups reach everything the activity shows.
	 */
	private static View screen(Activity a) {
		return a.getWindow().getDecorView();
	}

	/** The text of a log row as the list shows it. */
	private static String row(ListView rows, int i) {
		// i indexes laid-out child views, not adapter positions, so this only reads rows currently
		// on screen.
		return ((TextView) rows.getChildAt(i).findViewById(R.id.info_log)).getText().toString();
	}

	/**
	 * Depth-first search for the first DatePicker under v, returning null if none is found. The
	 * loop condition checks instanceof before each step, so a view that is not a ViewGroup ends
	 * the loop at once.
	 */
	private static DatePicker datePicker(View v) {
		if (v instanceof DatePicker) {
			return (DatePicker) v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			DatePicker found = datePicker(((ViewGroup) v).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** The latest toast's text, the app's own (with its view) or a plain one. */
	private static String toast() {
		// Chooses how to read the text by whether the latest toast has its own view. Without one,
		// the shadow's text getter is used; with one, AppHost.toastText reads it. There must be a
		// latest toast, which is why several waits check getLatestToast before calling this.
		return ShadowToast.getLatestToast().getView() == null ? ShadowToast.getTextOfLatestToast() : AppHost.toastText();
	}

	private static View dialog() {
		// The latest dialog's window root, for searching and tapping text inside that dialog.
		return ShadowDialog.getLatestDialog().getWindow().getDecorView();
	}

	/** Types into the open one-line dialog (ModifyItemNoteDialog) and confirms it. */
	private Activity typeAndConfirm(String text) throws Exception {
		// Like name() in the rooms test, this must follow the click that opens the dialog. It
		// returns whatever activity is on top after settling.
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.remark)).setText(text);
		d.findViewById(R.id.button_yes).performClick();
		return host.settle();
	}

	/** Logs in to the app as the given user of the home and opens the smart-home tab's settings. */
	private Activity openSettings(String user) throws Exception {
		host.logIn(user, "secret");
		host.click(R.id.tabSmartHome);
		// The wait ends once the app helper holds the rights bean, which only happens after the
		// home login answer has been processed.
		host.settleUntil(() -> SmartHomeApp.getIntanceHelper().getUserPurviewBean() != null); // the home's login answer
		// The server must have recorded exactly one login, by this user's number.
		assertEquals(Collections.singletonList(HttpBackend.number(user)), SmartHomeServer.logins());
		// The activity returned by the settings click is the main screen that other tests search
		// for entries and tabs.
		return host.click(R.id.radio_set);
	}

	@Test
	public void listAddAndAdministerTheHomesAccounts() throws Exception {
		openSettings(USER);
		Activity accounts = host.click(R.id.set_account);
		assertTrue(accounts instanceof AccountManageActivity);
		// The account list loads asynchronously, so the test waits for the family number before
		// asserting on the rows.
		host.settleUntil(() -> AppHost.shown(screen(host.top()), family) != null);
		assertNotNull(AppHost.shown(screen(accounts), "家人"));
		assertNotNull(AppHost.shown(screen(accounts), creator));
		assertNotNull(AppHost.shown(screen(accounts), family));

		// Add an account: first with nothing typed, which the screen refuses, then a number.
		host.click(R.id.bt_account_more);
		assertTrue(AppHost.clickText(dialog(), "添加账号"));
		// An empty number is refused with a toast, and the server gets no member for the number
		// tried next.
		typeAndConfirm("");
		assertEquals("账号不能为空", ShadowToast.getTextOfLatestToast());
		assertNull(SmartHomeServer.member("13700000023"));
		host.click(R.id.bt_account_more);
		assertTrue(AppHost.clickText(dialog(), "添加账号"));
		typeAndConfirm("13700000023");
		// A successfully added account opens its authorisation screen at once, titled with its
		// number.
		Activity info = host.settleUntil(() -> host.top() instanceof AccountInfoActivity);
		assertTrue(info instanceof AccountInfoActivity);
		assertEquals("用户【13700000023】授权", ((TextView) info.findViewById(R.id.title_set)).getText().toString());
		// A new account starts enabled on the server.
		assertTrue(SmartHomeServer.member("13700000023").getBooleanValue("enable"));

		// Disable it, remark it and make it an admin.
		host.click(R.id.enable);
		// Tapping enable switches the flag off on the server; the test waits for that round trip.
		host.settleUntil(() -> !SmartHomeServer.member("13700000023").getBooleanValue("enable"));
		assertFalse(SmartHomeServer.member("13700000023").getBooleanValue("enable"));
		host.click(R.id.bt_remark);
		typeAndConfirm("小王");
		host.settleUntil(() -> "小王".equals(SmartHomeServer.member("13700000023").getString("remark")));
		assertEquals("小王", SmartHomeServer.member("13700000023").getString("remark"));
		host.click(R.id.bt_change_org_role);
		// Picking "管理员" and confirming stores role id 2, the same id setRole(family, 2) uses in
		// later tests.
		AppHost.tapItem(dialog(), "管理员");
		ShadowDialog.getLatestDialog().findViewById(R.id.button_sure).performClick();
		host.settleUntil(() -> "当前角色：管理员".equals(((TextView) info.findViewById(R.id.account_current_org_role)).getText().toString()));
		assertEquals(2, SmartHomeServer.member("13700000023").getIntValue("roleId"));
		assertEquals("当前角色：管理员", ((TextView) info.findViewById(R.id.account_current_org_role)).getText().toString());

		// Back on the list, which reloads: the account as the home keeps it now.
		accounts = host.click(R.id.title_back);
		assertTrue(accounts instanceof AccountManageActivity);
		// The reloaded list reflects the server: the remark, "未授权" for the disabled account, and
		// the admin role.
		host.settleUntil(() -> AppHost.shown(screen(host.top()), "备注：小王") != null);
		assertNotNull(AppHost.shown(screen(accounts), "13700000023"));
		assertNotNull(AppHost.shown(screen(accounts), "备注：小王"));
		assertNotNull(AppHost.shown(screen(accounts), "未授权"));
		assertNotNull(AppHost.shown(screen(accounts), "管理员"));
	}

	@Test
	public void seeTheLogsOfWhatWasDone() throws Exception {
		Activity main = openSettings(USER);
		// Runs the "回家" scene from the model tab and waits until the helper reports it as this
		// home's current scene.
		host.click(R.id.radio_model);
		AppHost.tapItem(screen(main), "回家");
		host.settleUntil(() -> "回家".equals(SmartHomeApp.getIntanceHelper().getCurrentSceneName(SmartHomeServer.HOME_ID)));
		host.click(R.id.radio_space);
		Thread.sleep(250); // the grid refuses a tap within 200 ms of the last group expand
		AppHost.tapItem(screen(main), "客厅灯");
		// The server's state for device 11 after the tap; the operation log below records this tap
		// as switching the light off.
		host.settleUntil(() -> "00".equals(SmartHomeServer.deviceState(11)));
		assertEquals("00", SmartHomeServer.deviceState(11));
		// A battery alarm for device 21 at 10 percent. It must raise a system notification whose
		// text names the curtain.
		SmartHomeServer.pushBatteryAlarm(21, 10);
		host.settleUntil(() -> !shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().isEmpty());
		String alarm = "【卧室窗帘】电量低（10%），请及时更换电池";
		Notification notice = shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
		assertEquals(alarm, shadowOf(notice).getContentText().toString());
		host.click(R.id.radio_set);

		// The operation log, newest first: the switch, the scene and the login.
		host.click(R.id.set_log);
		AppHost.tapItem(dialog(), "操作日志记录");
		Activity log = host.settleUntil(() -> AppHost.shown(screen(host.top()), "【" + creator + "】关闭了【客厅灯】") != null);
		assertTrue(log instanceof LogInfoActivity);
		ListView rows = (ListView) log.findViewById(R.id.listView_set);
		// Three operation rows, newest first: the switch, then the scene, then the login as the
		// oldest.
		assertEquals(3, rows.getAdapter().getCount());
		assertEquals("【" + creator + "】关闭了【客厅灯】", row(rows, 0));
		assertEquals("【" + creator + "】执行了情景【回家】", row(rows, 1));
		assertEquals("【" + creator + "】登录了家居", row(rows, 2));
		host.click(R.id.title_back);

		// The alarm log holds the battery alarm alone.
		host.click(R.id.set_log);
		// The trailing space is part of the item text being tapped.
		AppHost.tapItem(dialog(), "报警日志记录 ");
		log = host.settleUntil(() -> AppHost.shown(screen(host.top()), alarm) != null);
		rows = (ListView) log.findViewById(R.id.listView_set);
		// The alarm log holds only the pushed battery alarm and none of the operations.
		assertEquals(1, rows.getAdapter().getCount());
		assertNotNull(AppHost.shown(rows, alarm));
		host.click(R.id.title_back);

		// The notice opens the global log: this home's and the related homes' entries, alarms included.
		notice.contentIntent.send();
		// The view pager's first page is this home's log. The wait needs both the right activity
		// on top and the alarm shown on that page.
		Activity all = host.settleUntil(() -> host.top() instanceof LogInfoMainActivity
				&& AppHost.shown(((ViewGroup) host.top().findViewById(R.id.log_main_viewpager)).getChildAt(0), alarm) != null);
		assertTrue(all instanceof LogInfoMainActivity);
		ListView current = (ListView) ((ViewGroup) all.findViewById(R.id.log_main_viewpager)).getChildAt(0)
				.findViewById(R.id.listView_set);
		// Four entries: the three operations plus the alarm.
		assertEquals(4, current.getAdapter().getCount());
		assertNotNull(AppHost.shown(current, alarm));
		// The related-homes radio fills the pager's second page, which also shows four entries,
		// the scene among them.
		host.click(R.id.radio_relation_home);
		host.settleUntil(() -> AppHost.shown(((ViewGroup) all.findViewById(R.id.log_main_viewpager)).getChildAt(1), alarm) != null);
		ListView related = (ListView) ((ViewGroup) all.findViewById(R.id.log_main_viewpager)).getChildAt(1)
				.findViewById(R.id.listView_set);
		assertEquals(4, related.getAdapter().getCount());
		assertNotNull(AppHost.shown(related, "【" + creator + "】执行了情景【回家】"));
	}

	@Test
	public void pushedNoticesReachTheUser() throws Exception {
		Activity main = openSettings(USER);
		// The devices tab is open while the pushes below arrive.
		host.click(R.id.radio_devices);

		// A system notice arrives as a dialog carrying its text; "知道了" dismisses it.
		SmartHomeServer.pushSysNotice("serverUpdate", "服务器今晚升级");
		host.settleUntil(() -> ShadowDialog.getLatestDialog() != null && AppHost.shown(dialog(), "服务器今晚升级") != null);
		assertNotNull(AppHost.shown(dialog(), "服务器今晚升级"));
		AppHost.clickText(dialog(), "知道了");

		// A device's online result is not shown; a gateway's is.
		SmartHomeServer.pushOpResult(901, "卧室窗帘上线");
		host.settle();
		assertNull(ShadowToast.getLatestToast());
		SmartHomeServer.pushOpResult(910, "网关下线");
		host.settleUntil(() -> ShadowToast.getLatestToast() != null && "网关下线".equals(toast()));
		// Read through AppHost because this is the app's own toast with its view.
		assertEquals("网关下线", AppHost.toastText());

		// A device reset on its hardware: deleting it from the dialog.
		SmartHomeServer.pushDeviceReset(21);
		// The reset push opens a dialog naming the device and asking whether to delete it;
		// choosing "删除" removes it on the server.
		host.settleUntil(() -> AppHost.shown(dialog(), "设备【卧室窗帘】已在硬件上复位，是否删除该设备？") != null);
		assertNotNull(AppHost.shown(dialog(), "设备【卧室窗帘】已在硬件上复位，是否删除该设备？"));
		AppHost.clickText(dialog(), "删除");
		// Waits until the helper's device list is down to two, then checks that the server no
		// longer has device 21 and that the main screen no longer shows it.
		host.settleUntil(() -> SmartHomeApp.getIntanceHelper().getDevices().size() == 2);
		assertFalse(SmartHomeServer.hasDevice(21));
		assertEquals(2, SmartHomeApp.getIntanceHelper().getDevices().size());
		assertNull(AppHost.shown(screen(main), "卧室窗帘"));
	}

	@Test
	public void groupsRoleRightsAndProfiles() throws Exception {
		openSettings(USER);

		// The admin role loses two operations.
		host.click(R.id.set_admin_purview);
		// The rights screen loads the admin role's current rights; the checked delete-user box
		// shows that loading has finished.
		Activity rights = host.click(R.id.bt_admin_purview_set);
		assertTrue(rights instanceof PurviewSettingActivity);
		host.settleUntil(() -> ((CheckBox) rights.findViewById(R.id.cb_delete_user)).isChecked());
		assertTrue(((CheckBox) rights.findViewById(R.id.cb_delete_user)).isChecked());
		((CheckBox) rights.findViewById(R.id.cb_delete_user)).setChecked(false);
		((CheckBox) rights.findViewById(R.id.cb_add_scene)).setChecked(false);
		host.click(R.id.bt_save_admin_purview);
		// The role's rights are stored as a comma list. After the two boxes are unchecked, ids 7
		// and 21 are missing from the run 1 to 24.
		host.settleUntil(() -> "1,2,3,4,5,6,8,9,10,11,12,13,14,15,16,17,18,19,20,22,23,24".equals(SmartHomeServer.rolePurview(2)));
		assertEquals("1,2,3,4,5,6,8,9,10,11,12,13,14,15,16,17,18,19,20,22,23,24", SmartHomeServer.rolePurview(2));
		// Two backs: first the rights screen closes, then the admin rights entry screen.
		host.click(R.id.title_back);
		host.click(R.id.title_back);

		// A new group, once with a name the home has, then renamed.
		host.click(R.id.set_account);
		host.click(R.id.bt_account_more);
		assertTrue(AppHost.clickText(dialog(), "分组管理"));
		Activity groups = host.settle();
		assertTrue(groups instanceof HomeOrgUnitListActivity);
		host.click(R.id.bt_add_org_unit);
		// "家人" is already a group in the home, so adding it is refused with a toast and no group
		// is created.
		typeAndConfirm("家人");
		host.settleUntil(() -> ShadowToast.getLatestToast() != null && "分组【家人】已存在".equals(toast()));
		assertEquals("分组【家人】已存在", toast());
		host.click(R.id.bt_add_org_unit);
		typeAndConfirm("访客");
		ListView units = (ListView) groups.findViewById(R.id.list);
		host.settleUntil(() -> AppHost.shown(units, "访客") != null);
		assertNotNull(AppHost.shown(units, "访客"));
		// Row 0 holds "家人" and row 1 is the group just added, which is renamed here.
		units.getChildAt(1).findViewById(R.id.bt_org_unit_rename).performClick();
		typeAndConfirm("客人");
		host.settleUntil(() -> AppHost.shown(units, "客人") != null);
		// The server's groups in order: the existing one, then the renamed new one.
		assertEquals(new ArrayList<String>(Arrays.asList("家人", "客人")), new ArrayList<String>(SmartHomeServer.orgUnits().values()));
		assertNotNull(AppHost.shown(units, "客人"));

		// The family member moves to it.
		Activity accounts = host.click(R.id.title_back);
		host.settleUntil(() -> AppHost.shown(screen(accounts), "客人") != null);
		assertNotNull(AppHost.shown(screen(accounts), "客人"));
		// Tapping the family member opens its account info screen on top.
		AppHost.tapItem(screen(accounts), family);
		Activity info = host.settle();
		host.click(R.id.bt_transfer_org_unit);
		AppHost.tapItem(dialog(), "客人");
		ShadowDialog.getLatestDialog().findViewById(R.id.button_sure).performClick();
		host.settleUntil(() -> "所在分组：客人".equals(((TextView) info.findViewById(R.id.account_current_org_unit)).getText().toString()));
		// The renamed group has id 2 on the server; the original group is id 1, as the last group
		// test shows.
		assertEquals(2, SmartHomeServer.member(family).getIntValue("orgunitId"));
		assertEquals("所在分组：客人", ((TextView) info.findViewById(R.id.account_current_org_unit)).getText().toString());
		// Two backs return through the account list to the settings screen.
		host.click(R.id.title_back);
		host.click(R.id.title_back);

		// The user's own profile: shown, changed with a real name and an e-mail address.
		Activity center = host.click(R.id.set_center);
		assertTrue(center instanceof UsercenterActivity);
		assertEquals("个人资料", ((TextView) center.findViewById(R.id.title_set)).getText().toString());
		Activity modify = host.click(R.id.tv_info_modify);
		((EditText) modify.findViewById(R.id.edit_realname)).setText("张三");
		((EditText) modify.findViewById(R.id.edit_email)).setText("zhang@example.com");
		((EditText) modify.findViewById(R.id.edit_address)).setText("一号楼");
		host.click(R.id.bt_save_info);
		AppHost.clickText(dialog(), "确认"); // no phone number: submit anyway
		// Saving returns to the user centre, and the wait requires it to show the new real name.
		center = host.settleUntil(() -> host.top() instanceof UsercenterActivity && "张三".equals(((TextView) host.top().findViewById(R.id.tv_real_name)).getText().toString()));
		assertTrue(center instanceof UsercenterActivity);
		// The server profile holds the new name and e-mail. The address appears later on the
		// contacts screen.
		assertEquals("张三", SmartHomeServer.profile(creator).getString("realname"));
		assertEquals("zhang@example.com", SmartHomeServer.profile(creator).getString("email"));
		assertEquals("张三", ((TextView) center.findViewById(R.id.tv_real_name)).getText().toString());
		host.click(R.id.title_back);

		// The home's contacts by group, with the names and addresses the profiles give; one opens its profile.
		Activity contacts = host.click(R.id.set_home_contacts);
		assertTrue(contacts instanceof HomeContactsActivity);
		// Contacts load asynchronously; the address line is what the test waits for.
		host.settleUntil(() -> AppHost.shown(screen(contacts), "地址：一号楼") != null);
		// The creator is listed as real name with the number in parentheses, and the family
		// member's group "客人" from the earlier move is shown.
		assertNotNull(AppHost.shown(screen(contacts), "张三(" + creator + ")"));
		assertNotNull(AppHost.shown(screen(contacts), "地址：一号楼"));
		assertNotNull(AppHost.shown(screen(contacts), "客人"));
		AppHost.tapItem(screen(contacts), family);
		// Tapping a contact opens that user's profile, titled with the user's number.
		Activity other = host.settleUntil(() -> AppHost.shown(screen(host.top()), "用户【" + family + "】资料") != null);
		assertEquals("用户【" + family + "】资料", ((TextView) other.findViewById(R.id.title_set)).getText().toString());
	}

	@Test
	public void onlyTheCreatorAndAdminsWithRightsSeeTheAdminEntries() throws Exception {
		// A plain user sees none of them, and an account list it might open would be refused.
		Activity main = openSettings(FAMILY);
		// For a plain member, all five admin entries are hidden while the log entry stays visible.
		for (int id : new int[] {R.id.set_account, R.id.set_admin_purview, R.id.set_space, R.id.set_scene, R.id.set_device}) {
			assertEquals(View.GONE, main.findViewById(id).getVisibility());
		}
		assertEquals(View.VISIBLE, main.findViewById(R.id.set_log).getVisibility());
	}

	@Test
	public void anAdminWithAccountRightsSeesTheAccountsButNotTheRoleRights() throws Exception {
		// The role must be set on the server before logging in, because the settings screen is
		// built from the rights the login returns. With role 2, the account and scene entries show
		// but the role rights entry does not.
		SmartHomeServer.setRole(family, 2);
		Activity main = openSettings(FAMILY);
		assertEquals(View.VISIBLE, main.findViewById(R.id.set_account).getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.set_scene).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.set_admin_purview).getVisibility());
	}

	@Test
	public void anAdminGivesAnAccountOneOfTheCameras() throws Exception {
		// A third account that exists only on the smart-home server, for the admin to grant a
		// camera to.
		String guest = "13800000033";
		SmartHomeServer.addUser(guest, "333333");
		SmartHomeServer.setRole(family, 2);
		// Both cameras belong to the creator; the admin family member grants one of them to the
		// guest.
		SmartHomeServer.addCamera(creator, "VSTC100001", "门口", "admin", "888888");
		SmartHomeServer.addCamera(creator, "VSTC100002", "车库", "admin", "888888");
		openSettings(FAMILY);
		Activity accounts = host.click(R.id.set_account);
		host.settleUntil(() -> AppHost.shown(screen(host.top()), guest) != null);
		AppHost.tapItem(screen(accounts), guest);
		assertTrue(host.settle() instanceof AccountInfoActivity);
		Activity cameras = host.click(R.id.camera_authorize_status);
		assertTrue(cameras instanceof UserCameraAuthorizeSetActivity);
		host.settleUntil(() -> AppHost.shown(screen(cameras), "车库") != null);
		AppHost.tapItem(screen(cameras), "车库");
		host.click(R.id.bt_save_set);
		assertTrue(host.settleUntil(() -> host.top() instanceof AccountInfoActivity) instanceof AccountInfoActivity);
		// The server keeps the granted cameras as a JSON array of their ids.
		assertEquals("[\"VSTC100002\"]", SmartHomeServer.member(guest).getString("cameraIds"));
	}

	@Test
	public void anAccountsCamerasDeadlineHoursAndBluetoothRights() throws Exception {
		// Two locks, ids 31 and 32, which the Bluetooth rights screen lists by name.
		SmartHomeServer.addLock(31, "大门锁", 1);
		SmartHomeServer.addLock(32, "后门锁", 2);
		SmartHomeServer.addCamera(creator, "VSTC100001", "门口", "admin", "888888");
		SmartHomeServer.addCamera(creator, "VSTC100002", "车库", "admin", "888888");
		openSettings(USER);
		Activity accounts = host.click(R.id.set_account);
		host.settleUntil(() -> AppHost.shown(screen(host.top()), family) != null);
		AppHost.tapItem(screen(accounts), family);
		Activity info = host.settle();
		assertTrue(info instanceof AccountInfoActivity);

		// Cameras: the switch right, and one of the creator's two cameras.
		Activity cameras = host.click(R.id.camera_authorize_status);
		assertTrue(cameras instanceof UserCameraAuthorizeSetActivity);
		// Toggling the switch right is saved at once. The wait needs both the server flag and the
		// camera list to be shown.
		host.click(R.id.user_camera_authorize_set);
		host.settleUntil(() -> SmartHomeServer.member(family).getBooleanValue("cameraSwitch") && AppHost.shown(screen(cameras), "车库") != null);
		assertTrue(SmartHomeServer.member(family).getBooleanValue("cameraSwitch"));
		AppHost.tapItem(screen(cameras), "车库");
		host.click(R.id.bt_save_set);
		assertTrue(host.settleUntil(() -> host.top() instanceof AccountInfoActivity) instanceof AccountInfoActivity);
		assertEquals("[\"VSTC100002\"]", SmartHomeServer.member(family).getString("cameraIds"));

		// The check-in deadline: once without an end date, which the screen refuses, then the last day of next year.
		Activity deadline = host.click(R.id.user_deadline);
		assertTrue(deadline instanceof UserCheckInDeadlineSetActivity);
		((CheckBox) deadline.findViewById(R.id.open_or_close_time_set)).setChecked(true);
		host.click(R.id.bt_save_set);
		assertEquals("授权终止时间不能为空", toast());
		host.click(R.id.tv_end_time_set);
		// Next year's last day is always in the future, whenever the test runs.
		int year = Calendar.getInstance().get(Calendar.YEAR) + 1;
		Dialog picker = ShadowDialog.getLatestDialog();
		// Sets the date on the picker inside the dialog, then confirms it with the dialog's
		// positive button.
		datePicker(picker.getWindow().getDecorView()).updateDate(year, Calendar.DECEMBER, 31);
		((AlertDialog) picker).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		host.settle();
		host.click(R.id.bt_save_set);
		// The deadline line shown on the info screen ends with the date as year-12-31 followed by
		// a full-width closing parenthesis.
		info = host.settleUntil(() -> host.top() instanceof AccountInfoActivity && ((TextView) host.top().findViewById(R.id.user_deadline)).getText().toString().endsWith(year + "-12-31）"));
		assertTrue(info instanceof AccountInfoActivity);
		JSONObject member = SmartHomeServer.member(family);
		assertTrue(member.getBooleanValue("dateEnable"));
		Calendar end = Calendar.getInstance();
		// endDate is stored as epoch milliseconds and checked here through the local calendar's
		// fields.
		end.setTimeInMillis(member.getLongValue("endDate"));
		assertEquals(year, end.get(Calendar.YEAR));
		assertEquals(Calendar.DECEMBER, end.get(Calendar.MONTH));
		assertEquals(31, end.get(Calendar.DAY_OF_MONTH));
		assertTrue(((TextView) info.findViewById(R.id.user_deadline)).getText().toString().endsWith(year + "-12-31）"));

		// Operating hours: one period, the whole day as the screen proposes it.
		Activity hours = host.click(R.id.user_device_op_time_tv);
		assertTrue(hours instanceof UserDeviceOpTimesSetActivity);
		// Adds one period with the screen's proposed whole-day values and saves it unchanged.
		host.click(R.id.add_user_op_time_bt);
		host.click(R.id.bt_save_set);
		// deviceOpTimes is a JSON array string. The null check comes first so parseArray is never
		// handed a missing value.
		host.settleUntil(() -> SmartHomeServer.member(family).getString("deviceOpTimes") != null && JSON.parseArray(SmartHomeServer.member(family).getString("deviceOpTimes")).size() == 1);
		assertEquals(1, JSON.parseArray(SmartHomeServer.member(family).getString("deviceOpTimes")).size());
		host.click(R.id.title_back);

		// Bluetooth rights: the back door's lock of the two.
		Activity locks = host.click(R.id.user_blue_device_authorize);
		assertTrue(locks instanceof BlueDeviceAuthorizeSetActivity);
		host.settleUntil(() -> AppHost.shown(screen(locks), "后门锁") != null);
		assertNotNull(AppHost.shown(screen(locks), "大门锁"));
		View tag = AppHost.shown(screen(locks), "后门锁");
		// Climbs from the label to the view directly inside the TagCloudLayout, which is the one
		// that takes the tap.
		while (!(tag.getParent() instanceof TagCloudLayout)) {
			tag = (View) tag.getParent();
		}
		tag.performClick();
		host.click(R.id.bt_save_set);
		assertTrue(host.settleUntil(() -> host.top() instanceof AccountInfoActivity) instanceof AccountInfoActivity);
		// Only lock 32, the back door's, is granted.
		assertEquals("[32]", SmartHomeServer.member(family).getString("blueDevices"));
	}

	/** The device tag (its radio button) that shows the name, tapped as the user taps it. */
	private static CompoundButton tapTag(View root, String name) {
		// Uses the same climb as above. After the click, the label view is looked up again and
		// returned as a CompoundButton, so the caller reads its new checked state.
		View tag = AppHost.shown(root, name);
		while (!(tag.getParent() instanceof TagCloudLayout)) {
			tag = (View) tag.getParent();
		}
		tag.performClick();
		return (CompoundButton) AppHost.shown(root, name);
	}

	@Test
	public void resetAnAccountsDeviceRightsDeleteItAndDeleteAGroup() throws Exception {
		// The family member starts with device 21 as its only device right.
		SmartHomeServer.setMemberDevices(family, 21);
		openSettings(USER);
		Activity accounts = host.click(R.id.set_account);
		host.settleUntil(() -> AppHost.shown(screen(host.top()), family) != null);
		AppHost.tapItem(screen(accounts), family);
		// Waits until the rights have loaded, which shows as the curtain's button being checked.
		Activity info = host.settleUntil(() -> AppHost.shown(screen(host.top()), "卧室窗帘") instanceof CompoundButton && ((CompoundButton) AppHost.shown(screen(host.top()), "卧室窗帘")).isChecked());
		assertFalse(((CompoundButton) AppHost.shown(screen(info), "客厅灯")).isChecked());
		assertTrue(((CompoundButton) AppHost.shown(screen(info), "卧室窗帘")).isChecked());

		// The device rights: the living room's devices, all by its button, and no longer the bedroom curtain.
		((View) AppHost.shown(screen(info), "客厅").getParent()).findViewById(R.id.selectAll).performClick();
		assertTrue(((CompoundButton) AppHost.shown(screen(info), "电视插座")).isChecked());
		// tapTag unchecks the curtain, so the saved rights become 11 and 12.
		assertFalse(tapTag(screen(info), "卧室窗帘").isChecked());
		host.click(R.id.bt_save_device_authorize);
		// The wait uses containsAll and the list is then sorted, so the assertion does not depend
		// on the order the server keeps.
		host.settleUntil(() -> JSON.parseArray(SmartHomeServer.member(family).getString("devices"), Integer.class).containsAll(Arrays.asList(11, 12)));
		List<Integer> kept = JSON.parseArray(SmartHomeServer.member(family).getString("devices"), Integer.class);
		Collections.sort(kept);
		assertEquals(Arrays.asList(11, 12), kept);

		// Opened again from the reloaded list, the account shows the rights the home keeps.
		accounts = host.click(R.id.title_back);
		// Reopened from the reloaded list, the account shows the rights the server now holds.
		AppHost.tapItem(screen(accounts), family);
		info = host.settleUntil(() -> AppHost.shown(screen(host.top()), "客厅灯") instanceof CompoundButton && ((CompoundButton) AppHost.shown(screen(host.top()), "客厅灯")).isChecked());
		assertTrue(((CompoundButton) AppHost.shown(screen(info), "客厅灯")).isChecked());
		assertFalse(((CompoundButton) AppHost.shown(screen(info), "卧室窗帘")).isChecked());

		// Deleted: the screen closes and the list no longer holds it.
		host.click(R.id.delete);
		assertTrue(AppHost.clickText(dialog(), "确定"));
		// Deleting closes the info screen. The wait needs the list on top without the family
		// number but still with the creator.
		accounts = host.settleUntil(() -> host.top() instanceof AccountManageActivity && AppHost.shown(screen(host.top()), family) == null && AppHost.shown(screen(host.top()), creator) != null);
		assertTrue(accounts instanceof AccountManageActivity);
		assertEquals("删除成功", toast());
		assertNull(SmartHomeServer.member(family));
		assertNull(AppHost.shown(screen(accounts), family));
		assertNotNull(AppHost.shown(screen(accounts), creator));

		// Groups: one that still holds an account is refused; a new empty one goes.
		host.click(R.id.bt_account_more);
		assertTrue(AppHost.clickText(dialog(), "分组管理"));
		Activity groups = host.settleUntil(() -> host.top() instanceof HomeOrgUnitListActivity && AppHost.shown(screen(host.top()), "家人") != null);
		ListView units = (ListView) groups.findViewById(R.id.list);
		// Deleting a group that still has an account is refused with a toast naming the group.
		units.getChildAt(0).findViewById(R.id.bt_bt_org_unit_delete).performClick();
		assertTrue(AppHost.clickText(dialog(), "确定"));
		host.settleUntil(() -> ShadowToast.getLatestToast() != null && "分组【家人】下有用户，无法删除".equals(toast()));
		assertEquals("分组【家人】下有用户，无法删除", toast());
		host.click(R.id.bt_add_org_unit);
		typeAndConfirm("访客");
		host.settleUntil(() -> AppHost.shown(units, "访客") != null);
		// After the add, the server holds two groups, with the new empty one in row 1.
		assertEquals(2, SmartHomeServer.orgUnits().size());
		units.getChildAt(1).findViewById(R.id.bt_bt_org_unit_delete).performClick();
		assertTrue(AppHost.clickText(dialog(), "确定"));
		host.settleUntil(() -> units.getAdapter().getCount() == 1);
		// Only group 1, "家人", is left on the server.
		assertEquals(Collections.singletonMap(1, "家人"), SmartHomeServer.orgUnits());
		assertEquals(1, units.getAdapter().getCount());
		assertNull(AppHost.shown(units, "访客"));
		assertNotNull(AppHost.shown(units, "家人"));
	}

	@Test
	public void aLogSearchForAUserWhoDidNothingFindsNothing() throws Exception {
		openSettings(USER);
		host.click(R.id.set_log);
		AppHost.tapItem(dialog(), "操作日志记录");
		// Only the creator's login entry is in the log at this point.
		Activity log = host.settleUntil(() -> AppHost.shown(screen(host.top()), "【" + creator + "】登录了家居") != null);
		ListView rows = (ListView) log.findViewById(R.id.listView_set);
		assertEquals(1, rows.getAdapter().getCount());

		// The title's right button opens the log search screen.
		Activity search = host.click(R.id.title_right);
		assertTrue(search instanceof LogSearchActivity);
		host.click(R.id.bt_user_select);
		// Picks the family member, who has done nothing, as the user to search for.
		AppHost.tapItem(dialog(), family);
		host.settle();
		assertEquals(family, ((TextView) search.findViewById(R.id.bt_user_select)).getText().toString());
		// The search returns to a log screen. The wait below reads the rows list taken earlier, so
		// that list shows the search result.
		assertTrue(host.click(R.id.bt_log_search) instanceof LogInfoActivity);
		host.settleUntil(() -> rows.getAdapter().getCount() == 0);
		assertEquals(0, rows.getAdapter().getCount());
		// With no matching rows, the empty view is visible and shows its empty message.
		assertEquals("暂无操作记录哦！", ((TextView) log.findViewById(R.id.empty_view)).getText().toString());
		assertEquals(View.VISIBLE, log.findViewById(R.id.empty_view).getVisibility());
	}
}
