/*
 * Drives a push connection service through static calls. Each public method stores settings or
 * flags in CIMDataConfig, then starts CIMPushService with an Intent whose SERVICE_ACTION extra
 * names the command. Two persisted flags gate the other calls. The destroyed flag, set by destory,
 * blocks stop, resume, setAccount, sendRequest and the no-argument init. The manual-stop flag, set
 * by stop, blocks sendRequest and the no-argument init until setAccount or init clears it. Host,
 * port, account and home id are stored so that the no-argument init and setAccount can rebuild the
 * connection or login later.
 */
package com.galvanix.cim.client.android;

import android.content.Context;
import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.privovel.app.PrivovelApp;
import com.privovel.car.im.ServiceActionConfig;
import com.privovel.wsn.smarthome.obj.BaseAppLogin;
import com.privovel.wsn.smarthome.util.StringUtils;

public class CIMPushManager {

	static String ACTION_CONNECTION_KEEPALIVE = "ACTION_CONNECTION_KEEPALIVE";
	static String ACTION_CONNECTION = "ACTION_CONNECTION";
	static String ACTION_CONNECTION_STATUS = "ACTION_CONNECTION_STATUS";
	static String ACTION_SENDREQUEST = "ACTION_SENDREQUEST";
	static String ACTION_DISCONNECTION = "ACTION_DISSENDREQUEST";
	static String ACTION_DESTORY = "ACTION_DESTORY";

	/**
	 * SERVICE_ACTION is the extra key carrying one of the ACTION_ values. KEY_SEND_BODY carries
	 * the request text for ACTION_SENDREQUEST.
	 */
	static String SERVICE_ACTION = "SERVICE_ACTION";
	static String KEY_SEND_BODY = "KEY_SEND_BODY";

	
	static String KEY_CIM_CONNECTION_STATUS = "KEY_CIM_CONNECTION_STATUS";

	/**
	 * 初始化中控IM连接
	 * 
	 * @param context
	 * @param host 中控IP
	 * @param port 中控IP指定端口
	 * @param account
	 * @param homeId
	 */
	public static void init(Context context,String host,int port,String account,int homeId) {
		
		// Clearing both flags first lets an explicit init revive the connection even after stop or
		// destory.
		CIMDataConfig.putBoolean(context,CIMDataConfig.KEY_HOME_IM_DESTORYED, false);
		CIMDataConfig.putBoolean(context,CIMDataConfig.KEY_HOME_MANUAL_STOP, false);
		
		CIMDataConfig.putString(context,CIMDataConfig.KEY_HOME_IM_SERVIER_HOST, host);
		CIMDataConfig.putInt(context,CIMDataConfig.KEY_HOME_IM_SERVIER_PORT, port);
		CIMDataConfig.putString(context,CIMDataConfig.KEY_HOME_ACCOUNT, account);
		CIMDataConfig.putInt(context,CIMDataConfig.KEY_HOME_ID, homeId);

		Intent service = new Intent(context, CIMPushService.class);
		// Unlike the other commands, this Intent also sets an action and a package, and it carries
		// the connection parameters as extras.
		service.setAction(ServiceActionConfig.ACTION_HOME_SERVICE);
		service.setPackage(PrivovelApp.getPackName());
		service.putExtra(CIMDataConfig.KEY_HOME_IM_SERVIER_HOST, host);
		service.putExtra(CIMDataConfig.KEY_HOME_IM_SERVIER_PORT, port);
		service.putExtra(CIMDataConfig.KEY_HOME_ACCOUNT, account);
		service.putExtra(CIMDataConfig.KEY_HOME_ID, homeId);
		service.putExtra(SERVICE_ACTION, ACTION_CONNECTION);
		context.startService(service);
		
	
	}
	
	
	
	/**
	 * Reconnects from stored parameters. It does nothing after stop or destory, or when the host
	 * or account is empty or the port or home id is 0.
	 */
	protected static void init(Context context) {
		boolean isManualStop = CIMDataConfig.getBoolean(context,CIMDataConfig.KEY_HOME_MANUAL_STOP);
		boolean isManualDestory = CIMDataConfig.getBoolean(context,CIMDataConfig.KEY_HOME_IM_DESTORYED);
		if(isManualStop || isManualDestory) {
			return;
		}

		String host = CIMDataConfig.getString(context,CIMDataConfig.KEY_HOME_IM_SERVIER_HOST);
		int port = CIMDataConfig.getInt(context,CIMDataConfig.KEY_HOME_IM_SERVIER_PORT);
		String account = CIMDataConfig.getString(context,CIMDataConfig.KEY_HOME_ACCOUNT);
		int homeId = CIMDataConfig.getInt(context,CIMDataConfig.KEY_HOME_ID);
		if(StringUtils.isEmpty(host) || StringUtils.isEmpty(account) || homeId==0 || port==0 ) {
			//连接参数不完整，不发起连接
			return;
		}
		init(context,host,port,account,homeId);
	}
	
	
	
