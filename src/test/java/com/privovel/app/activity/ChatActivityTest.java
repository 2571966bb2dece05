package com.privovel.app.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.app.Dialog;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSON;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.KnownPlaces;
import com.alibaba.fastjson.JSONObject;
import com.privovel.app.R;
import com.privovel.app.activity.contact.ContactInfoActivity;
import com.privovel.app.enums.MessageType;
import com.privovel.app.model.ClientServiceInfoBean;
import com.privovel.app.model.ContactBaseBean;
import com.privovel.app.model.MTalkMessage;
import com.privovel.app.model.TalkMessageItem;
import com.privovel.app.model.help.MessageDbHelp;
import com.privovel.app.upload.mulimage.ImageItem;
import com.privovel.app.upload.mulimage.SelectPicActivity;
import com.privovel.app.upload.mulimage.UploadMulImageActivity;
import com.privovel.app.util.CustomMenuUtil;
import com.privovel.app.util.FilePathUtils;
import com.privovel.start.Microphone;
import com.privovel.app.view.refleshview.PullToRefreshListView;
import com.privovel.start.AppHost;
import com.privovel.stub.server.ChatServer;
import com.privovel.stub.server.HttpBackend;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.ShadowDialog;

/** Chat between a user logged in through the app and a peer on a plain socket; the customer-service console. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the console's rows are measured with real text widths
@Config(shadows = Microphone.class)
public class ChatActivityTest {
	private static final String ME = "13800000051";
	private static final String PEER = "13800000052";
	private final AppHost host = new AppHost();
	private Socket peer;
	private final List<Socket> listeners = new ArrayList<Socket>();

	@Before
	public void servers() {
		HttpBackend.start();
		HttpBackend.reset();
		ChatServer.start();
		ChatServer.reset();
	}

	@After
	public void close() throws Exception {
		if (peer != null) {
			peer.close();
		}
		for (Socket s : listeners) {
			s.close();
		}
	}

	private void peerSend(JSONObject line) throws Exception {
		OutputStream out = peer.getOutputStream();
		out.write((line.toJSONString() + "\n").getBytes("UTF-8"));
		out.flush();
	}

	/** The peer: a plain socket client logged in to the chat server. */
	private BufferedReader connectPeer(String talkId) throws Exception {
		peer = new Socket("127.0.0.1", ChatServer.PORT);
		peer.setSoTimeout(15000);
		JSONObject login = new JSONObject();
		login.put("type", "login");
		login.put("myTalkId", talkId);
		peerSend(login);
		return new BufferedReader(new InputStreamReader(peer.getInputStream(), "UTF-8"));
	}

	private Activity logIn(String number, String pw) throws Exception {
		Activity main = host.logIn(number, pw);
		assertTrue(main instanceof TableMainActivity);
		return main;
	}

	/** Opens the chat with a friend as the user does: the Mine tab's address book, the friend's profile, 发消息. */
	private Activity openChat(Activity main, String number) throws Exception {
		ListView menu = host.mineMenu();
		menu.performItemClick(null, 0, 0);
		ListView contacts = (ListView) host.settle().findViewById(R.id.lvContact);
		for (int i = 0; i < contacts.getAdapter().getCount(); i++) {
			Object item = contacts.getAdapter().getItem(i);
			if (item instanceof ContactBaseBean && number.equals(((ContactBaseBean) item).getUserId())) {
				contacts.performItemClick(null, i, i);
			}
		}
		Activity profile = host.settle();
		assertTrue(profile instanceof ContactInfoActivity);
		assertTrue(AppHost.clickText(profile.getWindow().getDecorView(), "发消息"));
		Activity chat = host.settle();
		assertTrue(chat instanceof ChatActivity);
		return chat;
	}

	/** Goes back from the chat to the main screen. */
	private void leave() throws Exception {
		while (!(host.top() instanceof TableMainActivity)) {
			host.top().finish();
			host.settle();
		}
	}

	private JSONObject send(Activity chat, String text, BufferedReader peerIn, String peerTalkId) throws Exception {
		((EditText) chat.findViewById(R.id.msg_et)).setText(text);
		host.click(R.id.send_btn);
		JSONObject got = JSON.parseObject(peerIn.readLine());
		if (peerTalkId.equals(got.getString("myTalkId"))) {
			got = JSON.parseObject(peerIn.readLine()); // the server's echo of the peer's own line came first
		}
		return got;
	}

	private static boolean listed(Activity chat, String text) {
		ListAdapter a = ((PullToRefreshListView) chat.findViewById(R.id.msg_listView)).getRefreshableView().getAdapter();
		for (int i = 0; i < a.getCount(); i++) {
			Object item = a.getItem(i);
			if (item instanceof TalkMessageItem && text.equals(((TalkMessageItem) item).getM())) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void textReachesThePeerAndThePeersLinesShowAndAreSaved() throws Exception {
		HttpBackend.register(ME, "secret1");
		HttpBackend.register(PEER, "secret2");
		HttpBackend.makeFriends(ME, PEER);
		String me = HttpBackend.talkId(ME);
		String other = HttpBackend.talkId(PEER);

		// The peer writes while the user is away: the server keeps the line.
		BufferedReader in = connectPeer(other);
		JSONObject body = new JSONObject();
		body.put("m", "在吗");
		body.put("mt", MessageType.NormalChat.getType_());
		body.put("u", HttpBackend.number(ME));
		body.put("cid", HttpBackend.number(PEER));
		body.put("t", "@PRIVOVEL_SYSTEM_TIME@");
		JSONObject line = new JSONObject();
		line.put("msgID", "peer-1");
		line.put("myTalkId", other);
		line.put("tarTalkId", me);
		line.put("type", "message");
		line.put("message", body);
		peerSend(line);

		// The line kept while away arrives when the chat logs in.
		Activity main = logIn(ME, "secret1");
		Activity chat = openChat(main, HttpBackend.number(PEER));
		host.settleUntil(() -> listed(host.top(), "在吗"));
		assertTrue(listed(chat, "在吗"));
		assertEquals(HttpBackend.number(PEER), MessageDbHelp.getInstance().getMessage("peer-1").getU());

		JSONObject got = send(chat, "你好", in, other);
		assertEquals("message", got.getString("type"));
		assertEquals(me, got.getString("myTalkId"));
		assertEquals(other, got.getString("tarTalkId"));
		assertEquals("你好", got.getJSONObject("message").getString("m"));
		assertEquals(HttpBackend.number(ME), got.getJSONObject("message").getString("cid"));
		assertTrue(got.getJSONObject("message").getString("t").matches("\\d+"));
		assertTrue(listed(chat, "你好"));
		assertNotNull(MessageDbHelp.getInstance().getMessage(got.getString("msgID")));

		// A line the peer writes while the chat is open shows at once.
		line.put("msgID", "peer-2");
		body.put("m", "收到");
		peerSend(line);
		host.settleUntil(() -> listed(host.top(), "收到"));
		assertTrue(listed(chat, "收到"));

		// Left with unsent text, the chat keeps it as a draft; opened again it shows the history and the draft.
		((EditText) chat.findViewById(R.id.msg_et)).setText("草稿");
		leave();
		chat = openChat(main, HttpBackend.number(PEER));
		assertTrue(listed(chat, "在吗") && listed(chat, "你好") && listed(chat, "收到"));
		assertEquals("草稿", ((EditText) chat.findViewById(R.id.msg_et)).getText().toString());

		// The emoji keyboard's delete key after a "]" that no "[" opens removes that one character.
		EditText draft = (EditText) chat.findViewById(R.id.msg_et);
		draft.setText("草稿]");
		draft.setSelection(3);
		((ChatActivity) chat).keyClickedIndex(20);
		assertEquals("草稿", draft.getText().toString());
	}

	@Test
	public void aPeerOutsideTheAddressBookIsAskedForAndOnlyAFriendCanBeWritten() throws Exception {
		HttpBackend.register(ME, "secret1");
		HttpBackend.register(PEER, "secret2");
		// The peer's chat is an item of the message centre.
		HttpBackend.postTalk(ME, HttpBackend.number(PEER), "新的聊天");
		Activity main = logIn(ME, "secret1");
		((ListView) main.findViewById(R.id.listView)).performItemClick(null, 0, 0);
		Activity chat = host.settle();
		assertTrue(chat instanceof ChatActivity);
		assertEquals(View.GONE, chat.findViewById(R.id.layFoot).getVisibility());
		leave();

		// Friends now on the server only: the chat learns the peer's talk id from getContactInfo.
		HttpBackend.makeFriends(ME, PEER);
		BufferedReader in = connectPeer(HttpBackend.talkId(PEER));
		((ListView) main.findViewById(R.id.listView)).performItemClick(null, 0, 0);
		chat = host.settle();
		assertEquals(View.VISIBLE, chat.findViewById(R.id.layFoot).getVisibility());
		JSONObject got = send(chat, "你好", in, HttpBackend.talkId(PEER));
		assertEquals(HttpBackend.talkId(PEER), got.getString("tarTalkId"));
		assertEquals("你好", got.getJSONObject("message").getString("m"));
	}

	/** The peer's next line that is not the server's echo of one of its own. */
	private JSONObject fromUser(BufferedReader peerIn, String peerTalkId) throws Exception {
		JSONObject got = JSON.parseObject(peerIn.readLine());
		return peerTalkId.equals(got.getString("myTalkId")) ? fromUser(peerIn, peerTalkId) : got;
	}

	/** A finger on the record button: down, held for the given time (of the looper and of the wall clock), up. */
	private void holdToTalk(Activity chat, long millis) throws Exception {
		View button = chat.findViewById(R.id.btnRecorder);
		int[] at = new int[2];
		button.getLocationInWindow(at);
		float x = at[0] + button.getWidth() / 2f;
		float y = at[1] + button.getHeight() / 2f;
		chat.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		for (long held = 0; held < millis; held += 100) { // the app times it by the wall clock
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(100);
		}
		chat.dispatchTouchEvent(MotionEvent.obtain(0, millis, MotionEvent.ACTION_UP, x, y, 0));
		Thread.sleep(200); // the recorder's thread ends the file
		host.settle();
	}

	/** A voice message recorded, uploaded, relayed to the peer; the peer's voice message played. */
	@Test
	public void voiceIsRecordedUploadedAndReachesThePeerWhoseVoiceIsPlayed() throws Exception {
		HttpBackend.register(ME, "secret1");
		HttpBackend.register(PEER, "secret2");
		HttpBackend.makeFriends(ME, PEER);
		String other = HttpBackend.talkId(PEER);
		BufferedReader in = connectPeer(other);
		Activity chat = openChat(logIn(ME, "secret1"), HttpBackend.number(PEER));
		host.click(R.id.btnMode);
		assertEquals(View.VISIBLE, chat.findViewById(R.id.btnRecorder).getVisibility());

		// Half a second is too short: nothing is sent.
		holdToTalk(chat, 500);
		assertEquals(0, HttpBackend.fileCount());

		holdToTalk(chat, 2500);
		JSONObject got = fromUser(in, other);
		JSONObject voice = got.getJSONObject("message");
		assertEquals(MessageType.VoiceChat.getType_(), voice.getString("mt"));
		assertEquals(2, voice.getIntValue("vl"));
		byte[] recorded = Files.readAllBytes(new File(FilePathUtils.getRecorderFilePath(voice.getString("m"))).toPath());
		assertTrue(recorded.length > 1000);
		assertArrayEquals(recorded, HttpBackend.file(voice.getString("url")));
		// The peer fetches the sound from its URL.
		assertArrayEquals(recorded, readAll(new URL(voice.getString("url")).openStream()));

		// The peer answers with its own voice message; the user taps it and it plays from its URL.
		JSONObject answer = new JSONObject();
		answer.put("m", "peer-voice-1");
		answer.put("mt", MessageType.VoiceChat.getType_());
		answer.put("vl", 2);
		answer.put("url", voice.getString("url"));
		answer.put("u", HttpBackend.number(ME));
		answer.put("cid", HttpBackend.number(PEER));
		answer.put("t", "@PRIVOVEL_SYSTEM_TIME@");
		JSONObject line = new JSONObject();
		line.put("msgID", "peer-voice");
		line.put("myTalkId", other);
		line.put("tarTalkId", HttpBackend.talkId(ME));
		line.put("type", "message");
		line.put("message", answer);
		peerSend(line);
		host.settleUntil(() -> listed(chat, "peer-voice-1"));
		assertTrue(listed(chat, "peer-voice-1"));
		ListView lv = ((PullToRefreshListView) chat.findViewById(R.id.msg_listView)).getRefreshableView();
		boolean tapped = false;
		for (int i = 0; i < lv.getChildCount() && !tapped; i++) {
			View left = lv.getChildAt(i).findViewById(R.id.tvVoiceLeft);
			if (left != null && left.isShown()) {
				tapped = left.performClick();
			}
		}
		assertTrue(tapped);
		host.settle();
		assertArrayEquals(recorded, Files.readAllBytes(new File(FilePathUtils.getRecorderFilePath("peer-voice-1")).toPath()));
		assertEquals(1, MessageDbHelp.getInstance().getMessage("peer-voice").getIp());
	}

	/** Taps the first shown view with the id in the chat's list rows; false when none shows. */
	private static boolean tapInRows(Activity chat, int id) {
		ListView lv = ((PullToRefreshListView) chat.findViewById(R.id.msg_listView)).getRefreshableView();
		for (int i = 0; i < lv.getChildCount(); i++) {
			View v = lv.getChildAt(i).findViewById(id);
			if (v != null && v.isShown()) {
				return v.performClick();
			}
		}
		return false;
	}

	private static boolean shows(View v, String text) {
		boolean found = v instanceof TextView && text.contentEquals(((TextView) v).getText());
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			found |= shows(((ViewGroup) v).getChildAt(i), text);
		}
		return found;
	}

	/** Opens the chat's panel (图片, 名片, 位置) and taps the item. */
	private void panel(Activity chat, String item) throws Exception {
		host.click(R.id.btnTypeSelect);
		List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(chat.getWindowManager())).getViews();
		GridView grid = null;
		for (View v = windows.get(windows.size() - 1).findViewById(R.id.face_pager); grid == null; v = ((ViewGroup) v).getChildAt(0)) {
			grid = v instanceof GridView ? (GridView) v : null;
		}
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			View cell = grid.getAdapter().getView(i, null, grid);
			if (shows(cell, item)) {
				cell.findViewById(R.id.layContainer).performClick();
			}
		}
		host.settle();
	}

	/** A contact card chosen from the address book reaches the peer, and the card opens the contact. */
	@Test
	public void aContactCardReachesThePeerAndOpensTheContact() throws Exception {
		String third = "13800000053";
		HttpBackend.register(ME, "secret1");
		HttpBackend.register(PEER, "secret2");
		HttpBackend.register(third, "secret3");
		HttpBackend.makeFriends(ME, PEER);
		HttpBackend.makeFriends(ME, third);
		String other = HttpBackend.talkId(PEER);
		BufferedReader in = connectPeer(other);
		Activity chat = openChat(logIn(ME, "secret1"), HttpBackend.number(PEER));
		// Send with nothing typed sends nothing.
		host.click(R.id.send_btn);
		assertEquals(0, ((PullToRefreshListView) chat.findViewById(R.id.msg_listView)).getRefreshableView().getAdapter().getCount());

		panel(chat, "名片");
		Activity select = host.top();
		assertTrue(select instanceof SelectSingleConversationActivity);
		ListView contacts = (ListView) select.findViewById(R.id.lvContact);
		for (int i = 0; i < contacts.getAdapter().getCount(); i++) {
			Object row = contacts.getAdapter().getItem(i);
			if (row instanceof ContactBaseBean && HttpBackend.number(third).equals(((ContactBaseBean) row).getUserId())) {
				contacts.performItemClick(null, i, i);
			}
		}
		assertTrue(host.settle() == chat);
		Dialog ask = ShadowDialog.getLatestDialog();
		assertTrue(AppHost.clickText(ask.getWindow().getDecorView(), "发送"));
		host.settle();

		JSONObject card = fromUser(in, other).getJSONObject("message");
		assertEquals(MessageType.ShareNameCard.getType_(), card.getString("mt"));
		assertEquals(HttpBackend.number(third), card.getString("m"));
		assertEquals(HttpBackend.talkId(third), JSON.parseObject(card.getString("sc")).getString("userTalkid"));

		assertTrue(tapInRows(chat, R.id.layShareRight));
		Activity profile = host.settle();
		assertTrue(profile instanceof ContactInfoActivity);
		assertEquals("昵称：" + third, ((TextView) profile.findViewById(R.id.userName)).getText().toString());
	}

	/** A user logged in on a plain socket of its own, which only listens. */
	private BufferedReader listen(String talkId) throws Exception {
		Socket s = new Socket("127.0.0.1", ChatServer.PORT);
		listeners.add(s);
		s.setSoTimeout(15000);
		JSONObject login = new JSONObject();
		login.put("type", "login");
		login.put("myTalkId", talkId);
		s.getOutputStream().write((login.toJSONString() + "\n").getBytes("UTF-8"));
		return new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8"));
	}

	/** A line from the peer to the user: a message of the type with its text m and, if given, its sc. */
	private JSONObject peerLine(String mid, MessageType type, String m, String sc) {
		JSONObject body = new JSONObject();
		body.put("m", m);
		body.put("mt", type.getType_());
		body.put("sc", sc);
		body.put("u", HttpBackend.number(ME));
		body.put("cid", HttpBackend.number(PEER));
		body.put("t", "@PRIVOVEL_SYSTEM_TIME@");
		JSONObject line = new JSONObject();
		line.put("msgID", mid);
		line.put("myTalkId", HttpBackend.talkId(PEER));
		line.put("tarTalkId", HttpBackend.talkId(ME));
		line.put("type", "message");
		line.put("message", body);
		return line;
	}

	/** The row of the chat's list that shows the message with text m, as the list's adapter builds it. */
	private static View row(Activity chat, String m) {
		ListView lv = ((PullToRefreshListView) chat.findViewById(R.id.msg_listView)).getRefreshableView();
		ListAdapter a = lv.getAdapter();
		for (int i = 0; i < a.getCount(); i++) {
			if (a.getItem(i) instanceof TalkMessageItem && m.equals(((TalkMessageItem) a.getItem(i)).getM())) {
				return a.getView(i, null, lv);
			}
		}
		return null;
	}

	/** Long-presses the view of a message's row and taps the item of the menu that opens. */
	private void menu(Activity chat, String m, int id, String item) throws Exception {
		assertTrue(row(chat, m).findViewById(id).performLongClick());
		host.settle();
		assertTrue(AppHost.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), item));
		host.settle();
	}

	/** On the contact multi-select opened by 更多联系人, ticks the users, then 确定. */
	private void pickContacts(String... numbers) throws Exception {
		Activity select = host.top();
		assertTrue(select instanceof SelectConversationActivity);
		Activity mul = host.click(R.id.tvMoreContact);
		assertTrue(mul instanceof MulSelectConversationActivity);
		assertFalse(mul.findViewById(R.id.btnConfirm).isEnabled()); // nobody ticked: no confirming
		ListView lv = (ListView) mul.findViewById(R.id.lvContact);
		for (String number : numbers) {
			for (int i = 0; i < lv.getAdapter().getCount(); i++) {
				if (HttpBackend.number(number).equals(((ContactBaseBean) lv.getAdapter().getItem(i)).getUserId())) {
					lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, i);
				}
			}
		}
		host.click(R.id.btnConfirm);
	}

	/** A message is copied, forwarded to two friends, shared with a note, its images viewed, and deleted. */
	@Test
	public void aMessageIsCopiedForwardedSharedViewedAndDeleted() throws Exception {
		String third = "13800000053";
		String fourth = "13800000054";
		HttpBackend.register(ME, "secret1");
		HttpBackend.register(PEER, "secret2");
		HttpBackend.register(third, "secret3");
		HttpBackend.register(fourth, "secret4");
		HttpBackend.makeFriends(ME, PEER);
		HttpBackend.makeFriends(ME, third);
		HttpBackend.makeFriends(ME, fourth);
		connectPeer(HttpBackend.talkId(PEER));
		BufferedReader thirdIn = listen(HttpBackend.talkId(third));
		BufferedReader fourthIn = listen(HttpBackend.talkId(fourth));
		String pic1 = "http://127.0.0.1:" + HttpBackend.PORT + "/gf/files/a1.jpg";
		String pic2 = "http://127.0.0.1:" + HttpBackend.PORT + "/gf/files/a2.jpg";
		peerSend(peerLine("p1", MessageType.NormalChat, "明天九点开会", null));
		JSONObject share = peerLine("p2", MessageType.ShareChat, "周报", "本周进度");
		share.getJSONObject("message").put("url", "http://127.0.0.1:" + HttpBackend.PORT + "/report.html");
		peerSend(share);
		peerSend(peerLine("p3", MessageType.ImageChat, pic1, null));
		peerSend(peerLine("p4", MessageType.ImageChat, pic2, null));
		Activity chat = openChat(logIn(ME, "secret1"), HttpBackend.number(PEER));
		assertTrue(listed(chat, pic2));

		menu(chat, "明天九点开会", R.id.tvChatLeft, "复制");
		ClipboardManager clip = (ClipboardManager) chat.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("明天九点开会", clip.getPrimaryClip().getItemAt(0).getText().toString());

		// Forwarded to two friends chosen on the multi-select.
		menu(chat, "明天九点开会", R.id.tvChatLeft, "转发");
		pickContacts(third, fourth);
		for (BufferedReader in : new BufferedReader[] { thirdIn, fourthIn }) {
			JSONObject got = JSON.parseObject(in.readLine());
			assertEquals(HttpBackend.talkId(ME), got.getString("myTalkId"));
			assertEquals("明天九点开会", got.getJSONObject("message").getString("m"));
			assertEquals(MessageType.NormalChat.getType_(), got.getJSONObject("message").getString("mt"));
		}
		assertTrue(host.settle() == chat);
		assertEquals("转发成功", AppHost.toastText());

		// The shared item goes out through 我的好友, the multi-select and the share dialog, with a note.
		menu(chat, "周报", R.id.layShareLeft, "分享");
		assertTrue(AppHost.clickText(host.top().getWindow().getDecorView(), "我的好友"));
		host.settle();
		pickContacts(third);
		Activity dialog = host.top();
		assertTrue(dialog instanceof ShareDialogActivity);
		assertEquals("周报", ((TextView) dialog.findViewById(R.id.tvTitle)).getText().toString());
		((EditText) dialog.findViewById(R.id.etContent)).setText("请看");
		host.click(R.id.btnConfirm);
		JSONObject shared = JSON.parseObject(thirdIn.readLine()).getJSONObject("message");
		assertEquals(MessageType.ShareChat.getType_(), shared.getString("mt"));
		assertEquals("周报", shared.getString("m"));
		assertEquals("本周进度", shared.getString("sc"));
		assertEquals(share.getJSONObject("message").getString("url"), shared.getString("url"));
		assertEquals("请看", JSON.parseObject(thirdIn.readLine()).getJSONObject("message").getString("m"));
		assertTrue(host.settle() == chat);

		// The second picture opens the gallery of both, on its page.
		row(chat, pic2).findViewById(R.id.imgPicLeft).performClick();
		Activity gallery = host.settle();
		assertTrue(gallery instanceof ImageGalleryActivity);
		assertArrayEquals(new String[] { pic1, pic2 }, gallery.getIntent().getStringArrayExtra("urls"));
		assertEquals("2/2", ((TextView) gallery.findViewById(R.id.gallery_index)).getText().toString());
		gallery.finish();
		host.settle();

		menu(chat, "明天九点开会", R.id.tvChatLeft, "删除");
		assertFalse(listed(chat, "明天九点开会"));
		assertNull(MessageDbHelp.getInstance().getMessage("p1"));
		assertTrue(listed(chat, "周报"));
	}

	/** A picture on the phone's storage card, in the camera's folder. */
	private static File picture(String name, String content) throws Exception {
		File f = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/" + name);
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), ("\u00ff\u00d8" + content).getBytes("ISO-8859-1"));
		return f;
	}

	/** In the chat's 图片: ticks the pictures on SelectPicActivity, 确定, then 上传 on UploadMulImageActivity. */
	private void sendPictures(Activity chat, File... pictures) throws Exception {
		panel(chat, "图片");
		Activity select = host.top();
		assertTrue(select instanceof SelectPicActivity);
		View done = (View) CustomMenuUtil.getButton(select, null, "btnConfirm");
		assertFalse(done.isEnabled()); // nothing ticked: nothing to send
		GridView grid = (GridView) select.findViewById(R.id.gridview);
		for (File f : pictures) {
			for (int i = 0; i < grid.getAdapter().getCount(); i++) {
				if (f.getPath().equals(((ImageItem) grid.getAdapter().getItem(i)).imagePath)) {
					grid.getAdapter().getView(i, null, grid).findViewById(R.id.image_select_check).performClick();
					host.settle();
				}
			}
		}
		assertTrue(done.isEnabled() && AppHost.clickText(select.getWindow().getDecorView(), "确定(" + pictures.length + "/9)"));
		assertTrue(host.settle() instanceof UploadMulImageActivity);
		host.click(R.id.btnUpload);
	}

	/** Pictures picked from the phone's storage are uploaded, once per content, and their URLs reach the peer. */
	@Test
	public void picturesAreUploadedOnceAndTheirUrlsReachThePeer() throws Exception {
		HttpBackend.register(ME, "secret1");
		HttpBackend.register(PEER, "secret2");
		HttpBackend.makeFriends(ME, PEER);
		String other = HttpBackend.talkId(PEER);
		BufferedReader in = connectPeer(other);
		File p1 = picture("p1.jpg", "first picture");
		File p2 = picture("p2.jpg", "second picture");
		File p3 = picture("p3.jpg", "third picture");
		Activity chat = openChat(logIn(ME, "secret1"), HttpBackend.number(PEER));

		sendPictures(chat, p1, p2);
		assertTrue(host.top() == chat);
		JSONObject first = fromUser(in, other).getJSONObject("message");
		JSONObject second = fromUser(in, other).getJSONObject("message");
		assertEquals(MessageType.ImageChat.getType_(), first.getString("mt"));
		assertEquals(MessageType.ImageChat.getType_(), second.getString("mt"));
		assertArrayEquals(Files.readAllBytes(p1.toPath()), readAll(new URL(first.getString("m")).openStream()));
		assertArrayEquals(Files.readAllBytes(p2.toPath()), readAll(new URL(second.getString("m")).openStream()));
		assertEquals(2, HttpBackend.fileCount());
		assertTrue(listed(chat, first.getString("m")) && listed(chat, second.getString("m")));

		// The first picture again, with a new one: only the new one is uploaded; the first keeps its URL.
		sendPictures(chat, p1, p3);
		JSONObject again = fromUser(in, other).getJSONObject("message");
		JSONObject third = fromUser(in, other).getJSONObject("message");
		assertEquals(first.getString("m"), again.getString("m"));
		assertArrayEquals(Files.readAllBytes(p3.toPath()), HttpBackend.file(third.getString("m")));
		assertEquals(3, HttpBackend.fileCount());
	}

	/** A picture whose upload fails (the server is out of reach) is not sent, and is uploaded when tried again. */
	@Test
	public void aFailedUploadSendsNothingAndIsUploadedNextTime() throws Exception {
		HttpBackend.register(ME, "secret1");
		HttpBackend.register(PEER, "secret2");
		HttpBackend.makeFriends(ME, PEER);
		String other = HttpBackend.talkId(PEER);
		BufferedReader in = connectPeer(other);
		File p1 = picture("p1.jpg", "a picture");
		Activity chat = openChat(logIn(ME, "secret1"), HttpBackend.number(PEER));

		HttpBackend.stop();
		sendPictures(chat, p1);
		HttpBackend.start();
		assertTrue(host.top() == chat);
		assertEquals("上传失败,请检查网络", AppHost.toastText());
		assertEquals(0, HttpBackend.fileCount());

		sendPictures(chat, p1);
		JSONObject sent = fromUser(in, other).getJSONObject("message"); // the first line the peer gets
		assertEquals(MessageType.ImageChat.getType_(), sent.getString("mt"));
		assertArrayEquals(Files.readAllBytes(p1.toPath()), HttpBackend.file(sent.getString("m")));
	}

	/** A place found by the search is shared with its map picture; the place the peer shares opens on the map. */
	@Test
	public void aPlaceFoundBySearchIsSharedAndTheSharedPlaceOpensOnTheMap() throws Exception {
		System.setProperty("privovel.location.lat", "24.9000");
		System.setProperty("privovel.location.lng", "118.7000");
		System.setProperty("privovel.location.city", "泉州");
		KnownPlaces.add("晋江机场", "晋江市机场路1号", "泉州", "晋江", new LatLng(24.806439, 118.599567));
		KnownPlaces.add("世纪公园", "晋江市世纪大道", "泉州", "晋江", new LatLng(24.800436, 118.578834));
		try {
			HttpBackend.register(ME, "secret1");
			HttpBackend.register(PEER, "secret2");
			HttpBackend.makeFriends(ME, PEER);
			String other = HttpBackend.talkId(PEER);
			BufferedReader in = connectPeer(other);
			Activity chat = openChat(logIn(ME, "secret1"), HttpBackend.number(PEER));

			panel(chat, "位置");
			Activity share = host.top();
			assertTrue(share instanceof ShareLocation);
			// Where the phone is, the search knows no place: nothing to send.
			assertEquals("抱歉,地址读取失败，未能找到所属城市信息", AppHost.toastText());
			assertTrue(AppHost.clickText(share.getWindow().getDecorView(), "发送"));
			host.settle();
			assertEquals("请选择位置", AppHost.toastText());

			assertTrue(AppHost.clickText(share.getWindow().getDecorView(), "搜索"));
			Activity search = host.settle();
			assertTrue(search instanceof ShareLocationSearch);
			((EditText) search.findViewById(R.id.etSearch)).setText("机场");
			host.click(R.id.btnSearch);
			((ListView) search.findViewById(R.id.listView)).performItemClick(null, 0, 0);
			assertTrue(host.settle() == share);
			ListView places = (ListView) share.findViewById(R.id.listView);
			assertEquals(2, places.getAdapter().getCount()); // the map's centre, then the place found there
			places.performItemClick(null, 1, 1);
			assertTrue(AppHost.clickText(share.getWindow().getDecorView(), "发送"));
			assertTrue(host.settle() == chat);

			JSONObject sent = fromUser(in, other).getJSONObject("message");
			assertEquals(MessageType.ShareLocation.getType_(), sent.getString("mt"));
			JSONObject place = JSON.parseObject(sent.getString("sc"));
			assertEquals("晋江机场", place.getString("name"));
			assertEquals("晋江市机场路1号", place.getString("address"));
			assertEquals("118.599567,24.806439", place.getString("location"));
			assertTrue(HttpBackend.file(place.getString("url")).length > 0); // the map's picture

			// The peer shares the park back; the user taps it and the map shows that place.
			JSONObject park = new JSONObject();
			park.put("name", "世纪公园");
			park.put("address", "晋江市世纪大道");
			park.put("location", "118.578834,24.800436");
			peerSend(peerLine("peer-place", MessageType.ShareLocation, "[位置]", park.toJSONString()));
			host.settleUntil(() -> listed(chat, "[位置]"));
			assertTrue(tapInRows(chat, R.id.layShareLeft));
			Activity map = host.settle();
			assertTrue(map instanceof MapShowActivity);
			assertEquals("名称：世纪公园", ((TextView) map.findViewById(R.id.map_title)).getText().toString());
			assertEquals("简介：晋江市世纪大道", ((TextView) map.findViewById(R.id.map_info)).getText().toString());
		} finally {
			KnownPlaces.clear();
			System.clearProperty("privovel.location.lat");
			System.clearProperty("privovel.location.lng");
			System.clearProperty("privovel.location.city");
		}
	}

	/** A customer's line to the shop's customer service, as the customer's side writes it. */
	private static JSONObject customerLine(String customer, String text) {
		JSONObject body = new JSONObject();
		body.put("action", "message");
		body.put("msg", text);
		body.put("user_name", HttpBackend.number(customer));
		body.put("nickname", "顾客甲");
		body.put("shopid", "shop1");
		body.put("shopName", "一号店");
		JSONObject line = new JSONObject();
		line.put("msgID", "c-" + text);
		line.put("myTalkId", HttpBackend.talkId(customer));
		line.put("type", "csmsg_Message");
		line.put("message", body);
		return line;
	}

	private static boolean said(Activity console, String text) {
		ListAdapter a = ((PullToRefreshListView) console.findViewById(R.id.msg_listView)).getRefreshableView().getAdapter();
		for (int i = 0; a != null && i < a.getCount(); i++) {
			if (a.getItem(i) instanceof MTalkMessage && text.equals(((MTalkMessage) a.getItem(i)).getMsg())) {
				return true;
			}
		}
		return false;
	}

	/** The staff's console lists a customer's room, opens its history, locks it and answers the customer. */
	@Test
	public void theConsoleOpensACustomersRoomLocksItAndAnswers() throws Exception {
		HttpBackend.register(ME, "secret1");
		HttpBackend.register(PEER, "secret2");
		HttpBackend.addMenuItem("客服", "openFun", "openCsActivity");
		BufferedReader in = connectPeer(HttpBackend.talkId(PEER));
		peerSend(customerLine(PEER, "请问有货吗"));
		peerSend(customerLine(PEER, "什么时候发货"));

		Activity main = logIn(ME, "secret1");
		Activity console = openConsole(main);
		ListView rooms = (ListView) console.findViewById(R.id.listViewCustom);
		ClientServiceInfoBean room = (ClientServiceInfoBean) rooms.getAdapter().getItem(0);
		assertEquals(HttpBackend.number(PEER), room.getName());
		assertEquals("顾客甲", room.getNickname());
		assertEquals("一号店", room.getShopName());

		rooms.performItemClick(null, 0, 0);
		host.settleUntil(() -> said(console, "请问有货吗") && said(console, "什么时候发货"));
		assertTrue(said(console, "请问有货吗") && said(console, "什么时候发货"));
		assertFalse(rooms.isShown()); // the list closed over the chat

		// Locked to this staff member: the server tells every console.
		rooms.getOnItemLongClickListener().onItemLongClick(rooms, rooms.getChildAt(0), 0, 0);
		assertTrue(AppHost.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "锁定"));
		host.settle();
		String locked = ((ClientServiceInfoBean) rooms.getAdapter().getItem(0)).getLocked();
		assertTrue(locked, locked.contains("[" + HttpBackend.number(ME) + "]"));
		// The locked row keeps the customer's name readable beside the lock text.
		View lockedRow = rooms.getChildAt(0);
		assertTrue(((TextView) lockedRow.findViewById(R.id.tvLock)).getText().length() > 0);
		assertTrue(lockedRow.findViewById(R.id.tvClientName).getWidth() > lockedRow.getWidth() / 5);

		// Blank text is not sent; the answer reaches the customer.
		((EditText) console.findViewById(R.id.msg_et)).setText(" \n ");
		host.click(R.id.send_btn);
		((EditText) console.findViewById(R.id.msg_et)).setText("有货，今天发");
		host.click(R.id.send_btn);
		JSONObject answer;
		do {
			answer = JSON.parseObject(in.readLine()).getJSONObject("message");
		} while (HttpBackend.number(PEER).equals(answer.getString("user_name")));
		assertEquals("有货，今天发", answer.getString("msg"));
		assertEquals(HttpBackend.number(ME), answer.getString("user_name"));
		assertEquals(room.getRoomid(), answer.getString("roomid"));
		assertTrue(said(console, "有货，今天发"));

		// A voice answer, recorded and uploaded as in the chat: the customer gets its URL, where the recording is kept.
		host.click(R.id.btnMode);
		holdToTalk(console, 2500);
		do {
			answer = JSON.parseObject(in.readLine()).getJSONObject("message");
		} while (HttpBackend.number(PEER).equals(answer.getString("user_name")));
		assertEquals("message_voice", answer.getString("action"));
		JSONObject voice = JSON.parseObject(answer.getString("msg"));
		assertEquals(2, voice.getIntValue("voice_length"));
		byte[] recorded = Files.readAllBytes(new File(FilePathUtils.getRecorderFilePath(voice.getString("voice_name"))).toPath());
		assertTrue(recorded.length > 1000);
		assertArrayEquals(recorded, HttpBackend.file(voice.getString("voice_url")));

		// The customer's next line shows at once.
		peerSend(customerLine(PEER, "好的"));
		host.settleUntil(() -> said(console, "好的"));
		assertTrue(said(console, "好的"));

		// Opened again, the console gets the room still locked from the server.
		leave();
		ListView again = (ListView) openConsole(main).findViewById(R.id.listViewCustom);
		assertEquals(locked, ((ClientServiceInfoBean) again.getAdapter().getItem(0)).getLocked());
	}

	/** The Mine tab's 客服 item (the tool menu's openCsActivity) opens the console. */
	private Activity openConsole(Activity main) throws Exception {
		ListView menu = host.mineMenu();
		for (int i = 0; i < menu.getAdapter().getCount(); i++) {
			if (shows(menu.getAdapter().getView(i, null, menu), "客服")) {
				menu.performItemClick(null, i, i);
			}
		}
		Activity console = host.settleUntil(() -> host.top() instanceof ClientServiceActivity
				&& ((ListView) host.top().findViewById(R.id.listViewCustom)).getCount() > 0); // the rooms the server lists
		assertTrue(console instanceof ClientServiceActivity);
		return console;
	}

	private static byte[] readAll(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) != -1;) {
			out.write(buf, 0, n);
		}
		in.close();
		return out.toByteArray();
	}
}
