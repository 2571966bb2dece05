/*
 * Stand-in for the chat socket server behind com.privovel.app.socket.ClientTalker: a small working replacement on
 * 127.0.0.1:9300. The wire is one SocketMessage JSON object per line ({msgID, myTalkId, tarTalkId, type, message}).
 * A connection first sends {"type":"login","myTalkId":...}; the server then knows that talk id as online and hands it
 * every line kept for it while it was away, in the order they came. Any other line with a tarTalkId is relayed: the
 * message's time placeholder "@PRIVOVEL_SYSTEM_TIME@" (TalkMessageItem.t) is replaced by the server's time, the line
 * goes to every connection of the target (or is kept until the target logs in) and back to the sender's connections,
 * which is how the app learns its message went out (ChatActivity.reFleshMsg matches it by msgID).
 * The shop's customer service (lines of type csmsg_*, see customerService): a customer writes to a shop and gets a room;
 * the staff's console (ClientServiceActivity) lists the rooms, opens and locks one, reads its history and its users'
 * details, and answers; the server keeps the rooms and their messages and sends each side what the other wrote.
 */
package com.privovel.stub.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class ChatServer {

	public static final int PORT = 9300;
	static final String TIME_PLACEHOLDER = "@PRIVOVEL_SYSTEM_TIME@";

	private static final Object LOCK = new Object();
	/** Connections by the talk id they logged in with. */
	private static final Map<String, List<Socket>> online = new HashMap<String, List<Socket>>();
	/** Lines kept for talk ids that were not online. */
	private static final Map<String, List<String>> kept = new HashMap<String, List<String>>();
	private static ServerSocket server;

	/** Starts the server once per JVM; later calls do nothing. */
	public static synchronized void start() {
		if (server != null) {
			return;
		}
		try {
			server = new ServerSocket();
			server.setReuseAddress(true);
			server.bind(new InetSocketAddress("127.0.0.1", PORT));
		} catch (IOException e) {
			throw new IllegalStateException("chat stand-in cannot listen on 127.0.0.1:" + PORT, e);
		}
		final ServerSocket s = server;
		daemon(new Runnable() {
			@Override
			public void run() {
				try {
					while (true) {
						final Socket c = s.accept();
						daemon(new Runnable() {
							@Override
							public void run() {
								serve(c);
							}
						});
					}
				} catch (IOException e) {
					// closed
				}
			}
		});
	}

	/** Drops every connection and every kept line, e.g. between tests. */
	public static void reset() {
		synchronized (LOCK) {
			for (List<Socket> l : online.values()) {
				for (Socket c : l) {
					close(c);
				}
			}
			online.clear();
			kept.clear();
			csRooms.clear();
			csStaff.clear();
			csUsers.clear();
		}
	}

	private static void serve(Socket c) {
		String me = null;
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(c.getInputStream(), "UTF-8"));
			String line;
			while ((line = in.readLine()) != null) {
				JSONObject msg;
				try {
					msg = JSON.parseObject(line);
				} catch (Exception e) {
					continue;
				}
				if (msg == null) {
					continue;
				}
				synchronized (LOCK) {
					if ("login".equals(msg.getString("type"))) {
						me = msg.getString("myTalkId");
						if (me != null) {
							login(me, c);
						}
					} else if (String.valueOf(msg.getString("type")).startsWith("csmsg_") && me != null) {
						customerService(me, msg);
					} else if (msg.getString("tarTalkId") != null) {
						relay(msg);
					}
				}
			}
		} catch (IOException e) {
			// the client went away
		} finally {
			synchronized (LOCK) {
				if (me != null && online.containsKey(me)) {
					online.get(me).remove(c);
					if (online.get(me).isEmpty()) {
						online.remove(me);
					}
				}
			}
			close(c);
		}
	}

	private static void login(String talkId, Socket c) {
		List<Socket> l = online.get(talkId);
		if (l == null) {
			l = new ArrayList<Socket>();
			online.put(talkId, l);
		}
		if (!l.contains(c)) {
			l.add(c);
		}
		List<String> waiting = kept.remove(talkId);
		if (waiting != null) {
			for (String line : waiting) {
				write(c, line);
			}
		}
	}

	private static void relay(JSONObject msg) {
		JSONObject body = msg.getJSONObject("message");
		if (body != null && (body.get("t") == null || TIME_PLACEHOLDER.equals(body.getString("t")))) {
			body.put("t", String.valueOf(System.currentTimeMillis()));
		}
		String line = msg.toJSONString();
		String to = msg.getString("tarTalkId");
		if (!deliver(to, line)) {
			List<String> l = kept.get(to);
			if (l == null) {
				l = new ArrayList<String>();
				kept.put(to, l);
			}
			l.add(line);
		}
		String from = msg.getString("myTalkId");
		if (from != null && !from.equals(to)) {
			deliver(from, line);
		}
	}

	// ---- The shop's customer service (csmsg_*)

	/** A customer's conversation with a shop. */
	static class CsRoom {
		String roomid, tabid, shopid, shopName, customer, customerTalkId, locked = "未锁定";
		int index;
		final List<JSONObject> msgs = new ArrayList<JSONObject>();
	}

	static final int CS_ROOMS_PAGE = 10, CS_HISTORY_PAGE = 20;
	/** Rooms by roomid, in the order they were opened. */
	private static final Map<String, CsRoom> csRooms = new LinkedHashMap<String, CsRoom>();
	/** The staff consoles that asked for the rooms: talk id to the staff's number. */
	private static final Map<String, String> csStaff = new LinkedHashMap<String, String>();
	/** What the users said of themselves: number to {name, nickname, user_photo}. */
	private static final Map<String, JSONObject> csUsers = new HashMap<String, JSONObject>();

	/**
	 * A csmsg_* line from the talk id: a customer's csmsg_Message without a roomid (its message names the shopid, its
	 * user_name, nickname and shopName) goes to the customer's room of that shop, opened (and sent to the staff as
	 * insertRooms) on the first one; the staff's lines: csmsg_GetCustomerList {page} answers insertRooms (rooms: tabid
	 * to the room), csmsg_OpenRoom {roomid} opens the room to the staff, csmsg_Locked {name, nickName, tabid} locks an
	 * unlocked room to that staff member or unlocks the member's own lock (lockedNoticMsg to every console),
	 * csmsg_GetHistory {roomid, page} answers history (msgs, newest page first), csmsg_GetUserInfo {number} answers
	 * userinfo, and csmsg_Message {roomid, msg, msgid, user_name} goes to the room's customer. A message goes back to
	 * its sender's connections too, stamped with the server's time.
	 */
	private static void customerService(String from, JSONObject line) {
		String type = line.getString("type");
		JSONObject m = line.getJSONObject("message") == null ? new JSONObject() : line.getJSONObject("message");
		CsRoom room = csRooms.get(m.getString("roomid"));
		for (CsRoom r : csRooms.values()) {
			room = room == null && r.tabid.equals(m.getString("tabid")) ? r : room;
		}
		if (type.equals("csmsg_GetCustomerList")) {
			csStaff.put(from, m.getString("myid"));
			List<CsRoom> all = new ArrayList<CsRoom>(csRooms.values());
			int page = Math.max(1, m.getIntValue("page"));
			JSONObject rooms = new JSONObject(true);
			for (int i = (page - 1) * CS_ROOMS_PAGE; i < Math.min(all.size(), page * CS_ROOMS_PAGE); i++) {
				rooms.put(all.get(i).tabid, csRoomInfo(all.get(i)));
			}
			csSend(from, type, csBean("insertRooms", all.isEmpty() ? null : all.get(0)).fluentPut("rooms", rooms.toJSONString()));
		} else if (type.equals("csmsg_Locked") && room != null) {
			String name = m.getString("name");
			if ("未锁定".equals(room.locked)) {
				room.locked = "该用户已被" + m.getString("nickName") + "[" + name + "]锁定";
			} else if (room.locked.contains("[" + name + "]")) {
				room.locked = "未锁定";
			}
			for (String staff : csStaff.keySet()) {
				csSend(staff, type, csBean("lockedNoticMsg", room).fluentPut("msg", room.locked));
			}
		} else if (type.equals("csmsg_GetHistory") && room != null) {
			int page = Math.max(1, m.getIntValue("page"));
			int to = room.msgs.size() - (page - 1) * CS_HISTORY_PAGE;
			List<JSONObject> msgs = to <= 0 ? null : room.msgs.subList(Math.max(0, to - CS_HISTORY_PAGE), to);
			JSONObject bean = csBean("history", room).fluentPut("shop_uid", room.shopid);
			if (msgs != null) {
				bean.put("msgs", JSON.toJSONString(msgs));
				bean.put("time", msgs.get(0).getLongValue("time"));
			}
			csSend(from, type, bean);
		} else if (type.equals("csmsg_GetUserInfo")) {
			String number = m.getString("number");
			JSONObject user = csUsers.containsKey(number) ? csUsers.get(number) : new JSONObject().fluentPut("name", number).fluentPut("nickname", number);
			csSend(from, type, csBean("userinfo", null).fluentPutAll(user));
		} else if (type.equals("csmsg_Message")) {
			boolean fromCustomer = room == null;
			if (fromCustomer) {
				String customer = m.getString("user_name");
				csUsers.put(customer, new JSONObject().fluentPut("name", customer).fluentPut("nickname", m.getString("nickname"))
						.fluentPut("user_photo", m.getString("user_photo")));
				for (CsRoom r : csRooms.values()) {
					room = r.customer.equals(customer) && r.shopid.equals(m.getString("shopid")) ? r : room;
				}
				if (room == null) {
					room = new CsRoom();
					room.index = csRooms.size();
					room.roomid = "room" + (room.index + 1);
					room.tabid = "tab" + (room.index + 1);
					room.shopid = m.getString("shopid");
					room.shopName = m.getString("shopName");
					room.customer = customer;
					csRooms.put(room.roomid, room);
					for (String staff : csStaff.keySet()) {
						JSONObject one = new JSONObject().fluentPut(room.tabid, csRoomInfo(room));
						csSend(staff, "csmsg_GetCustomerList", csBean("insertRooms", room).fluentPut("rooms", one.toJSONString()));
					}
				}
				room.customerTalkId = from;
			}
			JSONObject msg = new JSONObject(true);
			msg.put("action", m.getString("action") == null ? "message" : m.getString("action"));
			msg.put("msg", m.getString("msg"));
			msg.put("msgid", m.getString("msgid") == null ? line.getString("msgID") : m.getString("msgid"));
			msg.put("roomid", room.roomid);
			msg.put("user_name", m.getString("user_name"));
			msg.put("time", System.currentTimeMillis());
			room.msgs.add(msg);
			JSONObject bean = csBean(msg.getString("action"), room).fluentPutAll(msg).fluentPut("fromCustomer", fromCustomer);
			csSend(room.customerTalkId, type, bean);
			for (String staff : csStaff.keySet()) {
				csSend(staff, type, bean);
			}
		}
	}

	private static JSONObject csRoomInfo(CsRoom room) {
		JSONObject user = csUsers.get(room.customer);
		JSONObject info = new JSONObject();
		info.put("index", room.index);
		info.put("name", room.customer);
		info.put("nickname", user == null || user.getString("nickname") == null ? "" : user.getString("nickname"));
		info.put("user_photo", user == null ? null : user.getString("user_photo"));
		info.put("roomid", room.roomid);
		info.put("shopName", room.shopName);
		info.put("locked", room.locked);
		return info;
	}

	private static JSONObject csBean(String action, CsRoom room) {
		JSONObject bean = new JSONObject();
		bean.put("action", action);
		if (room != null) {
			bean.put("shopid", room.shopid);
			bean.put("roomid", room.roomid);
			bean.put("tabid", room.tabid);
		}
		return bean;
	}

	/** One line to the talk id's connections (kept while a customer is away), with a msgID of its own. */
	private static void csSend(String talkId, String type, JSONObject bean) {
		JSONObject line = new JSONObject();
		line.put("msgID", "cs-" + UUID.randomUUID());
		line.put("tarTalkId", talkId);
		line.put("type", type);
		line.put("message", bean);
		if (talkId != null && !deliver(talkId, line.toJSONString()) && !csStaff.containsKey(talkId)) {
			if (!kept.containsKey(talkId)) {
				kept.put(talkId, new ArrayList<String>());
			}
			kept.get(talkId).add(line.toJSONString());
		}
	}

	/** Writes the line to every connection of the talk id; false when none took it. */
	private static boolean deliver(String talkId, String line) {
		boolean any = false;
		List<Socket> l = online.get(talkId);
		if (l != null) {
			for (Socket c : l) {
				any |= write(c, line);
			}
		}
		return any;
	}

	private static boolean write(Socket c, String line) {
		try {
			OutputStream out = c.getOutputStream();
			out.write((line + "\n").getBytes("UTF-8"));
			out.flush();
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	private static void close(Socket c) {
		try {
			c.close();
		} catch (IOException e) {
		}
	}

	private static void daemon(Runnable r) {
		Thread t = new Thread(r, "ChatServer");
		t.setDaemon(true);
		t.start();
	}
}
