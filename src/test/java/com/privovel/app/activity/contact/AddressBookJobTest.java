/*
 * Drives the app under Robolectric through AppHost, against the HttpBackend server. Before each
 * test, two accounts are registered. Each test logs in as the first account and opens the address
 * book from item 0 of the Mine tab's menu. The first test makes the two accounts friends, then
 * finds the second one both in the contact list and in the local search. The second test reaches
 * the server's search through the add-friend button in the list's header row.
 */
package com.privovel.app.activity.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.privovel.app.R;
import com.privovel.app.model.ContactBaseBean;
import com.privovel.app.model.SystemMenu;
import com.privovel.start.AppHost;
import com.privovel.stub.server.HttpBackend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The address book, refreshed from the server, its local search, and the server's search. */
@RunWith(RobolectricTestRunner.class)
public class AddressBookJobTest {
	/**
	 * JUnit builds a new test instance for each test, so every test drives its own AppHost.
	 */
	private final AppHost host = new AppHost();

	/** Logs in as 13800000041 and opens the address book from the Mine tab's menu. */
	private Activity openAddressBook() throws Exception {
		host.logIn("13800000041", "secret41");
		ListView menu = host.mineMenu();
		// Item 0 is checked to be the contact entry before it is clicked, so a reordered menu
		// fails here instead of opening some other screen.
		assertEquals("openContact", ((SystemMenu) menu.getAdapter().getItem(0)).getParam());
		menu.performItemClick(null, 0, 0);
		Activity book = host.settle();
		assertTrue(book instanceof FriendListActivity);
		return book;
	}

	@Before
	public void accounts() {
		// The server is started before reset, so reset acts on a running server. Reset drops the
		// accounts and friendships of earlier tests, and the two register calls then rebuild
		// exactly the accounts this class expects.
		HttpBackend.start();
		HttpBackend.reset();
		HttpBackend.register("13800000041", "secret41");
		HttpBackend.register("13800000042", "secret42");
	}

	@Test
	public void addressBookListsFriendsAndSearchFindsThem() throws Exception {
		HttpBackend.makeFriends("13800000041", "13800000042");
		Activity book = openAddressBook();
		ListView contacts = (ListView) book.findViewById(R.id.lvContact);
		boolean found = false;
		for (int i = 0; i < contacts.getAdapter().getCount(); i++) {
			Object item = contacts.getAdapter().getItem(i);
			// The `|=` keeps found true once any row matches. Rows that are not ContactBaseBean
			// are skipped. HttpBackend.number gives the user id that the list stores for a login
			// number.
			found |= item instanceof ContactBaseBean && HttpBackend.number("13800000042").equals(((ContactBaseBean) item).getUserId());
		}
		assertTrue(found);

		// The title bar's search button opens the local search.
		ViewGroup bar = (ViewGroup) book.findViewById(R.id.customMenuBar);
		// The search button is taken to be the title bar's last child.
		bar.getChildAt(bar.getChildCount() - 1).performClick();
		Activity search = host.settle();
		assertTrue(search instanceof ContactLocalSearchAct);
		((EditText) search.findViewById(R.id.search_text)).setText("0042");
		// Settling lets the typed text's filtering run before the hit list is read.
		host.settle();
		ListView hits = (ListView) search.findViewById(R.id.listView);
		// "0042" appears only in the second account's number, so exactly one hit is expected.
		assertEquals(1, hits.getAdapter().getCount());
		assertEquals(HttpBackend.number("13800000042"), ((ContactBaseBean) hits.getAdapter().getItem(0)).getUserId());
	}

	/** Adding a contact by keyword: the server's search finds the user. */
	@Test
	public void searchTheServiceByKeyword() throws Exception {
		Activity book = openAddressBook();
		ListView contacts = (ListView) book.findViewById(R.id.lvContact);
		// Row 0 is the header; getView builds its view directly so the add-friend button in it can
		// be clicked.
		contacts.getAdapter().getView(0, null, contacts).findViewById(R.id.contact_header_addFriend).performClick();
		Activity add = host.settle();
		assertTrue(add instanceof AddNewContacterActivity);
		((EditText) add.findViewById(R.id.search_text)).setText("0042");
		assertTrue(AppHost.clickText(add.getWindow().getDecorView(), "搜索"));
		Activity result = host.settle();
		assertTrue(result instanceof SearchContacterResultActivity);
		ListView found = (ListView) result.findViewById(R.id.listView);
		assertEquals(HttpBackend.number("13800000042"), ((ContactBaseBean) found.getAdapter().getItem(0)).getUserId());
	}
}
