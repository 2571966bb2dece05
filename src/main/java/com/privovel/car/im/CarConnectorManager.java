/*
 * Process-wide singleton that owns one MINA NIO TCP connector to a server and reports every
 * connection and message event to the app as Android broadcasts. getManager builds the
 * package-based action names and the connector. connect stores the account and queues
 * syncConnection on a two-thread pool. When a session is created the handler sends a login built
 * from the stored account, idle periods send a heartbeat, and received text is rebroadcast.
 * destroy closes the session, disposes the connector, stops the pool and clears the singleton, so
 * the next getManager call builds a fresh instance. lastTime throttles logins.
 */
package com.privovel.car.im;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.alibaba.fastjson.JSON;
import com.galvanix.cim.client.android.CIMDataConfig;
import com.galvanix.cim.client.android.CIMSessionDisableException;
import com.galvanix.cim.client.android.HeartbeatBean;
import com.galvanix.cim.client.android.NetWorkDisableException;
import com.galvanix.cim.client.android.WriteToClosedSessionException;
import com.privovel.app.R;
import com.privovel.smartcar.enums.CarCmdEnum;
import com.privovel.smartcar.obj.BaseCarAppLogin;
import com.privovel.wsn.smarthome.obj.TimeCommandBean;
import com.privovel.wsn.smarthome.util.MobileUtil;
import com.privovel.wsn.smarthome.util.StringUtils;
import com.seltetra.frame.mina.filter.codec.CharsetCodecFactory;

import java.net.InetSocketAddress;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.apache.mina.core.future.ConnectFuture;
import org.apache.mina.core.future.WriteFuture;
import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IdleStatus;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.filter.logging.LoggingFilter;
import org.apache.mina.transport.socket.nio.NioSocketConnector;

public class CarConnectorManager {

	/**
	 * These stay empty until initBroadcastReceiverAction fills them; the emptiness of
	 * ACTION_MESSAGE_RECEIVED is the guard that makes that filling happen once.
	 */
	public static String ACTION_MESSAGE_RECEIVED = "";
	public static String ACTION_SENT_FAILED = "";
	public static String ACTION_SENT_SUCCESS = "";
	public static String ACTION_CONNECTION_CLOSED = "";
	public static String ACTION_CONNECTION_FAILED = "";
	public static String ACTION_CONNECTION_SUCCESS = "";
	/**
	 * Unlike the others, this action is the platform's fixed connectivity action and is not
	 * prefixed with the package name.
	 */
	public static String ACTION_NETWORK_CHANGED = "android.net.conn.CONNECTIVITY_CHANGE";
	public static String ACTION_UNCAUGHT_EXCEPTION = "";
	public static String ACTION_CONNECTION_STATUS = "";

	private NioSocketConnector connector;
	private ConnectFuture connectFuture;
	private ExecutorService executor;
	Context context;

	/**
	 * Time of the last login actually sent; it starts at 0, so the first login always passes the
	 * 500 ms check in sendLogin.
	 */
	private long lastTime;// 控制车端登录命令发送频率

	/**
	 * Cleared by destroy, which makes getManager create a new connector next time.
	 */
	static CarConnectorManager manager;

	private CarConnectorManager(Context context) {
		System.out.println("-----------通信初始化----------");
		initBroadcastReceiverAction(context);
		this.context = context;
		executor = Executors.newFixedThreadPool(2);
		connector = new NioSocketConnector();
		// With read operations off, incoming data only reaches the app through the iohandler
		// callbacks below; 60 seconds of silence in both directions makes MINA call sessionIdle,
		// which sends the heartbeat.
		connector.getSessionConfig().setUseReadOperation(false);
		connector.getSessionConfig().setTcpNoDelay(true);
		connector.setConnectTimeoutMillis(10000L);
		connector.getSessionConfig().setBothIdleTime(60);
		connector.getSessionConfig().setKeepAlive(true);

		connector.getSessionConfig().setSendBufferSize(4096);
		connector.getSessionConfig().setReadBufferSize(4096);
		connector.getSessionConfig().setReceiveBufferSize(4096);

		// The logger is added before the codec, and the handler receives whatever the codec
		// produces, which messageReceived turns into text with toString.
		connector.getFilterChain().addLast("logger", new LoggingFilter());
		connector.getFilterChain()
				.addLast("codec",
						new ProtocolCodecFilter(new CharsetCodecFactory()));

		connector.setHandler(iohandler);
	}

