/*
 * Keeps one long-lived instant-messaging socket, held in a single shared instance. connect() opens
 * the socket on its own thread, sends a login line, then reads newline-terminated JSON lines and
 * hands each one to MyPushMessageReceiver.updateContent until the stream ends or fails. send()
 * queues writes on a single-thread executor, and write() is synchronized with the connection
 * fields, so a write never interleaves with a state change. The attempt counter ties each reader
 * thread to the connect call that started it, so disconnect() or a newer connection makes an older
 * thread's result void.
 */
package com.privovel.app.socket;

import android.content.Context;
import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.baidu.push.MyPushMessageReceiver;
import com.privovel.app.Constant;
import com.privovel.app.model.SocketMessage;
import com.privovel.app.receiver.MessageReceiver;
import com.privovel.app.util.AccountUtil;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 即时通信长连接客户端。
 * 每行一个 SocketMessage 的 JSON（UTF-8，以 \n 结尾）；连上后先发 type=login（myTalkId=本人talkId）。
 * 收到的消息交给 MyPushMessageReceiver.updateContent 处理（与百度推送同一条路径），
 * 连接状态以广播 MessageReceiver.CONNECT_SUCCESS / CONNECT_DISCONNECT 通知界面。
 */
public class ClientTalker {
	public static final String HOST = "203.0.113.30";
	public static final int PORT = 9300;

	private static ClientTalker instance;

	private Context context;
	private Socket socket;
	private OutputStream out;
	private boolean connected = false;
	private boolean connecting = false;
	private int attempt = 0;
	/**
	 * A single thread, so queued messages are written in the order send() was called.
	 */
	private ExecutorService sender = Executors.newSingleThreadExecutor();

	private ClientTalker(Context context) {
		this.context = context.getApplicationContext();
	}

	/**
	 * @param renew 为true时断开旧连接并新建客户端
	 */
	public static synchronized ClientTalker getInstance(Context context, boolean renew) {
		if (instance != null && renew) {
			instance.disconnect();
			instance = null;
		}
		if (instance == null) {
			instance = new ClientTalker(context);
		}
		return instance;
	}

	public boolean isConnect() {
		return connected;
	}

	public synchronized void connect() {
		if (connected) {
			broadcast(MessageReceiver.CONNECT_SUCCESS);
			return;
		}
		if (connecting) {
			return;
		}
		connecting = true;
		// Each connect takes a new number; disconnect() also increments attempt, which cancels
		// this thread if its connect is still pending.
		final int my = ++attempt;
		new Thread("ClientTalker") {
			public void run() {
				Socket s = new Socket();
				try {
					s.connect(new InetSocketAddress(Constant.server(HOST), PORT), 10000);
					synchronized (ClientTalker.this) {
						// A disconnect() during the 10 s connect changed attempt, so the new
						// socket is not installed; the throw sends it to the cleanup below, where
						// it is closed.
						if (my != attempt) {
							throw new java.io.IOException("connect cancelled");
						}
						connecting = false;
						socket = s;
						out = s.getOutputStream();
						connected = true;
					}
					SocketMessage login = new SocketMessage();
					login.setType("login");
					login.setMyTalkId(AccountUtil.getUser().getTalkUUID());
					write(login);
					broadcast(MessageReceiver.CONNECT_SUCCESS);
					BufferedReader reader = new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8"));
					String line;
					while ((line = reader.readLine()) != null) {
						if (line.trim().length() > 0) {
							MyPushMessageReceiver.updateContent(context, "onMessage", line);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// wasMine is true when this thread still owns the live socket or when nobody does,
				// as after disconnect() cleared it. A thread whose socket was already replaced by
				// a newer connection stays quiet, so it does not announce a disconnect for a link
				// that is up.
				boolean wasMine;
				synchronized (ClientTalker.this) {
					if (my == attempt) {
						connecting = false;
					}
					wasMine = socket == s || socket == null;
					if (socket == s) {
						socket = null;
						out = null;
						connected = false;
					}
				}
				close(s);
				if (wasMine) {
					broadcast(MessageReceiver.CONNECT_DISCONNECT);
				}
			}
		}.start();
	}

	public void send(final SocketMessage message) {
		sender.execute(new Runnable() {
			public void run() {
				try {
					write(message);
				} catch (Exception e) {
					e.printStackTrace();
					// Tears the connection down. The reader thread then fails on the closed
					// socket, finds socket null and broadcasts CONNECT_DISCONNECT.
					disconnect();
				}
			}
		});
	}

	public synchronized void disconnect() {
		Socket s = socket;
		socket = null;
		out = null;
		connected = false;
		// Incrementing attempt marks any connect thread that is still running as stale.
		attempt++;
		connecting = false;
		close(s);
	}

	private synchronized void write(SocketMessage message) throws Exception {
		if (out == null) {
			throw new java.io.IOException("not connected");
		}
		out.write((JSONObject.toJSONString(message) + "\n").getBytes("UTF-8"));
		out.flush();
	}

	private void close(Socket s) {
		if (s != null) {
			try {
				s.close();
			} catch (Exception e) {
			}
		}
	}

	private void broadcast(String action) {
		Intent intent = new Intent(action);
		intent.setPackage(context.getPackageName());
		context.sendBroadcast(intent);
	}
}
