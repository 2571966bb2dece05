/*
 * Starts the app through its launcher entry, AppFirstActivity, and checks where it leads. A guest
 * reaches the login screen, and registering with an SMS code or logging in reaches the tabs. When
 * the server refuses a saved user, the app returns to the login screen. Each test resets the
 * HttpBackend server and registers only the accounts it uses. Steps go through AppHost, whose
 * click and settle return the activity then on top.
 */
package com.privovel.app.activity.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.privovel.app.R;
import com.privovel.app.activity.TableMainActivity;
import com.privovel.app.model.User;
import com.privovel.app.model.help.UserDBHelp;
import com.privovel.app.util.AccountUtil;
import com.privovel.app.util.MD5Util;
import com.privovel.start.AppHost;
import com.privovel.stub.server.HttpBackend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Start, log-in and registration from the launcher, against the HTTP stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
	private final AppHost host = new AppHost();

	@Before
	public void server() {
		HttpBackend.start();
		HttpBackend.reset();
	}

	private Activity start() throws Exception {
		// This is the MAIN and LAUNCHER intent the home screen sends, aimed explicitly at
		// AppFirstActivity.
		return host.launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClass(RuntimeEnvironment.getApplication(), AppFirstActivity.class));
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	@Test
	public void guestGetsTheLoginScreen() throws Exception {
		assertTrue(start() instanceof LoginActivity);
	}

	@Test
	public void registerWithSmsCodeLandsOnTheTabs() throws Exception {
		start();
		Activity reg = host.click(R.id.button_register);
		assertTrue(reg instanceof RegisterActivity);
		type(reg, R.id.etPhoneNum, "13800000001");
		host.click(R.id.btnCheck);
		// The code is read from the server's last SMS to that number, so btnCheck must be clicked
		// first to make it send one.
		type(reg, R.id.etCheckNum, HttpBackend.lastSmsCode("13800000001"));
		type(reg, R.id.etPassWord, "secret1");
		type(reg, R.id.reetPassWord, "secret1");
		Activity main = host.click(R.id.btnSave);
		assertTrue(main instanceof TableMainActivity);
		assertEquals(View.VISIBLE, main.findViewById(R.id.tabMessage).getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.tabMine).getVisibility());
	}

	@Test
	public void registerWithAPlusSignInThePassword() throws Exception {
		start();
		Activity reg = host.click(R.id.button_register);
		type(reg, R.id.etPhoneNum, "13800000005");
		host.click(R.id.btnCheck);
		type(reg, R.id.etCheckNum, HttpBackend.lastSmsCode("13800000005"));
		// The plus sign in the password has to survive the trip to the server for registration to
		// reach the tabs.
		type(reg, R.id.etPassWord, "secret+5");
		type(reg, R.id.reetPassWord, "secret+5");
		assertTrue(host.click(R.id.btnSave) instanceof TableMainActivity);
	}

	@Test
	public void logInWithNumberAndPassword() throws Exception {
		HttpBackend.register("13800000002", "secret2");
		Activity login = start();
		type(login, R.id.EditText_username, "13800000002");
		type(login, R.id.EditText_userPw, "wrong");
		// A wrong password keeps the login screen and shows the error toast.
		assertTrue(host.click(R.id.button_login) instanceof LoginActivity);
		assertEquals("用户名或密码错误", AppHost.toastText());
		type(login, R.id.EditText_userPw, "secret2");
		assertTrue(host.click(R.id.button_login) instanceof TableMainActivity);
		// Started again, the saved user goes straight to the tabs.
		assertTrue(start() instanceof TableMainActivity);
	}

	/** The login screen's pages: one per saved account, then the page to type a number in. */
	private static int loginPages(Activity login) {
		// With one saved account this gives 2 pages; with none, 1.
		return ((ViewPager) login.findViewById(R.id.user_list_userListView)).getAdapter().getCount();
	}

	@Test
	public void anAccountLoggedInTwiceIsSavedOnceAndItsRemoveButtonDropsIt() throws Exception {
		HttpBackend.register("13800000004", "secret4");
		Activity login = start();
		// The same number logs in twice: the first pass types it, and the second uses the saved
		// account's page. Each pass ends by quitting through the Mine menu's item 1 and its
		// confirm button.
		for (int i = 0; i < 2; i++) {
			if (i == 0) {
				type(login, R.id.EditText_username, "13800000004");
			} else {
				// The saved account's page opens the login page with its number filled in.
				host.click(R.id.user_list_loginBtn);
			}
			type(login, R.id.EditText_userPw, "secret4");
			assertTrue(host.click(R.id.button_login) instanceof TableMainActivity);
			// The tool menu's fetch saves the user again; then out through the menu's quit.
			ListView menu = host.mineMenu();
			menu.performItemClick(null, 1, 1);
			host.settle();
			ShadowDialog.getLatestDialog().findViewById(R.id.confirmBtn).performClick();
			login = host.settle();
			assertTrue(login instanceof LoginActivity);
		}
		// Two pages after two logins mean the account was saved once, plus the number page.
		assertEquals(2, loginPages(login));
		host.click(R.id.user_list_removeAccountBtn);
		// The remove button drops the saved account, and the fresh start below confirms that the
		// removal was stored.
		assertEquals(1, loginPages(login));
		// Started again, no saved account is offered.
		assertEquals(1, loginPages(start()));
	}

	@Test
	public void aSavedUserIsCheckedWithTheServerAndARefusalLeadsToTheLoginScreen() throws Exception {
		// A saved user without a cached sign-in, as registration leaves it; the server does not know the number.
		User u = UserDBHelp.getUser("13800000003");
		// The user gets an MD5 of the password, is saved and is set as current, so the start finds
		// a saved user. Only reset has run, so the server does not know the number.
		u.setPw(MD5Util.getMD5Str("secret3"));
		UserDBHelp.saveUser(u);
		AccountUtil.setUser(u);
		Activity first = start();
		assertTrue(first instanceof AppFirstActivity);
		// The refusal shows a dialog over AppFirstActivity, and its confirm button leads on to the
		// login screen.
		Dialog dg = ShadowDialog.getLatestDialog();
		assertTrue(dg.isShowing());
		assertEquals("登录异常", ((TextView) dg.findViewById(R.id.confirm_title)).getText().toString());
		dg.findViewById(R.id.confirmBtn).performClick();
		assertTrue(host.settle() instanceof LoginActivity);
	}
}
