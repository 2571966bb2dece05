package com.privovel.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.privovel.app.R;
import com.privovel.app.enums.MessageType;
import com.privovel.app.model.TalkMessageItem;
import com.privovel.app.model.help.MessageDbHelp;
import com.privovel.app.socket.ClientTalker;
import com.privovel.app.view.refleshview.PullToRefreshListView;
import com.privovel.start.AppHost;
import com.privovel.stub.server.ChatServer;
import com.privovel.stub.server.HttpBackend;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job C1: one-to-one chat between a user logged in through the app and a peer on a plain socket. */
@RunWith(RobolectricTestRunner.class)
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

	/** Opens the chat with a peer as the message centre does. */
	private Activity openChat(Activity main, String number) throws Exception {
		main.startActivity(new Intent(main, ChatActivity.class).putExtra("Number", number));
		Activity chat = host.settle();
		assertTrue(chat instanceof ChatActivity);
		return chat;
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
		chat.finish();
		host.settle();
		chat = openChat(main, HttpBackend.number(PEER));
		assertTrue(listed(chat, "在吗") && listed(chat, "你好") && listed(chat, "收到"));
		assertEquals("草稿", ((EditText) chat.findViewById(R.id.msg_et)).getText().toString());
	}

	@Test
	public void aPeerOutsideTheAddressBookIsAskedForAndOnlyAFriendCanBeWritten() throws Exception {
		HttpBackend.register(ME, "secret1");
		HttpBackend.register(PEER, "secret2");
		Activity main = logIn(ME, "secret1");
		Activity chat = openChat(main, HttpBackend.number(PEER));
		assertEquals(View.GONE, chat.findViewById(R.id.layFoot).getVisibility());
		chat.finish();
		host.settle();

		// Friends now on the server only: the chat learns the peer's talk id from getContactInfo.
		HttpBackend.makeFriends(ME, PEER);
		BufferedReader in = connectPeer(HttpBackend.talkId(PEER));
		chat = openChat(main, HttpBackend.number(PEER));
		assertEquals(View.VISIBLE, chat.findViewById(R.id.layFoot).getVisibility());
		JSONObject got = send(chat, "你好", in, HttpBackend.talkId(PEER));
		assertEquals(HttpBackend.talkId(PEER), got.getString("tarTalkId"));
		assertEquals("你好", got.getJSONObject("message").getString("m"));
	}
}
