/*
 * Exercises the contact screens beyond the address-book list, each reached from login. These are
 * phone contacts, nearby users, friend requests, a friend's profile, the user's own QR card, shop
 * followers and follower groups, and the refusals. Before each test, three accounts are registered
 * on the HttpBackend server. A test seeds the server directly, or through otherApp with the HTTP
 * calls another user's app makes. It then drives the screens through AppHost and checks both the
 * UI and what the server kept. Helpers find rows by user id, tap them and answer the latest
 * dialog, and every action is followed by host.settle, which returns the activity then on top.
 */
package com.privovel.app.activity.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.privovel.app.R;
import com.privovel.app.activity.ChatActivity;
import com.privovel.app.activity.contact.group.GroupAddActivity;
import com.privovel.app.activity.contact.group.GroupManagerActivity;
import com.privovel.app.activity.contact.group.GroupMemberSelectActivity;
import com.privovel.app.activity.matter.MatterManagerActivity;
import com.privovel.app.model.ContactBaseBean;
import com.privovel.app.model.SystemMenu;
import com.privovel.app.util.FilePathUtils;
import com.privovel.app.zxing.CaptureActivity;
import com.privovel.start.AppHost;
import com.privovel.stub.server.HttpBackend;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The contacts beyond the address book, each reached from the start. */
@RunWith(RobolectricTestRunner.class)
public class ContactJobsTest {
	/**
	 * These are login numbers; HttpBackend.number turns one into the user id that lists and server
	 * replies carry.
	 */
	private static final String ME = "13800000061";
	private static final String FRIEND = "13800000062";
	private static final String THIRD = "13800000063";
	private final AppHost host = new AppHost();

	@Before
	public void accounts() {
		HttpBackend.start();
		HttpBackend.reset();
		HttpBackend.register(ME, "secret61");
		HttpBackend.register(FRIEND, "secret62");
		HttpBackend.register(THIRD, "secret63");
	}

	/**
	 * Clears the position properties that nearbyUsers sets, so they cannot reach later tests run
	 * in the same JVM.
	 */
	@After
	public void noPosition() {
		System.clearProperty("privovel.location.lat");
		System.clearProperty("privovel.location.lng");
	}

