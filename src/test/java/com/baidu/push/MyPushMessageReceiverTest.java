package com.baidu.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.baidu.android.pushservice.PushConstants;
import com.privovel.app.activity.ChatActivity;
import com.privovel.app.activity.MessageCenterActivity;
import com.privovel.app.activity.TableMainActivity;
import com.privovel.app.activity.login.AppFirstActivity;
import com.privovel.app.activity.login.LoginActivity;
import com.privovel.app.enums.MessageType;
import com.privovel.app.model.TalkMessageItem;
import com.privovel.app.model.help.ContactDBHelper;
import com.privovel.app.model.help.MessageDbHelp;
import com.privovel.app.receiver.MessageReceiver;
import com.privovel.start.AppHost;
import com.privovel.stub.server.HttpBackend;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Receiving messages and push notices: what the push service hands the app's receiver, from the receiver on. */
@RunWith(RobolectricTestRunner.class)
public class MyPushMessageReceiverTest {
	private static final String ME = "13800000071";
	private static final String PEER = "13800000072";
	private static final String NEW_FRIEND = "13800000073";
	private final AppHost host = new AppHost();
	private final Application app = RuntimeEnvironment.getApplication();
	private int seq;

	@Before
	public void accounts() {
		HttpBackend.start();
		HttpBackend.reset();
		HttpBackend.register(ME, "secret71");
		HttpBackend.register(PEER, "secret72");
		HttpBackend.register(NEW_FRIEND, "secret73");
		HttpBackend.makeFriends(ME, PEER);
	}

	/** The push service hands the app a message, as its broadcast. */
	private void push(String message) throws Exception {
		app.sendBroadcast(new Intent(PushConstants.ACTION_MESSAGE).setPackage(app.getPackageName())
				.putExtra(PushConstants.EXTRA_PUSH_MESSAGE, message));
		host.settle();
	}

	private String line(String type, String tarTalkId, JSONObject body) {
		JSONObject line = new JSONObject();
		line.put("msgID", "push-" + (++seq));
		line.put("myTalkId", HttpBackend.talkId(PEER));
		line.put("tarTalkId", tarTalkId);
		line.put("type", type);
		line.put("message", body);
		return line.toJSONString();
	}

	private String pushAction(String action, Object actionInfo) {
		JSONObject body = new JSONObject();
		body.put("title", "通知");
		body.put("context", "内容 " + action);
		body.put("action", action);
		body.put("actionInfo", actionInfo == null ? null : JSONObject.toJSONString(actionInfo));
		return line("push", HttpBackend.talkId(ME), body);
	}

	private int broadcasts(String action) {
		int n = 0;
		for (Intent i : shadowOf(app).getBroadcastIntents()) {
			n += action.equals(i.getAction()) ? 1 : 0;
		}
		return n;
	}

