/*
 * Drives the smart-home tab under Robolectric against the stub servers. Each test seeds
 * SmartHomeServer with an account, extra homes or a lock password, enters the tab through
 * openSmartHomeTab, then waits with host.settleUntil for the screen or server state before
 * asserting, because the home login answers asynchronously. SmartHomeServer.logins() records each
 * home login, so its size counts how often the app logged in to a home. The helpers typeLock, pick
 * and tab hide the number pad, the home-list dialog and the fragment lookup.
 */
package com.privovel.app.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.privovel.app.R;
import com.privovel.app.activity.TableMainActivity;
import com.privovel.start.AppHost;
import com.privovel.start.SmartHomeJobs;
import com.privovel.stub.server.HttpBackend;
import com.privovel.stub.server.SmartHomeServer;
import com.privovel.wsn.smarthome.app.SmartHomeApp;
import com.privovel.wsn.smarthome.ui.CreatePasswordNumLockActivity;
import com.privovel.wsn.smarthome.ui.DeletePasswordNumLockActivity;
import com.privovel.wsn.smarthome.ui.ForgetPasswordNumLockActivity;
import com.privovel.wsn.smarthome.ui.ModifyPasswordNumLockActivity;
import com.privovel.wsn.smarthome.ui.PasswordLockManageActivity;
import com.privovel.wsn.smarthome.ui.SecuritySettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;