	/** A request another user's app makes to the HTTP stand-in; the reply's text. */
	private static String otherApp(String pathAndQuery) throws Exception {
		// The request goes to the server's port under the /gd/ path, and the whole reply body is
		// read as UTF-8.
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + HttpBackend.PORT + "/gd/" + pathAndQuery).openConnection();
		InputStream in = c.getInputStream();
		String s = new String(in.readAllBytes(), "UTF-8");
		in.close();
		return s;
	}

	/** Logs in and opens the address book from the Mine tab's menu. */
	private Activity openAddressBook() throws Exception {
		host.logIn(ME, "secret61");
		ListView menu = host.mineMenu();
		assertEquals("openContact", ((SystemMenu) menu.getAdapter().getItem(0)).getParam());
		menu.performItemClick(null, 0, 0);
		Activity book = host.settle();
		assertTrue(book instanceof FriendListActivity);
		return book;
	}

	/** The address book's header button (new friends, add a friend). */
	private Activity header(Activity book, int id) throws Exception {
		ListView contacts = (ListView) book.findViewById(R.id.lvContact);
		contacts.getAdapter().getView(0, null, contacts).findViewById(id).performClick();
		return host.settle();
	}

	/** The position of the list row whose contact has the user id. */
	private static int row(ListView list, String userId) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			if (item instanceof ContactBaseBean && userId.equals(((ContactBaseBean) item).getUserId())) {
				return i;
			}
		}
		// Throws instead of returning -1, so callers can use the index directly and a missing
		// contact fails with its id.
		throw new AssertionError("no row for " + userId);
	}

	/** Taps the list row whose contact has the user id. */
	private Activity tapRow(ListView list, String userId) throws Exception {
		int i = row(list, userId);
		// The row's view is built by the adapter and handed to the click; position and id are both
		// i.
		list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
		return host.settle();
	}

	/** The note a row shows: 已添加 for a friend, 添加 for another user. */
	private static String note(ListView list, String userId) {
		// row throws when the user id is absent, so this never reads a wrong row.
		View v = list.getAdapter().getView(row(list, userId), null, list);
		return ((TextView) v.findViewById(R.id.contactitem_note)).getText().toString();
	}

	private static int rows(ListView list) {
		int n = 0;
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Only ContactBaseBean items count, so header or footer items of another type are left
			// out of the total.
			n += list.getAdapter().getItem(i) instanceof ContactBaseBean ? 1 : 0;
		}
		return n;
	}

	/** Types into the latest dialog's field (when given) and taps its button. */
	private Activity dialog(String text, String button) throws Exception {
		// Works on whichever dialog was shown last, so the step that opens it must already have
		// been settled.
		Dialog d = ShadowDialog.getLatestDialog();
		if (text != null) {
			((EditText) d.findViewById(R.id.etText)).setText(text);
		}
		// clickText returns false when no shown text matches; asserting it makes a missing button
		// fail at this point.
		assertTrue(AppHost.clickText(d.getWindow().getDecorView(), button));
		return host.settle();
	}

	private static boolean shows(Activity a, String text) {
		return find(a.getWindow().getDecorView(), text);
	}

	private static boolean find(View v, String text) {
		// isShown is false for a view that is hidden itself or sits under a hidden parent, so text
		// that exists but is not visible does not count. contentEquals compares with the
		// CharSequence as it is.
		if (v instanceof TextView && v.isShown() && text.contentEquals(((TextView) v).getText())) {
			return true;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				if (find(((ViewGroup) v).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}

	/** Opens the top message-centre item (the server's openActivity item). */
	private Activity messageItem() throws Exception {
		// The activity returned by logIn holds the message list. Its item 0 is the top message,
		// which tests post with postMessage to name the activity it opens.
		ListView list = (ListView) host.logIn(ME, "secret61").findViewById(R.id.listView);
		list.performItemClick(null, 0, 0);
		return host.settle();
	}

	/** The phone's contacts, the users among them (offered for adding), an SMS invitation for the others. */
	@Test
	public void phoneContactsFoundOnTheServiceAndInvited() throws Exception {
		// One phone contact carries FRIEND's number with dashes; the other belongs to no account.
		host.addPhoneContact("老王", "138-0000-0062");
		host.addPhoneContact("小李", "139 0000 0001");
		Activity add = header(openAddressBook(), R.id.contact_header_addFriend);
		assertTrue(AppHost.clickText(add.getWindow().getDecorView(), "手机通讯录"));
		Activity phones = host.settle();
		assertTrue(phones instanceof PhoneUserListActivity);
		ListView list = (ListView) phones.findViewById(R.id.listView);
		assertEquals(2, rows(list));

		// The one who is not a user: an invitation by SMS.
		int other = ((ContactBaseBean) list.getAdapter().getItem(0)).getUserId() == null ? 0 : 1;
		// The order of the two rows is not fixed, so the row without a user id is picked: 0 if row
		// 0 has a null id, otherwise 1.
		assertEquals(null, ((ContactBaseBean) list.getAdapter().getItem(other)).getUserId());
		list.performItemClick(null, other, other);
		host.settle();
		dialog(null, "确定");
		Intent sms = host.outside.get(host.outside.size() - 1);
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		// The spaces typed in the phone contact's number are gone from the SMS address.
		assertEquals("smsto:13900000001", sms.getDataString());

		// The user: the profile, offering to add.
		Activity profile = tapRow(list, FRIEND);
		assertTrue(profile instanceof ContactInfoActivity);
		// The account label shows the user id the server gave for FRIEND.
		assertEquals("账号:" + HttpBackend.number(FRIEND), ((TextView) profile.findViewById(R.id.userNumberTv)).getText().toString());
		assertTrue(shows(profile, "加为好友"));

		// A user whose account is gone by the time of the tap: the invitation instead of the profile.
		profile.finish();
		host.settle();
		// Reset drops FRIEND's account while its row is still listed. The tap then stays on the
		// phone list and offers the invitation, sent to FRIEND's login number, instead of opening
		// the profile.
		HttpBackend.reset();
		assertTrue(tapRow(list, FRIEND) instanceof PhoneUserListActivity);
		dialog(null, "确定");
		assertEquals("smsto:" + FRIEND, host.outside.get(host.outside.size() - 1).getDataString());
	}

	/** The users near the phone's position, from the positions users reported. */
	@Test
	public void nearbyUsers() throws Exception {
		// The phone is placed at lat 39.9142, lng 116.4039. FRIEND's report (lng 116.4100) is
		// nearest to it, and ME's (116.4200) is next. THIRD's report is several degrees away, and
		// the expected two rows leave it out, with FRIEND first.
		HttpBackend.reportPosition(FRIEND, 116.4100, 39.9160);
		HttpBackend.reportPosition(THIRD, 121.4737, 31.2304);
		HttpBackend.reportPosition(ME, 116.4200, 39.9200);
		HttpBackend.makeFriends(ME, FRIEND);
		System.setProperty("privovel.location.lat", "39.9142");
		System.setProperty("privovel.location.lng", "116.4039");
		Activity add = header(openAddressBook(), R.id.contact_header_addFriend);
		assertTrue(AppHost.clickText(add.getWindow().getDecorView(), "附近的人"));
		Activity near = host.settle();
		assertTrue(near instanceof NearUserActivity);
		ListView list = (ListView) near.findViewById(R.id.listView);
		assertEquals(2, rows(list));
		assertEquals(HttpBackend.number(FRIEND), ((ContactBaseBean) list.getAdapter().getItem(0)).getUserId());
		assertEquals("已添加", note(list, HttpBackend.number(FRIEND)));
		// The user's own row offers adding, since the friendship made above covers only FRIEND.
		assertEquals("添加", note(list, HttpBackend.number(ME)));
		assertTrue(tapRow(list, HttpBackend.number(FRIEND)) instanceof ContactInfoActivity);
	}

	/** A request from another user is listed and agreed to; one from this user reaches the other. */
	@Test
	public void friendRequestsListedAgreedAndSent() throws Exception {
		String friend = HttpBackend.number(FRIEND);
		String third = HttpBackend.number(THIRD);
		String me = HttpBackend.number(ME);
		// Two requests arrive as other users' apps send them: FRIEND's with a URL-encoded message,
		// and THIRD's with an empty one.
		otherApp("api/1/addWatch.json?myId=" + friend + "&tarId=" + me + "&msg=" + URLEncoder.encode("我是老王", "UTF-8") + "&type=friend");
		otherApp("api/1/addWatch.json?myId=" + third + "&tarId=" + me + "&msg=&type=friend");

		Activity book = openAddressBook();
		Activity requests = header(book, R.id.contact_header_request);
		assertTrue(requests instanceof NewFriendRequestActivity);
		ListView list = (ListView) requests.findViewById(R.id.listView);
		assertEquals(2, rows(list));
		assertTrue(shows(requests, "验证信息：我是老王"));
		tapRow(list, friend);
		// The dialog is kept so it can be checked after the ignore button closes it. The request
		// remains, so there are still 2 rows.
		Dialog asked = ShadowDialog.getLatestDialog();
		dialog(null, "忽略");
		assertFalse(asked.isShowing());
		assertEquals(2, rows(list));
		tapRow(list, friend);
		// Agreeing takes the request off the list (2 rows to 1), and the server now lists ME as
		// FRIEND's first friend.
		dialog(null, "同意");
		assertEquals("已添加为好友", AppHost.toastText());
		assertEquals(1, rows(list));
		assertEquals(me, HttpBackend.friends(FRIEND).get(0).getString("userId"));
		// The title bar's text leads back to the address book, which now has FRIEND as a row that
		// opens the profile.
		assertTrue(AppHost.clickText(requests.findViewById(R.id.customMenuBar), "新的好友请求"));
		host.settle();
		assertTrue(tapRow((ListView) book.findViewById(R.id.lvContact), friend) instanceof ContactInfoActivity);
		// host.top() is the profile just opened; finishing it returns to the address book for the
		// second part.
		host.top().finish();
		host.settle();

		// This user asks the third one, from the profile that the search finds (the friend found too is marked).
		Activity add = header(book, R.id.contact_header_addFriend);
		((EditText) add.findViewById(R.id.search_text)).setText("1380000006");
		// "1380000006" is a prefix of both FRIEND's and THIRD's numbers, so the search lists both,
		// and their notes tell the friend from the other.
		assertTrue(AppHost.clickText(add.getWindow().getDecorView(), "搜索"));
		ListView found = (ListView) host.settle().findViewById(R.id.listView);
		assertEquals("已添加", note(found, friend));
		assertEquals("添加", note(found, third));
		Activity profile = tapRow(found, third);
		assertTrue(AppHost.clickText(profile.getWindow().getDecorView(), "加为好友"));
		host.settle();
		dialog("你好,我是六一", "发送");
		assertEquals("好友请求已发送,等待对方验证", AppHost.toastText());
		// THIRD's pending requests are read as THIRD's app would read them, and the JSON text must
		// hold both ME's id and the typed message.
		String theirs = otherApp("api/1/getRequestFriends.json?myId=" + third);
		assertTrue(theirs, theirs.contains("\"userId\":\"" + me + "\"") && theirs.contains("你好,我是六一"));
	}

	/** A friend's profile: remark, follow the shop, call it, message; remove the friend. */
	@Test
	public void aFriendsProfileAndItsActions() throws Exception {
		HttpBackend.makeFriends(ME, FRIEND);
		// The shop's phone is stored with dashes; the dial intent later carries the digits only.
		HttpBackend.openShop(FRIEND, "老王小店", "020-8888-6666");
		String friend = HttpBackend.number(FRIEND);
		Activity book = openAddressBook();
		Activity profile = tapRow((ListView) book.findViewById(R.id.lvContact), friend);
		assertEquals("昵称：" + FRIEND, ((TextView) profile.findViewById(R.id.userName)).getText().toString());

		// The remark: a blank one is refused by the screen, the next one kept by the server.
		assertTrue(AppHost.clickText(profile.getWindow().getDecorView(), "修改备注"));
		host.settle();
		// Two spaces count as blank, so the screen refuses them with a toast. The next remark is
		// stored as userName in ME's first friend record.
		dialog("  ", "确定");
		assertEquals("备注名称不能为空！", AppHost.toastText());
		assertTrue(AppHost.clickText(profile.getWindow().getDecorView(), "修改备注"));
		host.settle();
		dialog("老同学", "确定");
		assertEquals("修改成功", AppHost.toastText());
		assertEquals("老同学", HttpBackend.friends(ME).get(0).getString("userName"));

		// The shop: follow it, then its phone.
		assertTrue(AppHost.clickText(profile.getWindow().getDecorView(), "收藏店铺"));
		host.settle();
		assertEquals("收藏成功", AppHost.toastText());
		assertTrue(shows(profile, "取消收藏"));
		profile.findViewById(R.id.phoneBtn).performClick();
		host.settle();
		// The phone button opens a dialog whose line starts the dialer. The last intent sent
		// outside the app must be a dial to the number without dashes.
		assertTrue(AppHost.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "拨打电话"));
		host.settle();
		Intent dial = host.outside.get(host.outside.size() - 1);
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:02088886666", dial.getDataString());
		// Unfollowing asks for confirmation before it acts, while following did not.
		assertTrue(AppHost.clickText(profile.getWindow().getDecorView(), "取消收藏"));
		host.settle();
		dialog(null, "确定");
		assertEquals("已取消收藏", AppHost.toastText());
		assertTrue(shows(profile, "收藏店铺"));

		// Message: the chat with the friend.
		assertTrue(AppHost.clickText(profile.getWindow().getDecorView(), "发消息"));
		Activity chat = host.settle();
		assertTrue(chat instanceof ChatActivity);
		// The chat is opened for the friend through the "Number" extra, which holds the friend's
		// user id.
		assertEquals(friend, chat.getIntent().getStringExtra("Number"));
		chat.finish();
		host.settle();

		// The remark shows again; removing the friend leaves the offer to add.
		profile = tapRow((ListView) book.findViewById(R.id.lvContact), friend);
		// Opened again from the address book, the profile shows the remark that the server kept.
		assertEquals("老同学", ((TextView) profile.findViewById(R.id.userMark)).getText().toString());
		assertTrue(AppHost.clickText(profile.getWindow().getDecorView(), "删除好友"));
		host.settle();
		// Cancelling closes the dialog and removes nothing: the server still has one friend for
		// ME.
		dialog(null, "取消");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(1, HttpBackend.friends(ME).size());
		assertTrue(AppHost.clickText(profile.getWindow().getDecorView(), "删除好友"));
		host.settle();
		dialog(null, "确定");
		assertEquals("已删除好友", AppHost.toastText());
		assertTrue(HttpBackend.friends(ME).isEmpty());
		// After the removal, the same profile switches to the add button.
		assertTrue(shows(profile, "加为好友"));
	}

	/** The user's own QR card, from the Mine tab's header: shown, saved to a file, and its scan. */
	@Test
	public void myQrCardShownSavedAndScan() throws Exception {
		host.logIn(ME, "secret61");
		// The Mine tab's user header opens the user's own profile.
		Activity main = host.click(R.id.tabMine);
		main.findViewById(R.id.layUserDetail).performClick();
		Activity profile = host.settle();
		assertTrue(profile instanceof ContactInfoActivity);
		ViewGroup info = (ViewGroup) profile.findViewById(R.id.layUserInfo);
		// The QR card entry is taken to be the last child of the info layout.
		info.getChildAt(info.getChildCount() - 1).performClick();
		Activity card = host.settle();
		assertTrue(card instanceof ContactQRcode);
		Bitmap qr = ((BitmapDrawable) ((ImageView) card.findViewById(R.id.imgQr)).getDrawable()).getBitmap();
		// The shown bitmap's pixels are read as ARGB ints and decoded with ZXing, so the test
		// checks what the code says, not only that an image exists.
		int[] px = new int[qr.getWidth() * qr.getHeight()];
		qr.getPixels(px, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
		String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), px)))).getText();
		assertEquals("http://qr.example/qrui/" + HttpBackend.number(ME), text);

		more(card, "保存到手机");
		// The sleep gives the save time to write the file before settle and the file check.
		Thread.sleep(500);
		host.settle();
		// The file is named after the user id plus "_qrcode.JPEG", in the download path for
		// "QRcode".
		File saved = new File(FilePathUtils.getDownloadFilePath("QRcode"), HttpBackend.number(ME) + "_qrcode.JPEG");
		assertTrue(saved.length() > 0);
		assertEquals("图片保存在:" + saved.getPath(), AppHost.toastText());
		more(card, "扫描二维码");
		assertTrue(host.top() instanceof CaptureActivity);
		// showToCamera feeds the scanned text to the capture screen. The card comes back on top,
		// and the toast shows the text.
		assertEquals(card, host.showToCamera("13800000099"));
		assertEquals("13800000099", AppHost.toastText());
	}

	/** The title bar's 更多 list, one of its lines. */
	private void more(Activity a, String line) throws Exception {
		assertTrue(AppHost.clickText(a.findViewById(R.id.customMenuBar), "更多"));
		host.settle();
		assertTrue(AppHost.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), line));
		host.settle();
	}

	/** The followers of the user's shop, and sending one of them a material. */
	@Test
	public void myShopsFollowersAndSendingThemAMaterial() throws Exception {
		HttpBackend.openShop(ME, "六一小铺", "020-8888-6161");
		// The shop's id is "privovel_" plus the owner's user id. Followers are added as watches of
		// type shop on that id.
		String shop = "privovel_" + HttpBackend.number(ME);
		otherApp("api/1/addWatch.json?myId=" + HttpBackend.number(FRIEND) + "&tarId=" + shop + "&msg=&type=shop");
		otherApp("api/1/addWatch.json?myId=" + HttpBackend.number(THIRD) + "&tarId=" + shop + "&msg=&type=shop");
		// The message's openActivity parameter names the class, so messageItem lands on the
		// follower screen.
		HttpBackend.postMessage(ME, "我的粉丝", "openActivity", AttentionMeActivity.class.getName());
		Activity fans = messageItem();
		assertTrue(fans instanceof AttentionMeActivity);
		ListView list = (ListView) fans.findViewById(R.id.serviceListView);
		assertEquals(2, rows(list));
		// Child views are the rows laid out plus the footer: 2 + 1 = 3.
		assertEquals(3, list.getChildCount()); // the rows shown, and the footer
		assertEquals(HttpBackend.number(FRIEND), ((ContactBaseBean) list.getAdapter().getItem(0)).getUserId());

		// Position 1 is THIRD's row, since FRIEND's is at 0, so the material screen gets THIRD's
		// user id in "users".
		list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
		assertTrue(AppHost.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "发送素材"));
		Activity matter = host.settle();
		assertTrue(matter instanceof MatterManagerActivity);
		assertEquals(HttpBackend.number(THIRD), matter.getIntent().getStringExtra("users"));
	}

	/** A follower group created with picked members, renamed and deleted; the server keeps what the list shows. */
	@Test
	public void followerGroupsCreateEditDelete() throws Exception {
		HttpBackend.openShop(ME, "六一小铺", "020-8888-6161");
		String shop = "privovel_" + HttpBackend.number(ME);
		otherApp("api/1/addWatch.json?myId=" + HttpBackend.number(FRIEND) + "&tarId=" + shop + "&msg=&type=shop");
		otherApp("api/1/addWatch.json?myId=" + HttpBackend.number(THIRD) + "&tarId=" + shop + "&msg=&type=shop");
		HttpBackend.postMessage(ME, "群组", "openActivity", GroupManagerActivity.class.getName());
		Activity groups = messageItem();
		assertTrue(groups instanceof GroupManagerActivity);
		ListView list = (ListView) groups.findViewById(R.id.listView1);
		// The total counts the two followers of the shop.
		assertEquals("全部成员(2)", ((TextView) groups.findViewById(R.id.tvAllMem)).getText().toString());

		// A new group: members picked from the followers; no name, no saving.
		Activity add = host.click(R.id.btnAdd);
		assertTrue(add instanceof GroupAddActivity);
		GridView members = (GridView) add.findViewById(R.id.gridview);
		// Grid item 0 opens the member picker, which lists both followers.
		members.performItemClick(null, 0, 0);
		Activity pick = host.settle();
		assertTrue(pick instanceof GroupMemberSelectActivity);
		ListView all = (ListView) pick.findViewById(R.id.lvContact);
		assertEquals(2, all.getAdapter().getCount());
		for (int i = 0; i < all.getAdapter().getCount(); i++) {
			// Each follower is tapped to pick it, and confirming brings both back to the new
			// group.
			all.performItemClick(all.getAdapter().getView(i, null, all), i, i);
		}
		host.click(R.id.btnConfirm);
		assertEquals("成员(2)", ((TextView) add.findViewById(R.id.tvNum)).getText().toString());
		// Back without a name shows a toast and keeps the screen open. Once a name is typed, back
		// saves the group with its 2 users on the server and the list shows it.
		add.onBackPressed();
		host.settle();
		assertEquals("请填写群组名称", AppHost.toastText());
		assertFalse(add.isFinishing());
		((EditText) add.findViewById(R.id.etName)).setText("老顾客");
		add.onBackPressed();
		host.settle();
		List<JSONObject> kept = HttpBackend.groups(ME);
		assertEquals(1, kept.size());
		assertEquals("老顾客", kept.get(0).getJSONObject("groupinfo").getString("group_name"));
		assertEquals(2, kept.get(0).getJSONArray("users").size());
		assertEquals(1, list.getAdapter().getCount());

		// One member stops following and the contacts are fetched again; renamed, the group still has both.
		otherApp("api/1/cancelWatch.json?myId=" + HttpBackend.number(THIRD) + "&tarId=" + shop + "&type=shop");
		// THIRD stops following and the contacts are fetched again in the background, with the
		// sleep giving that time. The group still holds 2 members when opened and after renaming.
		com.privovel.app.model.help.ContactDBHelper.getInstance().asynRefreshContacts(HttpBackend.number(ME), null);
		Thread.sleep(500);
		host.settle();
		list.performItemClick(null, 0, 0);
		Activity edit = host.settle();
		assertEquals("成员(2)", ((TextView) edit.findViewById(R.id.tvNum)).getText().toString());
		((EditText) edit.findViewById(R.id.etName)).setText("VIP");
		edit.onBackPressed();
		host.settle();
		assertEquals("VIP", HttpBackend.groups(ME).get(0).getJSONObject("groupinfo").getString("group_name"));
		assertEquals(2, HttpBackend.groups(ME).get(0).getJSONArray("users").size());

		// Deleted.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		// Long-clicking the only group offers deletion; after confirming, both the server and the
		// list are empty.
		assertTrue(AppHost.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "删除群组"));
		host.settle();
		dialog(null, "确定");
		assertTrue(HttpBackend.groups(ME).isEmpty());
		assertEquals(0, list.getAdapter().getCount());
	}

	/** What the contacts refuse: an empty phone book, an empty search, a request the server refuses. */
	@Test
	public void emptyPhoneBookEmptySearchAndARefusedRequest() throws Exception {
		Activity book = openAddressBook();
		Activity add = header(book, R.id.contact_header_addFriend);
		assertTrue(AppHost.clickText(add.getWindow().getDecorView(), "手机通讯录"));
		Activity phones = host.settle();
		// This test added no phone contacts, so the phone list shows the empty-book toast.
		assertEquals("手机上没有号码记录", AppHost.toastText());
		phones.finish();
		host.settle();

		((EditText) add.findViewById(R.id.search_text)).setText("   ");
		// Text of only spaces is refused with a toast, and the add screen stays on top.
		assertTrue(AppHost.clickText(add.getWindow().getDecorView(), "搜索"));
		assertEquals("搜索内容不能为空！", AppHost.toastText());
		assertTrue(host.settle() instanceof AddNewContacterActivity);

		// The profile offers to add; by the time the request goes, the two are already friends.
		((EditText) add.findViewById(R.id.search_text)).setText("0062");
		assertTrue(AppHost.clickText(add.getWindow().getDecorView(), "搜索"));
		Activity profile = tapRow((ListView) host.settle().findViewById(R.id.listView), HttpBackend.number(FRIEND));
		// The friendship is made on the server after the profile offered adding. The server
		// refuses the request, the toast reports it, and the profile switches to the remove
		// button.
		HttpBackend.makeFriends(ME, FRIEND);
		assertTrue(AppHost.clickText(profile.getWindow().getDecorView(), "加为好友"));
		host.settle();
		dialog(null, "发送");
		assertEquals("对方已经是您的好友", AppHost.toastText());
		assertTrue(shows(profile, "删除好友"));
	}
}
