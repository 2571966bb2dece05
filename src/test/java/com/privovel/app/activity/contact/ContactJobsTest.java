package com.privovel.app.activity.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import com.privovel.app.R;
import com.privovel.app.activity.ChatActivity;
import com.privovel.app.model.ContactBaseBean;
import com.privovel.app.model.SystemMenu;
import com.privovel.start.AppHost;
import com.privovel.stub.server.HttpBackend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Jobs D3-D9: the contacts beyond the address book, each reached from the start. */
@RunWith(RobolectricTestRunner.class)
public class ContactJobsTest {
	private static final String ME = "13800000061";
	private static final String FRIEND = "13800000062";
	private final AppHost host = new AppHost();

	@Before
	public void accounts() {
		HttpBackend.start();
		HttpBackend.reset();
		HttpBackend.register(ME, "secret61");
		HttpBackend.register(FRIEND, "secret62");
	}

	/** Logs in and opens the address book from the Mine tab's menu. */
	private Activity openAddressBook(String user, String pw) throws Exception {
		host.logIn(user, pw);
		ListView menu = (ListView) host.click(R.id.tabMine).findViewById(R.id.listView1);
		assertEquals("openContact", ((SystemMenu) menu.getAdapter().getItem(0)).getParam());
		menu.performItemClick(null, 0, 0);
		Activity book = host.settle();
		assertTrue(book instanceof FriendListActivity);
		return book;
	}

	/** Taps the address-book row of the user. */
	private Activity openProfile(Activity book, String number) throws Exception {
		ListView contacts = (ListView) book.findViewById(R.id.lvContact);
		for (int i = 0; i < contacts.getAdapter().getCount(); i++) {
			Object item = contacts.getAdapter().getItem(i);
			if (item instanceof ContactBaseBean && number.equals(((ContactBaseBean) item).getUserId())) {
				contacts.performItemClick(null, i, i);
				Activity profile = host.settle();
				assertTrue(profile instanceof ContactInfoActivity);
				return profile;
			}
		}
		throw new AssertionError("no row for " + number);
	}

	/** Job D6: a friend's profile, from the address book, and its actions. */
	@Test
	public void d6AFriendsProfileOpensTheChat() throws Exception {
		HttpBackend.makeFriends(ME, FRIEND);
		Activity profile = openProfile(openAddressBook(ME, "secret61"), HttpBackend.number(FRIEND));
		assertEquals("昵称：" + FRIEND, ((TextView) profile.findViewById(R.id.userName)).getText().toString());
		assertTrue(AppHost.clickText(profile.getWindow().getDecorView(), "发消息"));
		Activity chat = host.settle();
		assertTrue(chat instanceof ChatActivity);
		assertEquals(HttpBackend.number(FRIEND), chat.getIntent().getStringExtra("Number"));
	}
}
