package com.privovel.app.activity.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.privovel.app.R;
import com.privovel.app.activity.login.AppFirstActivity;
import com.privovel.app.model.ContactBaseBean;
import com.privovel.app.model.SystemMenu;
import com.privovel.start.AppHost;
import com.privovel.stub.server.HttpBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job D1: the address book, refreshed from the server, and its local search. */
@RunWith(RobolectricTestRunner.class)
public class AddressBookJobTest {
	private final AppHost host = new AppHost();

	@Test
	public void addressBookListsFriendsAndSearchFindsThem() throws Exception {
		HttpBackend.start();
		HttpBackend.reset();
		HttpBackend.register("13800000041", "secret41");
		HttpBackend.register("13800000042", "secret42");
		HttpBackend.befriend("13800000041", "13800000042");
		Activity login = host.launch(new Intent(RuntimeEnvironment.getApplication(), AppFirstActivity.class));
		((EditText) login.findViewById(R.id.EditText_username)).setText("13800000041");
		((EditText) login.findViewById(R.id.EditText_userPw)).setText("secret41");
		host.click(R.id.button_login);
		ListView menu = (ListView) host.click(R.id.tabMine).findViewById(R.id.listView1);
		assertEquals("openContact", ((SystemMenu) menu.getAdapter().getItem(0)).getParam());
		menu.performItemClick(null, 0, 0);
		Activity book = host.settle();
		assertTrue(book instanceof FriendListActivity);
		ListView contacts = (ListView) book.findViewById(R.id.lvContact);
		boolean found = false;
		for (int i = 0; i < contacts.getAdapter().getCount(); i++) {
			Object item = contacts.getAdapter().getItem(i);
			found |= item instanceof ContactBaseBean && "13800000042".equals(((ContactBaseBean) item).getUserId());
		}
		assertTrue(found);

		// The title bar's search button opens the local search.
		ViewGroup bar = (ViewGroup) book.findViewById(R.id.customMenuBar);
		bar.getChildAt(bar.getChildCount() - 1).performClick();
		Activity search = host.settle();
		assertTrue(search instanceof ContactLocalSearchAct);
		((EditText) search.findViewById(R.id.search_text)).setText("0042");
		host.settle();
		ListView hits = (ListView) search.findViewById(R.id.listView);
		assertEquals(1, hits.getAdapter().getCount());
		assertEquals("13800000042", ((ContactBaseBean) hits.getAdapter().getItem(0)).getUserId());
	}
}
