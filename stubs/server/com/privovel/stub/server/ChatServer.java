/*
 * Stand-in for the chat socket server behind com.privovel.app.socket.ClientTalker: a small working replacement on
 * 127.0.0.1:9300. The wire is one SocketMessage JSON object per line ({msgID, myTalkId, tarTalkId, type, message}).
 * A connection first sends {"type":"login","myTalkId":...}; the server then knows that talk id as online and hands it
 * every line kept for it while it was away, in the order they came. Any other line with a tarTalkId is relayed: the
 * message's time placeholder "@PRIVOVEL_SYSTEM_TIME@" (TalkMessageItem.t) is replaced by the server's time, the line
 * goes to every connection of the target (or is kept until the target logs in) and back to the sender's connections,
 * which is how the app learns its message went out (ChatActivity.reFleshMsg matches it by msgID).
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
import java.util.List;
import java.util.Map;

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
