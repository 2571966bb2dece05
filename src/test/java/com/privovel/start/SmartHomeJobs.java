package com.privovel.start;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;

import com.galvanix.cim.client.android.CIMPushManager;
import com.privovel.app.R;
import com.privovel.app.activity.TableMainActivity;
import com.privovel.stub.server.HttpBackend;
import com.privovel.stub.server.SmartHomeServer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * What the smart-home job tests share: both stand-ins fresh, with the user registered and in a smart home, the app as
 * in a new process, and the CIM connection ended after each test the way the app ends it.
 */
public abstract class SmartHomeJobs {
	protected final AppHost host = new AppHost();
	protected final String user;

	protected SmartHomeJobs(String user) {
		this.user = user;
	}

	@Before
	public void servers() {
		HttpBackend.start();
		HttpBackend.reset();
		SmartHomeServer.start();
		SmartHomeServer.reset();
		HttpBackend.register(user, "secret");
		HttpBackend.joinSmartHome(user);
	}

	@After
	public void closeConnection() throws Exception {
		CIMPushManager.destory(RuntimeEnvironment.getApplication());
		host.settle();
	}

	/** Logs the user in and opens the smart-home tab; the main screen. */
	protected Activity openSmartHomeTab() throws Exception {
		Activity main = host.logIn(user, "secret");
		assertTrue(main instanceof TableMainActivity);
		host.click(R.id.tabSmartHome);
		return main;
	}

	/** Quits the app from the Mine menu, logs in again and opens the smart-home tab: the next entry. */
	protected Activity quitAndComeBack() throws Exception {
		ListView menu = host.mineMenu();
		menu.performItemClick(null, 1, 1);
		host.settle();
		ShadowDialog.getLatestDialog().findViewById(R.id.confirmBtn).performClick();
		Activity login = host.settle();
		host.click(R.id.user_list_loginBtn); // the saved account
		((EditText) login.findViewById(R.id.EditText_userPw)).setText("secret");
		Activity main = host.click(R.id.button_login);
		assertTrue(main instanceof TableMainActivity);
		host.click(R.id.tabSmartHome);
		return main;
	}

	/** Taps a button of the list's row that has the text. */
	protected void rowButton(ListView list, String row, int button) throws Exception {
		shadowOf(list).populateItems();
		for (int i = 0; i < list.getChildCount(); i++) {
			if (AppHost.hasText(list.getChildAt(i), row)) {
				list.getChildAt(i).findViewById(button).performClick();
				host.settle();
				return;
			}
		}
		throw new AssertionError("no row " + row);
	}
}
