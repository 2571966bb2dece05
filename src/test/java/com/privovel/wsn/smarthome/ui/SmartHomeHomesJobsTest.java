/*
 * Drives the app through the smart-home tab in Robolectric to register a home, manage the homes
 * and one home's camera, and leave a home, checking both the screens and what SmartHomeServer has
 * recorded. Each test inherits host, openSmartHomeTab and rowButton from SmartHomeJobs, which is
 * built with the USER account. Before each test, number() maps that account through
 * HttpBackend.number, and every server lookup uses the mapped number rather than USER. After each
 * click the tests call host.settle or settleUntil so queued work and server replies finish before
 * anything is asserted; settleUntil's result is used as the activity now on top.
 */
package com.privovel.wsn.smarthome.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.privovel.app.R;
import com.privovel.app.activity.TableMainActivity;
import com.privovel.app.fragment.SmartHomeFragment;
import com.privovel.app.fragment.SmartHomeManageFragment;
import com.privovel.app.fragment.SmartHomeUnregisteredFragment;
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

import java.util.Arrays;
import java.util.Collections;

/** Homes from the launcher: register a home, manage the homes and their camera, leave a home. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class SmartHomeHomesJobsTest extends SmartHomeJobs {
	/**
	 * App account handed to the superclass; the server knows this user only by the number derived
	 * from it in number().
	 */
	private static final String USER = "13800000019";
	private String number;

	public SmartHomeHomesJobsTest() {
		super(USER);
	}

	@Before
	public void number() {
		// Recomputed before every test, so each test sees the mapping HttpBackend gives at that
		// moment.
		number = HttpBackend.number(USER);
	}

	/**
	 * Scans the activity's support fragments for the first SmartHomeManageFragment. The cast
	 * throws if main is not a TableMainActivity, and get() throws NoSuchElementException when no
	 * such fragment is attached.
	 */
	private static SmartHomeManageFragment tab(Activity main) {
		return (SmartHomeManageFragment) ((TableMainActivity) main).getSupportFragmentManager().getFragments().stream()
				.filter(f -> f instanceof SmartHomeManageFragment).findFirst().get();
	}

	/**
	 * Sets the text directly with setText, with no key events, so the app's own checks run only
	 * when its submit button is clicked.
	 */
	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** Picks the line of the open list dialog that shows the text. */
	private void pick(String line) throws Exception {
		// Takes whichever dialog opened last; that dialog must contain list_uuid, or the next line
		// fails with a NullPointerException.
		ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list_uuid);
		// Robolectric does not lay out adapter rows by itself; populateItems creates the child
		// views so that getChildCount and getChildAt see the rows.
		shadowOf(list).populateItems();
		// Only rows that have been laid out are searched. The first row showing the text is
		// clicked with its index as both position and id; if no row matches, nothing is clicked
		// and the test fails at a later wait.
		for (int i = 0; i < list.getChildCount(); i++) {
			if (AppHost.hasText(list.getChildAt(i), line)) {
				list.performItemClick(list.getChildAt(i), i, i);
				break;
			}
		}
		// Lets the click's handlers and any request they start run before the caller goes on.
		host.settle();
	}

	@Test
	public void registerAHome() throws Exception {
		Activity main = openSmartHomeTab(); // a user of no home
		// Polls host.top() rather than main, so the check still works if the tab is shown in a
		// newer activity while waiting.
		host.settleUntil(() -> tab(host.top()).getVisibleFragment() instanceof SmartHomeUnregisteredFragment);
		assertTrue(tab(main).getVisibleFragment() instanceof SmartHomeUnregisteredFragment);
		// host.click returns the activity on top after the click, here the registration screen.
		Activity register = host.click(R.id.btn_create_smarthome);
		assertTrue(register instanceof RegisterHomeActivity);
		type(register, R.id.et_agent_number, "A001");
		type(register, R.id.et_agent_pwd, "agent");

		// A one-character name fails the phone's length check, and the toast checked below reports
		// it.
		type(register, R.id.et_home_name, "家");
		// The gateway id in the spaced form, eight pairs of hex digits, as the field shows it.
		type(register, R.id.id_edit_uuid, "00 12 4B 00 99 88 77 66");
		host.click(R.id.bt_register_home);
		assertEquals("名称不能为空,并且长度要大于4", ShadowToast.getTextOfLatestToast());

		type(register, R.id.et_home_name, "海边的新家");
		// This gateway already belongs to a seeded home, so the server refuses it; the check two
		// lines down shows no home was created for this number by either attempt.
		type(register, R.id.id_edit_uuid, "00124B0001020304"); // the gateway of another home
		host.click(R.id.bt_register_home);
		host.settleUntil(() -> "该网关已被注册".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("该网关已被注册", ShadowToast.getTextOfLatestToast());
		assertTrue(SmartHomeServer.homeNames(number).isEmpty());

		// the gateway's QR code through the scan screen
		assertTrue(host.click(R.id.iv_qr_code) instanceof com.privovel.app.zxing.CaptureActivity);
		// Hands the code to the scan screen; the same register instance comes back on top, not a
		// new one.
		assertTrue(host.showToCamera("00124B0099887766") == register);
		// The scanned 16 hex digits are shown as 8 pairs: "00124B0099887766" becomes "00 12 4B 00
		// 99 88 77 66".
		assertEquals("00 12 4B 00 99 88 77 66", ((TextView) register.findViewById(R.id.id_edit_uuid)).getText().toString());
		host.click(R.id.bt_register_home);
		// Success is seen on the server side: after registering, the app logs this number in
		// exactly once, and the activity then on top becomes main.
		main = host.settleUntil(() -> Collections.singletonList(number).equals(SmartHomeServer.logins()));
		assertEquals(Collections.singletonList("海边的新家"), SmartHomeServer.homeNames(number));
		assertTrue(main instanceof TableMainActivity);
		assertTrue(tab(main).getVisibleFragment() instanceof SmartHomeFragment);
		// The app's static helper now holds the new home as the current home.
		assertEquals("海边的新家", SmartHomeApp.getIntanceHelper().getHomeName());
		assertEquals(Collections.singletonList(number), SmartHomeServer.logins());
	}

	@Test
	public void manageTheHomesAndTheHomeCamera() throws Exception {
		// Seeds the smart-home user, a second home with its own gateway and two cameras. The user
		// already has the default home, so opening the tab offers a home list.
		SmartHomeServer.addUser(number, "123456");
		SmartHomeServer.addHome("公司办公室", "00124B00AABBCCDD", number);
		SmartHomeServer.addCamera(number, "VSTC000001", "门口", "admin", "888888");
		SmartHomeServer.addCamera(number, "VSTC000002", "车库", "admin", "888888");
		Activity main = openSmartHomeTab();
		// Waits until the home-choice dialog with its list is showing, since it appears only after
		// the server replies.
		host.settleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing() && ShadowDialog.getLatestDialog().findViewById(R.id.list_uuid) != null);
		// Picks the default home; SmartHomeServer.HOME_ID, used below, refers to it.
		pick("我的家");
		host.click(R.id.radio_set);
		Activity manage = host.click(R.id.smarthome_manage);
		assertTrue(manage instanceof SmarthomeManageActivity);
		// The home rows load from the server after the screen opens.
		host.settleUntil(() -> AppHost.shown(manage.findViewById(R.id.list), "公司办公室") != null);

		// rename: too short a name is refused, then renamed
		rowButton((ListView) manage.findViewById(R.id.list), "公司办公室", R.id.bt_home_rename);
		// The rename dialog stays open after a refused name, so the same dialog object is reused
		// for the second attempt.
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.remark)).setText(" ");
		// A single space is refused on the phone with the same length message seen at
		// registration.
		d.findViewById(R.id.button_yes).performClick();
		assertEquals("名称不能为空,并且长度要大于4", ShadowToast.getTextOfLatestToast());
		((EditText) d.findViewById(R.id.remark)).setText("公司新办公室");
		d.findViewById(R.id.button_yes).performClick();
		// Waits for the renamed row, then checks that the server kept the home order with only the
		// name changed.
		host.settleUntil(() -> AppHost.hasText(manage.findViewById(R.id.list), "公司新办公室"));
		assertEquals(Arrays.asList("我的家", "公司新办公室"), SmartHomeServer.homeNames(number));
		assertTrue(AppHost.hasText(manage.findViewById(R.id.list), "公司新办公室"));

		// the home camera
		rowButton((ListView) manage.findViewById(R.id.list), "我的家", R.id.bt_home_camera_set);
		// The camera-set button opens a list of the user's cameras once they have loaded.
		host.settleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing() && ShadowDialog.getLatestDialog().findViewById(R.id.list_uuid) != null);
		pick("车库");
		// The chosen camera is stored against the default home on the server.
		host.settleUntil(() -> "VSTC000002".equals(SmartHomeServer.homeCamera(SmartHomeServer.HOME_ID)));
		assertEquals("VSTC000002", SmartHomeServer.homeCamera(SmartHomeServer.HOME_ID));

		// delete the other home: the app restarts its tabs
		rowButton((ListView) manage.findViewById(R.id.list), "公司新办公室", R.id.bt_home_delete);
		// This button is the confirming action of the delete prompt.
		ShadowDialog.getLatestDialog().findViewById(R.id.button_close_never_prompt).performClick();
		// Deleting a home restarts the tabs, so the wait needs both a TableMainActivity on top and
		// one home left on the server.
		main = host.settleUntil(() -> host.top() instanceof TableMainActivity && SmartHomeServer.homeNames(number).size() == 1);
		assertEquals(Collections.singletonList("我的家"), SmartHomeServer.homeNames(number));
		assertTrue(main instanceof TableMainActivity);

		// the home page's camera panel shows the home camera
		host.click(R.id.tabSmartHome);
		// Polls host.top() and tests with instanceof, which also rules out a panel that is not yet
		// inflated (null), until the panel names the home camera.
		host.settleUntil(() -> host.top().findViewById(R.id.camara_name_tv) instanceof TextView && "摄像头：车库".equals(((TextView) host.top().findViewById(R.id.camara_name_tv)).getText().toString()));
		TextView panel = (TextView) main.findViewById(R.id.camara_name_tv);
		assertEquals("摄像头：车库", panel.getText().toString());
		// and the panel's own camera switch
		assertTrue(main.findViewById(R.id.camara_switch_bt).isShown());
		// The panel's switch opens the same camera list dialog as the manage screen.
		host.click(R.id.camara_switch_bt);
		host.settleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing() && ShadowDialog.getLatestDialog().findViewById(R.id.list_uuid) != null);
		pick("门口");
		host.settleUntil(() -> "摄像头：门口".equals(panel.getText().toString()));
		// Picking from the panel changes the home camera on the server as well as the label.
		assertEquals("VSTC000001", SmartHomeServer.homeCamera(SmartHomeServer.HOME_ID));
		assertEquals("摄像头：门口", panel.getText().toString());
	}

	@Test
	public void leaveAHome() throws Exception {
		// A second user, separate from the test's account, who is the home's creator.
		SmartHomeServer.addUser("13800000099", "654321"); // the creator
		// The test's user, who is only a member, so the security page offers leaving the home.
		SmartHomeServer.addUser(number, "123456");
		openSmartHomeTab();
		host.click(R.id.radio_set);
		Activity security = host.click(R.id.set_security);
		host.click(R.id.bt_user_exit_home);
		// Confirms leaving; the security screen then finishes.
		ShadowDialog.getLatestDialog().findViewById(R.id.button_close_never_prompt).performClick();
		// The activity on top once the security screen is finishing or destroyed becomes main.
		Activity main = host.settleUntil(() -> security.isFinishing() || security.isDestroyed());
		assertTrue(SmartHomeServer.homeNames(number).isEmpty());
		assertTrue(security.isFinishing() || security.isDestroyed());
		assertTrue(main instanceof TableMainActivity);
		host.click(R.id.tabSmartHome);
		// With no home left, the tab falls back to the unregistered fragment.
		host.settleUntil(() -> tab(main).getVisibleFragment() instanceof SmartHomeUnregisteredFragment);
		assertTrue(tab(main).getVisibleFragment() instanceof SmartHomeUnregisteredFragment);
	}
}