	/**
	 * Sends a login request through sendRequest. It is ignored after destory or when the account
	 * is null or blank, so an account of "  " trims to empty and returns. The homeId is not
	 * checked.
	 */
	public  static void setAccount(Context context,String account,int homeId) {
		boolean isManualDestory = CIMDataConfig.getBoolean(context,CIMDataConfig.KEY_HOME_IM_DESTORYED);
		if(isManualDestory) {
			return;
		}
		
		if (account == null || account.trim().length() == 0) {
			return;
		}
		// Must come before sendRequest, which would otherwise drop this login while the stop flag
		// is still set.
		CIMDataConfig.putBoolean(context,CIMDataConfig.KEY_HOME_MANUAL_STOP, false);
		BaseAppLogin bean = new BaseAppLogin();
		bean.setAcctCode("login");
		bean.setUsername(account);
		bean.setHomeId(homeId);
		
		// The body is the fastjson-serialized BaseAppLogin with acctCode "login", the username and
		// the home id.
		String json = JSON.toJSONString(bean);
		sendRequest(context,json);
		
		
	}
	
	/**
	 * Re-sends login with the stored account and home id. A missing stored account is dropped by
	 * the blank check in the overload.
	 */
	protected static void setAccount(Context context) {
		String account = CIMDataConfig.getString(context,CIMDataConfig.KEY_HOME_ACCOUNT);
		int homeId = CIMDataConfig.getInt(context,CIMDataConfig.KEY_HOME_ID);
		setAccount(context,account,homeId);
	}
	
	
	/**
	 * 向中控服务器发送请求数据
	 * @param context
	 * @param requestBody 请求数据
	 */
	public static void sendRequest(Context context,String requestBody) {
		
		// Silently drops the body while stopped or destroyed, and the caller gets no sign that
		// nothing was sent.
		boolean isManualStop = CIMDataConfig.getBoolean(context,CIMDataConfig.KEY_HOME_MANUAL_STOP);
		boolean isManualDestory = CIMDataConfig.getBoolean(context,CIMDataConfig.KEY_HOME_IM_DESTORYED);
		if(isManualStop || isManualDestory) {
			return;
		}

		Intent service = new Intent(context, CIMPushService.class);
		service.putExtra(KEY_SEND_BODY, requestBody);
		service.putExtra(SERVICE_ACTION, ACTION_SENDREQUEST);
		context.startService(service);
	}

	
	/**
	 * 判断是否被主动停止或销毁
	 * @param context
	 */
	public static boolean isDestoryed(Context context) {
		boolean isManualStop = CIMDataConfig.getBoolean(context,CIMDataConfig.KEY_HOME_MANUAL_STOP);
		boolean isManualDestory = CIMDataConfig.getBoolean(context,CIMDataConfig.KEY_HOME_IM_DESTORYED);
		return isManualStop || isManualDestory;
		
	}
	
	/**
	 * 停止中控IM连接
	 * @param context
	 */
	public static void stop(Context context) {
		// Setting the flag before starting the service means later sendRequest and no-argument
		// init calls are dropped until setAccount or init clears it.
		boolean isManualDestory = CIMDataConfig.getBoolean(context,CIMDataConfig.KEY_HOME_IM_DESTORYED);
		if(isManualDestory) {
			return;
		}
		CIMDataConfig.putBoolean(context,CIMDataConfig.KEY_HOME_MANUAL_STOP, true);
		Intent service = new Intent(context, CIMPushService.class);
		service.putExtra(SERVICE_ACTION, ACTION_DISCONNECTION);
		context.startService(service);
	}
	
	/**
	 * 销毁中控IM连接
	 * @param context
	 */
	public static void destory(Context context) {
		
		// No check guards this, so destory always takes effect. Only init with arguments clears
		// the flag.
		CIMDataConfig.putBoolean(context,CIMDataConfig.KEY_HOME_IM_DESTORYED, true);
		
		Intent service = new Intent(context, CIMPushService.class);
		service.putExtra(SERVICE_ACTION, ACTION_DESTORY);
		context.startService(service);
	}
	
	/**
	 * 恢复中控IM连接并登录
	 * @param context
	 */
	public static void resume(Context context) {
		// Only re-sends login from stored credentials and does not send ACTION_CONNECTION. Through
		// setAccount it also clears the manual-stop flag.
		boolean isManualDestory = CIMDataConfig.getBoolean(context,CIMDataConfig.KEY_HOME_IM_DESTORYED);
		if(isManualDestory) {
			return;
		}
		
		setAccount(context);
	}
	
	/**
	 * Ignores both flags, so the status query is sent even after stop or destory.
	 */
	public static void detectIsConnected(Context context) {
		Intent service = new Intent(context, CIMPushService.class);
		service.putExtra(SERVICE_ACTION, ACTION_CONNECTION_STATUS);
		context.startService(service);
	}

}
