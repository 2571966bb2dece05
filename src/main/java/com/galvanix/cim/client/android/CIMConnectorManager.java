/*
 * A single shared manager that owns one Apache MINA TCP connection to a push server and reports
 * every connection event to the app as broadcast Intents. connect first checks the network. It
 * then hands the synchronized syncConnection to a two-thread pool, which either re-sends the login
 * on a live session or opens a new one. When a session is created, the handler broadcasts success
 * and sends the login stored in CIMDataConfig. send runs writes on the same pool and broadcasts
 * failure when no session is live or a write is not done within 5 seconds. Idle sessions trigger a
 * heartbeat, and destroy closes the session, disposes the connector and clears the singleton.
 */
package com.galvanix.cim.client.android;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.alibaba.fastjson.JSON;
import com.privovel.app.R;
import com.privovel.wsn.smarthome.obj.BaseAppLogin;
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

public class CIMConnectorManager {

    /**
     * These action names are filled with the app's package prefix by initBroadcastReceiverAction,
     * which the constructor calls; receivers must register with the filled values.
     */
    public static String ACTION_MESSAGE_RECEIVED = ""; //收到消息
    public static String ACTION_SENT_FAILED = "";  //发送失败
    public static String ACTION_SENT_SUCCESS = "";  //发送成功
    public static String ACTION_CONNECTION_CLOSED = ""; //连接断开
    public static String ACTION_CONNECTION_FAILED = ""; //连接失败
    public static String ACTION_CONNECTION_SUCCESS = ""; //连接成功
    /**
     * The network action is the platform connectivity action and gets no package prefix.
     */
    public static String ACTION_NETWORK_CHANGED = ConnectivityManager.CONNECTIVITY_ACTION; //网络改变
    public static String ACTION_UNCAUGHT_EXCEPTION = ""; //未捕获的异常
    public static String ACTION_CONNECTION_STATUS = "";

    Context context;
    private NioSocketConnector connector;
    private ConnectFuture connectFuture;
    /**
     * Set by getManager and cleared by destroy, so the next getManager after destroy builds a
     * fresh connector and pool.
     */
    static CIMConnectorManager manager;
    /**
     * Runs both connect tasks and write tasks; destroy sets it to null and getExecutorService
     * rebuilds it.
     */
    private ExecutorService executor;

    private HomeLoginVerification homeLoginVerification; //验证网关登录信息，对短时间内重复连接的登录认证进行拦截

    /**
     * 获取广播action前缀
     */
    public static void initBroadcastReceiverAction(Context context) {
        // The names are assigned only while the message action is unset, so repeated calls keep
        // the first prefix. For example, a package com.example.app gives
        // com.example.app.cim.MESSAGE_RECEIVED.
        if (StringUtils.isEmpty(ACTION_MESSAGE_RECEIVED)) {

            String prefix = MobileUtil.getPackageName(context);
            ACTION_MESSAGE_RECEIVED = prefix + ".cim.MESSAGE_RECEIVED";
            ACTION_SENT_FAILED = prefix + ".cim.SENT_FAILED";
            ACTION_SENT_SUCCESS = prefix + ".cim.SENT_SUCCESS";
            ACTION_CONNECTION_CLOSED = prefix + ".cim.CONNECTION_CLOSED";
            ACTION_CONNECTION_FAILED = prefix + ".cim.CONNECTION_FAILED";
            ACTION_CONNECTION_SUCCESS = prefix + ".cim.CONNECTION_SUCCESS";
            ACTION_UNCAUGHT_EXCEPTION = prefix + ".cim.UNCAUGHT_EXCEPTION";
            ACTION_CONNECTION_STATUS = prefix + ".cim.CONNECTION_STATUS";
            System.out.println("------ 广播初始化----------");
        }
    }

    /**
     * 获取CIMConnectorManager的唯一实例，工厂模式
     */
    public synchronized static CIMConnectorManager getManager(Context context) {
        // synchronized so that concurrent first calls build only one instance; the context from
        // that first call is kept for the instance's whole life.
        if (manager == null) {
            manager = new CIMConnectorManager(context);
        }
        return manager;
    }