/**
 * From the launcher: the app login, the smart-home tab, the home login over HTTP and over CIM, the lock
 * and the password login, switching home; the app lock password. A tall screen, so the device grid below the camera view
 * is laid out.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class SmartHomeJobsTest extends SmartHomeJobs {
	/**
	 * The tests compare server logins against HttpBackend.number(USER), not USER itself, so both
	 * forms must stay derived from this one value.
	 */
	private static final String USER = "13800000010";

	/**
	 * Hands USER to the SmartHomeJobs constructor, so the inherited jobs use the same account that
	 * openSmartHomeTab logs in with.
	 */
	public SmartHomeJobsTest() {
		super(USER);
	}

	/** Logs in to the app as a user with the smart home and opens its tab. */
	@Override
	protected Activity openSmartHomeTab() throws Exception {
		Activity main = host.logIn(USER, "secret");
		assertTrue(main instanceof TableMainActivity);
		// Checking visibility before the click makes a user without the tab fail here, not later
		// inside a wait.
		assertEquals(View.VISIBLE, main.findViewById(R.id.tabSmartHome).getVisibility());
		host.click(R.id.tabSmartHome);
		return main;
	}

	@Test
	public void enterTheSmartHomeAndSeeItsDevices() throws Exception {
		// Registers the account on the smart-home server with "123456". Without this call, as in
		// the next test, the app finds no home.
		SmartHomeServer.addUser(HttpBackend.number(USER), "123456");
		Activity main = openSmartHomeTab();
		// The home login and the device list arrive asynchronously, so the label only appears
		// after several settles.
		host.settleUntil(() -> AppHost.shown(main.getWindow().getDecorView(), "客厅灯") != null);
		// Exactly one home login is expected for a single entry.
		assertEquals(Collections.singletonList(HttpBackend.number(USER)), SmartHomeServer.logins());
		assertEquals(SmartHomeServer.HOME_ID, SmartHomeApp.getIntanceHelper().getHomeId());
		// The seeded home holds three devices, and the grid label checked below is one of them.
		assertEquals(3, SmartHomeApp.getIntanceHelper().getDevices().size());
		assertTrue(AppHost.shown(main.getWindow().getDecorView(), "客厅灯") != null);
	}

	@Test
	public void aUserOfNoHomeGetsTheUnregisteredPage() throws Exception {
		// No SmartHomeServer.addUser call here, so the user has no home.
		Activity main = openSmartHomeTab();
		host.settleUntil(() -> tab(main).getVisibleFragment() instanceof SmartHomeUnregisteredFragment);
		// Same lookup as tab(main). get() throws NoSuchElementException if the activity holds no
		// SmartHomeManageFragment.
		SmartHomeManageFragment tab = (SmartHomeManageFragment) ((TableMainActivity) main).getSupportFragmentManager()
				.getFragments().stream().filter(f -> f instanceof SmartHomeManageFragment).findFirst().get();
		assertTrue(tab.getVisibleFragment() instanceof SmartHomeUnregisteredFragment);
		// An empty list shows that no home login was recorded for a user without a home.
		assertTrue(SmartHomeServer.logins().isEmpty());
	}

	/**
	 * Returns the first SmartHomeManageFragment among the activity's fragments. The caller must
	 * pass a TableMainActivity, or the cast fails.
	 */
	private static SmartHomeManageFragment tab(Activity main) {
		return (SmartHomeManageFragment) ((TableMainActivity) main).getSupportFragmentManager().getFragments().stream()
				.filter(f -> f instanceof SmartHomeManageFragment).findFirst().get();
	}

	/** Taps the digits on the number lock of the screen. */
	private void typeLock(Activity a, String digits) throws Exception {
		// Indexed by digit value: for '7', d - '0' is 7 and selects btn_item_7. A non-digit
		// character gives an index outside 0..9 and throws.
		int[] keys = { R.id.btn_item_0, R.id.btn_item_1, R.id.btn_item_2, R.id.btn_item_3, R.id.btn_item_4, R.id.btn_item_5,
				R.id.btn_item_6, R.id.btn_item_7, R.id.btn_item_8, R.id.btn_item_9 };
		for (char d : digits.toCharArray()) {
			a.findViewById(keys[d - '0']).performClick();
		}
		// One settle after all the taps lets the screen act on the complete entry before the
		// caller asserts.
		host.settle();
	}

	@Test
	public void unlockWithTheLock() throws Exception {
		String number = HttpBackend.number(USER);
		SmartHomeServer.addUser(number, "123456");
		SmartHomeServer.setLocalPwd(number, "2580"); // set on another phone
		openSmartHomeTab(); // no lock on this phone yet: straight in, and the home login brings the lock
		host.settleUntil(() -> AppHost.shown(host.top().getWindow().getDecorView(), "客厅灯") != null); // the home login's answer brings the lock
		Activity main = quitAndComeBack();
		assertTrue(tab(main).getVisibleFragment() instanceof SmartHomePasswordLockFragment);

		// A wrong code shows a toast and leaves the lock in place. logins() stays at one entry, so
		// no home login was made.
		typeLock(main, "1111");
		assertEquals("密码验证失败，请重新输入", ShadowToast.getTextOfLatestToast());
		assertTrue(tab(main).getVisibleFragment() instanceof SmartHomePasswordLockFragment);
		assertEquals(1, SmartHomeServer.logins().size());

		// The right code triggers a second home login. The wait needs both logins and the device
		// label.
		typeLock(main, "2580");
		host.settleUntil(() -> Arrays.asList(number, number).equals(SmartHomeServer.logins()) && AppHost.shown(main.getWindow().getDecorView(), "客厅灯") != null);
		assertTrue(tab(main).getVisibleFragment() instanceof SmartHomeFragment);
		assertEquals(Arrays.asList(number, number), SmartHomeServer.logins());
		assertTrue(AppHost.shown(main.getWindow().getDecorView(), "客厅灯") != null);
	}

	@Test
	public void logInWithTheSmartHomePassword() throws Exception {
		String number = HttpBackend.number(USER);
		SmartHomeServer.addUser(number, "123456");
		SmartHomeServer.setLocalPwd(number, "2580");
		openSmartHomeTab();
		host.settleUntil(() -> AppHost.shown(host.top().getWindow().getDecorView(), "客厅灯") != null); // the home login's answer brings the lock
		Activity main = quitAndComeBack();
		// Leaves the number lock for the password form, which is still inside the same tab.
		host.click(R.id.tv_password_login);
		assertTrue(tab(main).getVisibleFragment() instanceof SmartHomeLoginFragment);

		((EditText) main.findViewById(R.id.etxtPwd)).setText("654321");
		host.click(R.id.btnLogin);
		host.settleUntil(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
		// The rejected password leaves logins() at one entry.
		assertEquals(1, SmartHomeServer.logins().size());

		((EditText) main.findViewById(R.id.etxtPwd)).setText("123456");
		// "123456" matches the password given to addUser, so this login succeeds and is recorded.
		host.click(R.id.btnLogin);
		host.settleUntil(() -> tab(main).getVisibleFragment() instanceof SmartHomeFragment);
		assertTrue(tab(main).getVisibleFragment() instanceof SmartHomeFragment);
		assertEquals(Arrays.asList(number, number), SmartHomeServer.logins());
	}

	@Test
	public void switchToTheOtherHome() throws Exception {
		String number = HttpBackend.number(USER);
		SmartHomeServer.addUser(number, "123456");
		// Adds a second home that lists this account. The returned id is compared with getHomeId
		// later, and the third argument comes back from getCreator().
		int office = SmartHomeServer.addHome("公司办公室", "00124B00AABBCCDD", "13800000099", number);
		Activity main = openSmartHomeTab();
		pick("我的家"); // two homes: the app asks which one
		host.settleUntil(() -> AppHost.shown(main.getWindow().getDecorView(), "客厅灯") != null);
		assertEquals(SmartHomeServer.HOME_ID, SmartHomeApp.getIntanceHelper().getHomeId());
		assertTrue(AppHost.shown(main.getWindow().getDecorView(), "客厅灯") != null);

		// Reopens the same list dialog, and pick then chooses the other home.
		host.click(R.id.bt_switch_position);
		pick("公司办公室");
		// Switching logs in again and loads the new home, which has no devices. The wait therefore
		// needs two logins, an empty device list and the new name on screen.
		host.settleUntil(() -> Arrays.asList(number, number).equals(SmartHomeServer.logins()) && SmartHomeApp.getIntanceHelper().getDevices().isEmpty() && AppHost.shown(main.getWindow().getDecorView(), "公司办公室") != null);
		assertEquals(office, SmartHomeApp.getIntanceHelper().getHomeId());
		assertEquals("13800000099", SmartHomeApp.getIntanceHelper().getCreator());
		assertEquals(Arrays.asList(number, number), SmartHomeServer.logins());
		assertEquals(0, SmartHomeApp.getIntanceHelper().getDevices().size());
		assertTrue(AppHost.shown(main.getWindow().getDecorView(), "公司办公室") != null);
	}

	@Test
	public void enterTheFirstOfTwoHomesOfOneName() throws Exception {
		String number = HttpBackend.number(USER);
		SmartHomeServer.addUser(number, "123456");
		// The second home gets the same name as the first, so pick cannot tell the two list lines
		// apart.
		SmartHomeServer.addHome(SmartHomeServer.HOME_NAME, "00124B00AABBCCDD", "13800000099", number);
		Activity main = openSmartHomeTab();
		// both lines read "我的家"; the first is HOME_ID's
		host.settleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing() && ShadowDialog.getLatestDialog().findViewById(R.id.list_uuid) != null);
		ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list_uuid);
		// Robolectric only creates the ListView's child views after populateItems, and getChildAt
		// needs them.
		org.robolectric.Shadows.shadowOf(list).populateItems();
		// Clicks by position, because both lines carry the same text.
		list.performItemClick(list.getChildAt(0), 0, 0);
		host.settleUntil(() -> AppHost.shown(main.getWindow().getDecorView(), "客厅灯") != null);
		// The extra settle gives any second login time to be recorded before the assertion that
		// there was only one.
		host.settle();
		assertEquals(SmartHomeServer.HOME_ID, SmartHomeApp.getIntanceHelper().getHomeId());
		assertEquals(Arrays.asList(number), SmartHomeServer.logins());
	}

	/** Picks the line of the open list dialog. */
	private void pick(String line) throws Exception {
		// Waits until the latest dialog is showing and holds the home list.
		host.settleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing() && ShadowDialog.getLatestDialog().findViewById(R.id.list_uuid) != null);
		Dialog d = ShadowDialog.getLatestDialog();
		ListView list = (ListView) d.findViewById(R.id.list_uuid);
		org.robolectric.Shadows.shadowOf(list).populateItems();
		// Compares each item with line through String.equals and clicks every match. If nothing
		// matches, nothing is clicked and no error is raised.
		for (int i = 0; i < list.getCount(); i++) {
			if (line.equals(list.getItemAtPosition(i))) {
				list.performItemClick(list.getChildAt(i), i, i);
			}
		}
		// Lets the chosen home's login start before the caller waits on it.
		host.settle();
	}

	@Test
	public void setChangeRemoveAndForgetTheLock() throws Exception {
		String number = HttpBackend.number(USER);
		SmartHomeServer.addUser(number, "123456");
		Activity main = openSmartHomeTab();
		host.click(R.id.radio_set);
		// host.click returns the activity on top after the click, here the security settings
		// screen.
		Activity security = host.click(R.id.set_security);
		assertTrue(security instanceof SecuritySettingActivity);
		assertEquals("独立密码锁(已关闭)", ((TextView) security.findViewById(R.id.set_password)).getText().toString());

		// create: a second entry that differs is refused, then the same twice
		Activity create = host.click(R.id.set_password);
		assertTrue(create instanceof CreatePasswordNumLockActivity);
		// The first entry sets the code and the second confirms it. 2468 differs from 1357, so the
		// app refuses it with a toast.
		typeLock(create, "1357");
		typeLock(create, "2468");
		assertEquals("密码输入不一致，请重新输入", ShadowToast.getTextOfLatestToast());
		typeLock(create, "1357");
		typeLock(create, "1357");
		// Saving the lock returns to the security screen. Only then is the server's stored value
		// checked.
		host.settleUntil(() -> host.top() == security);
		assertEquals("1357", SmartHomeServer.localPwd(number));
		assertTrue(host.top() == security);
		assertEquals("独立密码锁(已开启)", ((TextView) security.findViewById(R.id.set_password)).getText().toString());

		// change: the current lock first (a wrong one is refused), then the new one twice
		assertTrue(host.click(R.id.set_password) instanceof PasswordLockManageActivity);
		Activity modify = host.click(R.id.modify_password_lock);
		assertTrue(modify instanceof ModifyPasswordNumLockActivity);
		// The current code is asked first, and 9999 is refused.
		typeLock(modify, "9999");
		assertEquals("当前密码验证失败，请重新输入", ShadowToast.getTextOfLatestToast());
		typeLock(modify, "1357");
		// The new code is entered twice, like on the create screen.
		typeLock(modify, "8642");
		typeLock(modify, "8642");
		host.settleUntil(() -> host.top() instanceof PasswordLockManageActivity);
		assertEquals("8642", SmartHomeServer.localPwd(number));
		assertTrue(host.top() instanceof PasswordLockManageActivity);

		// remove with the current lock
		Activity delete = host.click(R.id.close_password_lock);
		assertTrue(delete instanceof DeletePasswordNumLockActivity);
		// The current code, 8642, removes the lock, and localPwd then reads null.
		typeLock(delete, "8642");
		host.settleUntil(() -> host.top() == security);
		assertEquals(null, SmartHomeServer.localPwd(number));
		assertTrue(host.top() == security);
		assertEquals("独立密码锁(已关闭)", ((TextView) security.findViewById(R.id.set_password)).getText().toString());

		// forget: set one again, then drop it with the smart-home password (a wrong one is refused)
		create = host.click(R.id.set_password);
		typeLock(create, "1111");
		typeLock(create, "1111");
		host.settleUntil(() -> host.top() == security);
		assertEquals("1111", SmartHomeServer.localPwd(number));
		// Opens the manage screen, then the remove screen, then its forget link.
		host.click(R.id.set_password);
		host.click(R.id.close_password_lock);
		Activity forget = host.click(R.id.tv_password_forget);
		assertTrue(forget instanceof ForgetPasswordNumLockActivity);
		((EditText) forget.findViewById(R.id.etxtPwd)).setText("000000");
		host.click(R.id.btnLogin);
		host.settleUntil(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
		((EditText) forget.findViewById(R.id.etxtPwd)).setText("123456");
		host.click(R.id.btnLogin);
		host.settleUntil(() -> host.top() == security);
		assertEquals(null, SmartHomeServer.localPwd(number));
		assertTrue(host.top() == security);
		assertEquals("独立密码锁(已关闭)", ((TextView) security.findViewById(R.id.set_password)).getText().toString());

		// the next entry asks for no lock
		host.click(R.id.title_back);
		main = quitAndComeBack();
		assertTrue(tab(main).getVisibleFragment() instanceof SmartHomeFragment);
	}
}