	/**
	 * The work is guarded by the emptiness of ACTION_MESSAGE_RECEIVED, so later calls do nothing;
	 * for example, package "a.b" yields "a.b.im.car.MESSAGE_RECEIVED".
	 */
	public static void initBroadcastReceiverAction(Context context) {
		if (StringUtils.isEmpty(ACTION_MESSAGE_RECEIVED)) {
			String pkname = MobileUtil.getPackageName(context);
			ACTION_MESSAGE_RECEIVED = pkname + ".im.car.MESSAGE_RECEIVED";
			ACTION_SENT_FAILED = pkname + ".im.car.SENT_FAILED";
			ACTION_SENT_SUCCESS = pkname + ".im.car.SENT_SUCCESS";
			ACTION_CONNECTION_CLOSED = pkname + ".im.car.CONNECTION_CLOSED";
			ACTION_CONNECTION_FAILED = pkname + ".im.car.CONNECTION_FAILED";
			ACTION_CONNECTION_SUCCESS = pkname + ".im.car.CONNECTION_SUCCESS";
			ACTION_UNCAUGHT_EXCEPTION = pkname + ".im.car.UNCAUGHT_EXCEPTION";
			ACTION_CONNECTION_STATUS = pkname + ".im.car.CONNECTION_STATUS";

			System.out.println("------ 广播初始化----------");
		}
	}

	/**
	 * Synchronized so two threads cannot build two connectors; the context only matters on the
	 * first call, and later calls return the existing instance.
	 */
	public static synchronized CarConnectorManager getManager(Context context) {
		if (manager == null) {
			manager = new CarConnectorManager(context);
		}
		return manager;
	}