    /**
     * 判断网络是否可用
     */
    public static boolean netWorkAvailable(Context context) {
        try {
            ConnectivityManager manager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mobileInfo = manager.getActiveNetworkInfo();
            // Any active network counts as available. Any exception, including one from a null
            // context, reports false.
            return mobileInfo == null ? false : true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 初始化mina
     */
    private CIMConnectorManager(Context context) {
        System.out.println("-----------通信初始化----------");

        initBroadcastReceiverAction(context);
        this.context = context;
        executor = Executors.newFixedThreadPool(2);
        connector = new NioSocketConnector();
        // Read operations are turned off, so incoming data arrives only through the iohandler
        // callbacks.
        connector.getSessionConfig().setUseReadOperation(false);
        connector.getSessionConfig().setTcpNoDelay(true);
        // This 10-second connect timeout bounds how long syncConnection blocks in
        // awaitUninterruptibly.
        connector.setConnectTimeoutMillis(10000);
        connector.getSessionConfig().setBothIdleTime(60);//当读写通道至少60秒内均无信息交互时触发此状态
        connector.getSessionConfig().setKeepAlive(true);

        //设置发送缓冲区大小
        connector.getSessionConfig().setSendBufferSize(4096);

        //设置读取数据的缓冲区大小
        connector.getSessionConfig().setReadBufferSize(4096);

        //设置接收缓冲区大小
        connector.getSessionConfig().setReceiveBufferSize(4096);

        connector.getFilterChain().addLast("logger", new LoggingFilter());
        // Conversion between bytes and message objects goes through CharsetCodecFactory. Both the
        // message given to messageReceived and the strings written by send pass through it.
        connector.getFilterChain().addLast("codec", new ProtocolCodecFilter(new CharsetCodecFactory()));
        // iohandler is a field initialiser, so it has already been assigned by the time the
        // constructor body reaches this line.
        connector.setHandler(iohandler);

        homeLoginVerification = new HomeLoginVerification();
    }

    /**
     * 异步多线程连接
     */
    public void connect(final String cimServerHost, final int cimServerPort) {
        // Without credentials, the account and home id stored earlier stay as they are, and a
        // later login uses them.
        connect(cimServerHost, cimServerPort, null, 0);
    }

    public void connect(final String cimServerHost, final int cimServerPort, final String username, final int homeId) {
        // Credentials are stored only when both are given. sendLogin reads them back from
        // preferences rather than taking them from these arguments.
        if (username != null && homeId != 0) {
            CIMDataConfig.putString(context, CIMDataConfig.KEY_HOME_ACCOUNT, username);
            CIMDataConfig.putInt(context, CIMDataConfig.KEY_HOME_ID, homeId);
        }

        // With no active network, a failure broadcast carrying a NetWorkDisableException is sent
        // and no connect is attempted.
        if (!netWorkAvailable(context)) {
            Intent intent = new Intent();
            intent.setAction(ACTION_CONNECTION_FAILED);
            intent.putExtra("exception", new NetWorkDisableException(context.getString(R.string.network_disconnected)));
            context.sendBroadcast(intent);
        } else {
            // The connect runs off the caller's thread because syncConnection blocks until the
            // connect completes or times out.
            getExecutorService().submit(new Runnable() {
                @Override
                public void run() {
                    syncConnection(cimServerHost, cimServerPort);
                }
            });
        }

    }

    /**
     * 同步连接
     */
    private synchronized void syncConnection(final String cimServerHost, final int cimServerPort) {
        // The method is synchronized, so overlapping connect calls run one at a time. A later call
        // finds the earlier call's session connected and only re-sends the login.
        try {
            if (isConnected()) {
                sendLogin();
            } else {
                if (!StringUtils.isEmpty(cimServerHost) && cimServerPort != 0) {
                    InetSocketAddress remoteSocketAddress = new InetSocketAddress(cimServerHost, cimServerPort);
                    connectFuture = connector.connect(remoteSocketAddress);
                    // Blocks for up to the 10-second connect timeout. getSession throws if the
                    // connect failed, which lands in the catch and broadcasts
                    // ACTION_CONNECTION_FAILED with the exception.
                    connectFuture.awaitUninterruptibly();
                    connectFuture.getSession();
                } else {
                    // An empty host or a port of 0 skips the connect, and no broadcast is sent.
                    System.out.println("******************IP为空  " + cimServerHost + ":" + cimServerPort);
                }
            }
        } catch (Exception e) {
            Intent intent = new Intent();
            intent.setAction(ACTION_CONNECTION_FAILED);
            intent.putExtra("exception", e);
            context.sendBroadcast(intent);
            System.out.println("******************CIM连接服务器失败  " + cimServerHost + ":" + cimServerPort);
        }
    }

    /**
     * 发送信息
     */
    public void send(final String cmd) {

        try {
            // Commands carrying clientSendTime are dropped when that time is 20000 ms or more away
            // from now, in either direction. For example, a command stamped 25000 ms ago gives
            // subTime 25000 and is not sent. If parsing fails, the error is printed and the
            // command is still sent.
            if (cmd != null && cmd.contains("clientSendTime")) {
                TimeCommandBean timeCmd = JSON.parseObject(cmd, TimeCommandBean.class);
                long subTime = Math.abs((System.currentTimeMillis() - timeCmd.getClientSendTime()));
                if (subTime >= 20000L) {
                    System.out.println("发送数据给服务端失败,发送时间超时：" + subTime);
                    System.out.println("发送数据命令：" + cmd);
                    return;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        getExecutorService().execute(new Runnable() {

            @Override
            public void run() {

                // The session is looked up when the task runs, not when send is called, so a
                // session closed in between is reported as a send failure.
                IoSession session = getCurrentSession();
                // Failure broadcasts are limited to this app's package and carry the command along
                // with a CIMSessionDisableException.
                if (session == null || !session.isConnected()) {
                    Intent intent = new Intent();
                    intent.setAction(ACTION_SENT_FAILED);
                    intent.setPackage(context.getPackageName());
                    intent.putExtra("message", cmd.toString());
                    intent.putExtra("exception", new CIMSessionDisableException());
                    context.sendBroadcast(intent);
                } else {
                    WriteFuture writeFuture = session.write(cmd);
                    //等待5秒
                    writeFuture.awaitUninterruptibly(5L, TimeUnit.SECONDS);
                    // A write not finished after the 5-second wait is reported as failed with
                    // WriteToClosedSessionException. Successful writes are broadcast from
                    // messageSent instead.
                    if (!writeFuture.isWritten()) {
                        Intent intent = new Intent();
                        intent.setAction(ACTION_SENT_FAILED);
                        intent.setPackage(context.getPackageName());
                        intent.putExtra("exception", new WriteToClosedSessionException());
                        intent.putExtra("message", cmd.toString());
                        context.sendBroadcast(intent);
                    }
                }

            }
        });

    }

    /**
     * 广播事件上传
     */
    IoHandlerAdapter iohandler = new IoHandlerAdapter() {

        // Session creation is treated as a successful connect: it broadcasts
        // ACTION_CONNECTION_SUCCESS, clears the manual-stop flag and sends the stored login.
        @Override
        public void sessionCreated(IoSession session) throws Exception {
            System.out.println("******************CIM连接服务器成功:" + session.getLocalAddress());
            Intent intent = new Intent();
            intent.setAction(ACTION_CONNECTION_SUCCESS);


            context.sendBroadcast(intent);
            CIMDataConfig.putBoolean(context, CIMDataConfig.KEY_HOME_MANUAL_STOP, false);
            // sendLogin queues the write on the pool. Its 500 ms guard stops a second login for
            // the same home from being sent right after this one.
            sendLogin();
        }

        @Override
        public void sessionOpened(IoSession session) throws Exception {
            // Sets the same 60-second both-idle time as the connector config, so sessionIdle fires
            // after a minute with no traffic either way.
            session.getConfig().setBothIdleTime(60);
        }

        @Override
        public void sessionClosed(IoSession session) throws Exception {
            System.out.println("******************CIM与服务器断开连接:" + session.getLocalAddress());
            Intent intent = new Intent();
            intent.setAction(ACTION_CONNECTION_CLOSED);
            context.sendBroadcast(intent);

        }

        @Override
        public void sessionIdle(IoSession session, IdleStatus status) throws Exception {
            System.out.println("******************CIM与服务器连接空闲:" + session.getLocalAddress());
            // Each idle period sends a heartbeat through send, so it goes through the same session
            // check, write wait and failure broadcasts as any command.
            HeartbeatBean bean = new HeartbeatBean();
            bean.setDeviceType("Android");
            bean.setHeartbeatCmd("client_heartbeat");
            send(JSON.toJSONString(bean));
        }

        @Override
        public void exceptionCaught(IoSession session, Throwable cause) throws Exception {
            System.out.println("******************CIM与服务器连接异常:" + cause.getMessage());
            Intent intent = new Intent();
            intent.setAction(ACTION_UNCAUGHT_EXCEPTION);
            intent.putExtra("exception", cause);
            context.sendBroadcast(intent);

        }

        @Override
        public void messageReceived(IoSession session, Object message) throws Exception {

            String buffer = message.toString();
            // Empty messages and messages containing the unknown-command text are dropped without
            // a broadcast.
            if (StringUtils.isEmpty(buffer) || buffer.contains("未知命令无法解析")) {
                return;
            }


            Intent intent = new Intent();
            intent.setAction(ACTION_MESSAGE_RECEIVED);
            intent.setPackage(context.getPackageName());
            intent.putExtra("message", message.toString());
            context.sendBroadcast(intent);
        }

        @Override
        public void messageSent(IoSession session, Object message) throws Exception {
            // Fires for each completed write, including logins and heartbeats, and is the only
            // source of ACTION_SENT_SUCCESS.
            Intent intent = new Intent();
            intent.setAction(ACTION_SENT_SUCCESS);
            intent.setPackage(context.getPackageName());
            intent.putExtra("message", message.toString());
            context.sendBroadcast(intent);
        }
    };

    /**
     * 关闭连接,客户端主动关闭
     */
    public void destroy() {
        // The session is closed before the connector is disposed. Errors here are printed, and the
        // pool shutdown and singleton reset below still run.
        try {
            IoSession session = getCurrentSession();
            if (session != null) {
                session.closeNow();
                session.removeAttribute("account");
            }
            if (connector != null && !connector.isDisposed()) {
                connector.dispose();
            }
        } catch (Exception e1) {
            try {
                e1.printStackTrace();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        try {
            try {
                // The pool is set to null even when shutdown throws, so getExecutorService makes a
                // new pool on next use.
                if (executor != null)
                    executor.shutdownNow();
                executor = null;
            } catch (Exception e) {
                e.printStackTrace();
                executor = null;
            }

            // Clearing the singleton makes the next getManager build a new manager with its own
            // connector.
            manager = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 返回当前是否已连接服务器
     */
    public boolean isConnected() {
        // Any error while checking counts as not connected.
        boolean v = false;
        try {
            IoSession session = getCurrentSession();
            if (session != null) {
                v = session.isConnected();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return v;
    }


    /**
     * 获取当前长连接是否有正常连接
     */
    public void deliverIsConnected() {
        // Answers through a broadcast, with the status under
        // CIMPushManager.KEY_CIM_CONNECTION_STATUS, instead of returning a value.
        boolean isConnected = isConnected();
        Intent intent = new Intent();
        intent.setAction(ACTION_CONNECTION_STATUS);
        intent.putExtra(CIMPushManager.KEY_CIM_CONNECTION_STATUS, isConnected);
        context.sendBroadcast(intent);
    }

    /**
     * 获取当前连接的session
     */
    public IoSession getCurrentSession() {
        // Returns the first session in the connector's managed-session map, or null when the map
        // is empty.
        if (connector.getManagedSessionCount() > 0) {
            for (Iterator<Long> it = connector.getManagedSessions().keySet().iterator(); it.hasNext(); ) {
                Long id = it.next();
                return connector.getManagedSessions().get(id);
            }
        }
        return null;
    }

    /**
     * 关闭session
     */
    public synchronized void closeSession() {
        try {
            IoSession session = getCurrentSession();
            // Sessions that are already closing or disconnected are left alone. The connector is
            // not disposed here, so connect can open a new session afterwards.
            if (session != null && session.isConnected() && !session.isClosing()) {
                session.closeNow();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 登录网关
     */
    public void sendLogin() {
        // Credentials come from the preferences saved by connect. With no account, or with a home
        // id of 0, nothing is sent.
        String username = CIMDataConfig.getString(context, CIMDataConfig.KEY_HOME_ACCOUNT);
        int homeId = CIMDataConfig.getInt(context, CIMDataConfig.KEY_HOME_ID);

        if (StringUtils.isEmpty(username) || homeId == 0) {
            return;
        }

        long currentTime = System.currentTimeMillis();
        long diff = Math.abs(currentTime - homeLoginVerification.getLastTime());
        // Example: a login for home 7 at time 1000 followed by another at 1300 gives diff 300 and
        // is skipped. One at 1600, or one for a different home, is sent.
        if (homeLoginVerification.getHomeId() == homeId && diff <= 500) { //500毫秒内的重复登录请求予以忽略
            System.out.println("*********************连续登录时间间隔过短：" + diff);
        } else {
            BaseAppLogin bean = new BaseAppLogin();
            bean.setAcctCode("login");
            bean.setUsername(username);
            bean.setHomeId(homeId);
            String baseAppLogin = JSON.toJSONString(bean);
            send(baseAppLogin);

            // The guard is updated only after a login is queued, so the 500 ms window counts from
            // the last login actually passed to send.
            homeLoginVerification.setHomeId(homeId);
            homeLoginVerification.setLastTime(currentTime);
        }
    }

    /**
     * 获取当前任务线程池
     */
    private ExecutorService getExecutorService() {
        // Rebuilds the two-thread pool after destroy has set it to null.
        if (executor == null) {
            executor = Executors.newFixedThreadPool(2);
        }
        return executor;
    }
}
