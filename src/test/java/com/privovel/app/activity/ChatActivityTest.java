package com.privovel.app.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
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
import com.alibaba.fastjson.JSONObject;
import com.privovel.app.R;
import com.privovel.app.activity.contact.ContactInfoActivity;
import com.privovel.app.enums.MessageType;
import com.privovel.app.model.ContactBaseBean;
import com.privovel.app.model.TalkMessageItem;
import com.privovel.app.model.help.MessageDbHelp;
import com.privovel.app.socket.ClientTalker;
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
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.ShadowDialog;

/** Jobs C1-C6: one-to-one chat between a user logged in through the app and a peer on a plain socket. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Microphone.class)
public class ChatActivityTest {
	private static final String ME = "13800000051";
	private static final String PEER = "13800000052";
	private final AppHost host = new AppHost();
	private Socket peer;

	@Before
	public void servers() {
		HttpBackend.start();
		HttpBackend.reset();
		ChatServer.start();
		ChatServer.reset();
		// The client is one per process; this test's application gets a new one.
		ClientTalker.getInstance(RuntimeEnvironment.getApplication(), true);
	}

	@After
	public void close() throws Exception {
		if (peer != null) {
			peer.close();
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
		ListView menu = (ListView) host.click(R.id.tabMine).findViewById(R.id.listView1);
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
	public void c1TextReachesThePeerAndThePeersLinesShowAndAreSaved() throws Exception {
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
		host.settle();
		assertTrue(listed(chat, "收到"));

		// Left with unsent text, the chat keeps it as a draft; opened again it shows the history and the draft.
		((EditText) chat.findViewById(R.id.msg_et)).setText("草稿");
		leave();
		chat = openChat(main, HttpBackend.number(PEER));
		assertTrue(listed(chat, "在吗") && listed(chat, "你好") && listed(chat, "收到"));
		assertEquals("草稿", ((EditText) chat.findViewById(R.id.msg_et)).getText().toString());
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
		float x = at[0];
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

	/** Job C2: a voice message recorded, uploaded, relayed to the peer; the peer's voice message played. */
	@Test
	public void c2VoiceIsRecordedUploadedAndReachesThePeerWhoseVoiceIsPlayed() throws Exception {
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
		host.settle();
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

	/** Job C4: a contact card chosen from the address book reaches the peer, and the card opens the contact. */
	@Test
	public void c4AContactCardReachesThePeerAndOpensTheContact() throws Exception {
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