	/**
	 * 网络是否可用
	 */
	public static boolean netWorkAvailable(Context context) {
		try {
			ConnectivityManager cwjManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = cwjManager.getActiveNetworkInfo();
			if (info != null)
				return true;
			else
				return false;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * 连接服务器
	 * 
	 * @param cimServerHost
	 * @param cimServerPort
	 */
	private synchronized void syncConnection(String cimServerHost, int cimServerPort) {
		try {
			if (isConnected()) {
				sendLogin();
			} else {
				if (!StringUtils.isEmpty(cimServerHost) && cimServerPort != 0) {
					InetSocketAddress remoteSocketAddress = new InetSocketAddress(cimServerHost, cimServerPort);
					connectFuture = connector.connect(remoteSocketAddress);
					// Blocks this pool thread until the connect finishes or the 10 second connect
					// timeout passes.
					connectFuture.awaitUninterruptibly();
					// The result is ignored; the call is made so that a failed connect surfaces as
					// an exception, which the catch below turns into an ACTION_CONNECTION_FAILED
					// broadcast.
					connectFuture.getSession();
				} else {
					System.out.println("******************car IP为空  " + cimServerHost + ":" + cimServerPort);
				}
			}
		} catch (Exception e) {
			Intent intent = new Intent();
			intent.setAction(ACTION_CONNECTION_FAILED);
			intent.putExtra("exception", e);
			context.sendBroadcast(intent);
			System.out.println("******************car连接服务器失败  " + cimServerHost + ":" + cimServerPort);
		}
	}

	/**
	 * 连接服务器
	 * 
	 * @param cimServerHost
	 * @param cimServerPort
	 */
	public void connect(final String cimServerHost, final int cimServerPort) {
		// Passing null keeps whatever account was stored before.
		connect(cimServerHost, cimServerPort, null);
	}

	/**
	 * 连接服务器
	 * 
	 * @param cimServerHost
	 * @param cimServerPort
	 */
	public void connect(final String cimServerHost, final int cimServerPort,
			String username) {

		// The account is saved before the network check, so it is kept for later logins even when
		// this attempt fails.
		if (username != null) {
			CIMDataConfig.putString(context, CIMDataConfig.KEY_CAR_ACCOUNT,
					username);
		}

		// Without a network, the failure is broadcast right away and nothing is queued.
		if (!netWorkAvailable(context)) {

			Intent intent = new Intent();
			intent.setAction(ACTION_CONNECTION_FAILED);
			intent.putExtra("exception",
					new NetWorkDisableException(context
							.getString(R.string.network_disconnected)));
			context.sendBroadcast(intent);

		} else {

			// Runs on the pool so that the blocking connect does not hold up the caller.
			getExecutorService().submit(new Runnable() {
				public void run() {
					syncConnection(cimServerHost, cimServerPort);
				}
			});

		}
	}

	/**
	 * 发送数据
	 * 
	 * @param cmd
	 */
	public void send(final String cmd) {
		// A command carrying clientSendTime is dropped silently when its timestamp differs from
		// now by 20 s or more in either direction; for example, stamped at t and checked at
		// t+25000 gives 25000, which is at least 20000, so it is dropped. If parsing fails the
		// error is only printed and the command is still sent.
		try {
			if (cmd != null && cmd.contains("clientSendTime")) {
				TimeCommandBean json = JSON.parseObject(cmd, TimeCommandBean.class);
				long time=Math.abs(System.currentTimeMillis()-json.getClientSendTime());
				if(time>=20000L){//发送时间达到20秒直接丢弃
					System.out.println("发送数据给服务端失败,发送时间超时："+time);
					System.out.println("发送数据命令："+cmd);
					return;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		getExecutorService().execute(new Runnable() {
			public void run() {
				// Success is not broadcast here; messageSent in the handler broadcasts it. Only
				// failures are reported from this block.
				final IoSession session = getCurrentSession();
				if (session != null && session.isConnected()) {
					WriteFuture future = session.write(cmd);
					// The wait is capped at 5 seconds; a write still pending by then is reported
					// as failed.
					future.awaitUninterruptibly(5L,TimeUnit.SECONDS);
					if (!future.isWritten()) {
						Intent intent = new Intent();
						intent.setAction(ACTION_SENT_FAILED);
						// setPackage limits delivery of this broadcast to the app's own package.
						intent.setPackage(context.getPackageName());
						intent.putExtra("exception", new WriteToClosedSessionException());
						intent.putExtra("message", cmd.toString());
						context.sendBroadcast(intent);
					}
				} else {
					Intent intent = new Intent();
					intent.setAction(ACTION_SENT_FAILED);
					intent.setPackage(context.getPackageName());
					intent.putExtra("message", cmd.toString());
					intent.putExtra("exception", new CIMSessionDisableException());
					context.sendBroadcast(intent);
				}
			}
		});
	}

	/**
	 * 获取当前连接的session
	 */
	public IoSession getCurrentSession() {
		// Returns the session under the first key of the connector's managed-session map, or null
		// when there is none.
		if (connector.getManagedSessionCount() > 0) {
			Iterator<Long> iterator = connector.getManagedSessions().keySet().iterator();
			if (iterator.hasNext()) {
				Long key = iterator.next();
				return connector.getManagedSessions().get(key);
			}
		}
		return null;
	}

	/**
	 * 销毁socket
	 */
	public void destroy() {

		// The account attribute is removed after the close; once the connector is disposed it
		// cannot connect again, which is why the singleton is cleared at the end.
		try {
			IoSession session = getCurrentSession();

			if (session != null) {
				session.closeNow();
				session.removeAttribute("account");
			}

			if (connector != null && !connector.isDisposed()) {
				connector.dispose();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			if (executor != null) {
				// shutdownNow interrupts running sends or connects. The field is set to null so
				// that getExecutorService builds a new pool if this instance is used again.
				executor.shutdownNow();
			}
			executor = null;
		} catch (Exception e) {
			e.printStackTrace();
			executor = null;
		}

		manager = null;
	}

	/**
	 * 是否已经成功连接服务器
	 */
	public boolean isConnected() {
		// No session, or any exception while checking, counts as not connected.
		try {
			IoSession session = getCurrentSession();
			if (session != null) {
				return session.isConnected();
			} else {
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * 发送连接状态给界面
	 */
	public void deliverIsConnected() {
		// Lets the UI query the link state on demand; the boolean goes under CarPushManager's
		// status key.
		Intent intent = new Intent();
		intent.setAction(ACTION_CONNECTION_STATUS);
		intent.putExtra(CarPushManager.KEY_CIM_CONNECTION_STATUS,
				isConnected());
		context.sendBroadcast(intent);
	}

	/**
	 * 结束当前session
	 */
	public synchronized void closeSession() {
		// Only closes a live session that is not already closing; the connector stays usable, so
		// connect can open a new one.
		try {
			IoSession session = getCurrentSession();
			if (session != null && session.isConnected()
					&& !session.isClosing()) {
				session.closeNow();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 发送账号到服务端登录
	 */
	public void sendLogin() {

		// Logins come at most once per 500 ms: with lastTime 1000, a call at 1400 gives 400 and is
		// skipped, while a call at 1600 gives 600, is sent and moves lastTime to 1600. The login
		// goes through send, so it is written asynchronously on the pool.
		String username = CIMDataConfig.getString(context,
				CIMDataConfig.KEY_CAR_ACCOUNT);

		if (!StringUtils.isEmpty(username)) {

			long time = System.currentTimeMillis();
			long dif = Math.abs(time - lastTime);

			if (dif <= 500) {// 不超过500毫秒
				System.out.println("*********************连续登录时间间隔过短：" + dif);
			} else {
				BaseCarAppLogin car = new BaseCarAppLogin();
				car.setUsername(username);
				car.setCarCmdType(CarCmdEnum.CAR_LOGIN.getCmdType());

				send(JSON.toJSONString(car));
				lastTime = time;
			}

		}
	}

	/**
	 * MINA calls these methods on its I/O threads; each one maps a session event to a broadcast or
	 * a follow-up send.
	 */
	IoHandlerAdapter iohandler = new IoHandlerAdapter() {

		@Override
		public void sessionCreated(IoSession session) throws Exception {
			System.out.println("******************car连接服务器成功:" + session.getLocalAddress());

			Intent intent = new Intent();
			intent.setAction(ACTION_CONNECTION_SUCCESS);
			context.sendBroadcast(intent);

			// Clears the manual-stop flag and logs in again with the stored account, so every new
			// session starts authenticated.
			CIMDataConfig.putBoolean(context,CIMDataConfig.KEY_CAR_MANUAL_STOP, false);
			sendLogin();
		}

		@Override
		public void sessionOpened(IoSession session) throws Exception {
			// Sets the 60 second both-direction idle time on the session itself as well.
			session.getConfig().setBothIdleTime(60);
		}

		@Override
		public void sessionClosed(IoSession session) throws Exception {
			System.out.println("******************car与服务器断开连接:" + session.getLocalAddress());

			Intent intent = new Intent();
			intent.setAction(ACTION_CONNECTION_CLOSED);
			context.sendBroadcast(intent);
		}

		@Override
		public void sessionIdle(IoSession session, IdleStatus status) throws Exception {

			System.out.println("******************car与服务器连接空闲:" + session.getLocalAddress());

			// The heartbeat goes through send, so it is queued on the pool and a failed write
			// produces a SENT_FAILED broadcast.
			HeartbeatBean heartbeatBean = new HeartbeatBean();
			heartbeatBean.setDeviceType("Android");
			heartbeatBean.setHeartbeatCmd("client_heartbeat");
			send(JSON.toJSONString(heartbeatBean));
		}

		@Override
		public void exceptionCaught(IoSession session, Throwable cause)
				throws Exception {

			System.out.println("******************car与服务器连接异常:" + cause.getMessage());
			Intent intent = new Intent();
			intent.setAction(ACTION_UNCAUGHT_EXCEPTION);
			intent.putExtra("exception", cause);
			context.sendBroadcast(intent);
		}

		@Override
		public void messageReceived(IoSession session, Object obj)
				throws Exception {

			String cimMessage = obj.toString();

			// Empty text and the server's unknown-command reply are dropped without a broadcast.
			if (StringUtils.isEmpty(cimMessage)
					|| cimMessage.contains("未知命令无法解析")) {
				return;
			}

			Intent intent = new Intent();
			intent.setAction(ACTION_MESSAGE_RECEIVED);
			intent.setPackage(context.getPackageName());
			intent.putExtra("message", cimMessage);
			context.sendBroadcast(intent);

		}

		@Override
		public void messageSent(IoSession session, Object message)
				throws Exception {
			Intent intent = new Intent();
			intent.setAction(ACTION_SENT_SUCCESS);
			intent.setPackage(context.getPackageName());
			intent.putExtra("message", message.toString());
			context.sendBroadcast(intent);

		}
	};

	/**
	 * 获取线程池
	 */
	private ExecutorService getExecutorService() {
		// Rebuilds the two-thread pool on demand after destroy has cleared it.
		if (executor == null) {
			executor = Executors.newFixedThreadPool(2);
		}
		return executor;
	}

}
