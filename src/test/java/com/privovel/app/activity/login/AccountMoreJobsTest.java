/*
 * Drives the app under Robolectric from its launcher screen against HttpBackend, which is started
 * and reset before every test so each test registers only the accounts it needs. The helpers
 * start() and logIn() work through one AppHost. Its click, settle and back calls return the
 * activity that each test then checks, so every step asserts on the screen the previous action led
 * to. The tests cover resetting a password by SMS code, an unregistered number, WeChat log-in with
 * no WeChat app, quitting from the Mine menu, and the notice shown when the tabs open with no
 * user.
 */
package com.privovel.app.activity.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.privovel.app.R;
import com.privovel.app.activity.QuitInfoActivity;
import com.privovel.app.activity.TableMainActivity;
import com.privovel.app.model.SystemMenu;
import com.privovel.app.util.AccountUtil;
import com.privovel.start.AppHost;
import com.privovel.stub.server.HttpBackend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;


/** Password reset, WeChat log-in, log-out and account switch from the launcher, against the HTTP stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountMoreJobsTest {
	/**
	 * JUnit builds a new instance for each test method, so each test gets its own AppHost.
	 */
	private final AppHost host = new AppHost();

	@Before
	public void server() throws Exception {
		HttpBackend.start();
		HttpBackend.reset();
	}

	/**
	 * Sends the same MAIN/LAUNCHER intent a home-screen tap would. The screen it lands on depends
	 * on the signed-in state: a guest gets LoginActivity, as the quit test checks.
	 */
	private Activity start() throws Exception {
		return host.launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClass(RuntimeEnvironment.getApplication(), AppFirstActivity.class));
	}

	/**
	 * Sets the text directly rather than through key events; setText still notifies any
	 * TextWatcher on the field.
	 */
	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Assumes start() shows the login screen. It returns what button_login leads to:
	 * TableMainActivity on success, LoginActivity again when the password is refused.
	 */
	private Activity logIn(String mobile, String pw) throws Exception {
		Activity login = start();
		type(login, R.id.EditText_username, mobile);
		type(login, R.id.EditText_userPw, pw);
		return host.click(R.id.button_login);
	}

	@Test
	public void resetForgottenPasswordBySmsThenLogInWithIt() throws Exception {
		HttpBackend.register("13800000051", "old51");
		Activity login = start();
		type(login, R.id.EditText_username, "13800000051");
		Activity find = host.click(R.id.btnFindPassWord);
		assertTrue(find instanceof FindPassWordActivity);
		// The number typed on the login screen is carried over to the find-password screen.
		assertEquals("13800000051", text(find, R.id.etPhoneNum));
		host.click(R.id.btnCheck);
		// The code is read back from HttpBackend, which recorded it when btnCheck asked for one.
		type(find, R.id.etCheckNum, HttpBackend.lastSmsCode("13800000051"));
		assertTrue(find.findViewById(R.id.btnNext).isEnabled());
		host.click(R.id.btnNext);
		// Only after a valid code does the reset layout become visible.
		assertEquals(View.VISIBLE, find.findViewById(R.id.layReset).getVisibility());
		type(find, R.id.etPassWord, "new51");
		type(find, R.id.etPassWordConfirm, "new51");
		// Back on the login screen with the number filled in; the old password is refused, the new one lets in.
		Activity back = host.click(R.id.btnSave);
		assertTrue(back instanceof LoginActivity);
		assertEquals("13800000051", text(back, R.id.EditText_username));
		type(back, R.id.EditText_userPw, "old51");
		// A refused log-in leaves the login screen on top and explains itself in a toast.
		assertTrue(host.click(R.id.button_login) instanceof LoginActivity);
		assertEquals("用户名或密码错误", AppHost.toastText());
		type(back, R.id.EditText_userPw, "new51");
		assertTrue(host.click(R.id.button_login) instanceof TableMainActivity);
	}

	@Test
	public void anUnregisteredNumberGetsNoCode() throws Exception {
		start();
		type(host.top(), R.id.EditText_username, "13800000052");
		Activity find = host.click(R.id.btnFindPassWord);
		host.click(R.id.btnCheck);
		assertEquals("该手机号码未注册", AppHost.toastText());
		// With no code sent, the code field stays GONE.
		assertEquals(View.GONE, find.findViewById(R.id.etCheckNum).getVisibility());
	}

	@Test
	public void weChatLoginWithoutWeChatInstalledSaysSo() throws Exception {
		start();
		// Robolectric has no WeChat app, so the launch fails and the login screen stays on top.
		assertTrue(host.click(R.id.th_wx) instanceof LoginActivity);
		assertEquals("启动微信失败了...", AppHost.toastText());
	}

	@Test
	public void quitFromTheMineMenuLeadsToTheLoginScreen() throws Exception {
		HttpBackend.register("13800000053", "secret53");
		Activity main = logIn("13800000053", "secret53");
		ListView menu = host.mineMenu();
		// Checks that position 1 is the quit item before clicking it, so a reordered menu fails
		// here with a clear message.
		assertEquals("Quit", ((SystemMenu) menu.getAdapter().getItem(1)).getParam());
		menu.performItemClick(null, 1, 1);
		host.settle();
		Dialog dg = ShadowDialog.getLatestDialog();
		assertTrue(dg.isShowing());
		dg.findViewById(R.id.confirmBtn).performClick();
		Activity login = host.settle();
		assertTrue(login instanceof LoginActivity);
		// Either state passes, since the looper may not yet have destroyed the finished activity.
		assertTrue(main.isFinishing() || main.isDestroyed());
		assertTrue(AccountUtil.isGuest());
		// Started again, the app asks for a login rather than reusing the quit account.
		assertTrue(start() instanceof LoginActivity);
		// Its back key exits the app: the login screen and every screen under it close.
		assertNull(host.back());
	}

	@Test
	public void aGuestInTheTabsIsForcedOutWithANotice() throws Exception {
		// Android recreates the tabs when no user is signed in: the app logs out and says why.
		Activity notice = host.launch(new Intent(RuntimeEnvironment.getApplication(), TableMainActivity.class));
		// The tabs screen hands over to QuitInfoActivity instead of showing tabs with no user.
		assertTrue(notice instanceof QuitInfoActivity);
		assertEquals("用户信息获取异常,请退出重进", text(notice, R.id.quitInfo_txt));
		assertTrue(host.click(R.id.quitInfo_btn) instanceof LoginActivity);
	}
}