	private List<Notification> notifications() {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	@Test
	public void bindingChatMessagesAndPushActionsEachDoWhatTheReceiverSays() throws Exception {
		// A guest's start binds nothing, and the app stays on its login screen.
		assertTrue(host.launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClass(app, AppFirstActivity.class)) instanceof LoginActivity);
		assertNull(MyPushMessageReceiver.userID);
		Activity main = host.logIn(ME, "secret71");
		assertTrue(main instanceof TableMainActivity);
		String me = HttpBackend.number(ME);
		String peer = HttpBackend.number(PEER);

		// Logged in, the app binds: the push user id reaches the server through PostBaiduUidService.
		assertNotNull(MyPushMessageReceiver.userID);
		assertEquals(MyPushMessageReceiver.userID, HttpBackend.pushUserId(ME));

		// A chat message while the app is in the background: saved, broadcast, and its notification opens the chat.
		host.home();
		JSONObject body = new JSONObject();
		body.put("m", "晚上见");
		body.put("mt", MessageType.NormalChat.getType_());
		body.put("u", me);
		body.put("cid", peer);
		body.put("t", "1700000000000");
		String chatLine = line("message", HttpBackend.talkId(ME), body);
		push(chatLine);
		String mid = "push-" + seq;
		TalkMessageItem saved = MessageDbHelp.getInstance().getMessage(mid);
		assertEquals("晚上见", saved.getM());
		assertEquals(peer, saved.getU());
		assertEquals(1, broadcasts(MessageReceiver.RECEIVING_MESSAGE_TALK));
		Notification chatNotice = null;
		for (long end = System.currentTimeMillis() + 5000; chatNotice == null && System.currentTimeMillis() < end;) {
			Thread.sleep(50); // posted from the receiver's own worker thread
			chatNotice = notifications().isEmpty() ? null : notifications().get(0);
		}
		assertEquals(PEER + "的新消息", shadowOf(chatNotice).getContentTitle().toString());
		assertEquals("晚上见", shadowOf(chatNotice).getContentText().toString());
		// The same message handed again (the push service repeats) is neither saved nor broadcast twice.
		app.sendBroadcast(new Intent(PushConstants.ACTION_MESSAGE).setPackage(app.getPackageName())
				.putExtra(PushConstants.EXTRA_PUSH_MESSAGE, chatLine.replace("push-" + seq, mid)));
		host.settle();
		assertEquals(1, broadcasts(MessageReceiver.RECEIVING_MESSAGE_TALK));
		Activity chat = host.launch(shadowOf(chatNotice.contentIntent).getSavedIntent());
		assertTrue(chat instanceof ChatActivity);
		assertEquals(peer, chat.getIntent().getStringExtra("Number"));
		chat.finish();
		host.settle();

		// questFriendSuccess adds the new friend to the address book; deleteFriend and addWhoAttMe tell the screens.
		JSONObject friend = new JSONObject();
		friend.put("userId", HttpBackend.number(NEW_FRIEND));
		friend.put("userName", "新朋友");
		friend.put("userTalkid", HttpBackend.talkId(NEW_FRIEND));
		assertNull(ContactDBHelper.getInstance()._getContact(me, HttpBackend.number(NEW_FRIEND), ContactDBHelper.USER));
		push(pushAction("questFriendSuccess", friend));
		assertEquals("新朋友", ContactDBHelper.getInstance()
				._getContact(me, HttpBackend.number(NEW_FRIEND), ContactDBHelper.USER).getUserName());
		assertEquals(1, broadcasts("com.privovel.apptestfriend_change"));
		push(pushAction("deleteFriend", null));
		assertEquals(2, broadcasts("com.privovel.apptestfriend_change"));
		int mcNotices = broadcasts("com.privovel.apptestmessage_notice");
		push(pushAction("addWhoAttMe", null));
		assertEquals(mcNotices + 1, broadcasts("com.privovel.apptestmessage_notice"));

		// An unknown type, or a line that is no message, does nothing.
		int before = shadowOf(app).getBroadcastIntents().size();
		push(line("voteResult", HttpBackend.talkId(ME), body));
		push("{not json");
		assertEquals(before + 2, shadowOf(app).getBroadcastIntents().size()); // only the two pushes themselves
		// A clicked notice whose text is no message does nothing either.
		new MyPushMessageReceiver().onNotificationClicked(app, "通知", "今晚八点有活动", null);
		host.settle();
		assertEquals(before + 2, shadowOf(app).getBroadcastIntents().size());

		// Any other action is a notice whose notification opens the system messages.
		notifications().clear();
		push(pushAction("newOrder", null));
		Notification notice = null;
		for (Notification n : notifications()) {
			notice = "您有新的消息".equals(String.valueOf(shadowOf(n).getContentText())) ? n : notice;
		}
		assertNotNull(notice);
		assertTrue(host.launch(shadowOf(notice.contentIntent).getSavedIntent()) instanceof MessageCenterActivity);
		host.top().finish();
		host.settle();

		// refreshMainPage: the main screen reloads the user's state from the server and is built anew.
		push(pushAction("refreshMainPage", null));
		Activity reloaded = host.top();
		assertTrue(reloaded instanceof TableMainActivity);
		assertTrue(reloaded != main);

		// Started again, the saved user's app binds once: one bind request reaches the server.
		int binds = HttpBackend.pushBinds(ME);
		assertTrue(host.launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClass(app, AppFirstActivity.class)) instanceof TableMainActivity);
		host.settleUntil(() -> HttpBackend.pushBinds(ME) > binds);
		host.settle();
		assertEquals(binds + 1, HttpBackend.pushBinds(ME));
	}
}
