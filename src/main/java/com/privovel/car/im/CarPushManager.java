/*
 * Client-side entry points for the car messaging channel: each method checks or updates flags and
 * settings stored through CIMDataConfig, then starts CarPushService with an intent whose
 * SERVICE_ACTION extra names the work. Two flags gate the channel: manual stop, set by stop and
 * cleared by init or setAccount, and destroyed, set by destory and cleared in this class only by
 * the four-argument init. sendRequest refuses to send while either flag is set, and setAccount
 * builds a CAR_LOGIN command and sends it through sendRequest. The expected order is init with
 * host, port and account, then setAccount to log in.
 */
package com.privovel.car.im;

import android.content.Context;
import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.galvanix.cim.client.android.CIMDataConfig;
import com.privovel.app.PrivovelApp;
import com.privovel.smartcar.enums.CarCmdEnum;
import com.privovel.smartcar.obj.BaseCarAppLogin;
import com.privovel.wsn.smarthome.util.StringUtils;

/**
 * 电动车消息收发控制管理
 *
 */
public class CarPushManager {

	/**
	 * Values placed in the SERVICE_ACTION extra; CarPushService compares them with equals to
	 * choose its branch. ACTION_CONNECTION_KEEPALIVE is not sent from this class.
	 */
	static String ACTION_CONNECTION_KEEPALIVE = "ACTION_CONNECTION_KEEPALIVE";
	static String ACTION_CONNECTION = "ACTION_CONNECTION";
	static String ACTION_CONNECTION_STATUS = "ACTION_CONNECTION_STATUS";
	static String ACTION_SENDREQUEST = "ACTION_SENDREQUEST";
	static String ACTION_DISCONNECTION = "ACTION_DISSENDREQUEST";
	static String ACTION_DESTORY = "ACTION_DESTORY";

	static String SERVICE_ACTION = "SERVICE_ACTION";

	/**
	 * Extra keys: the request body for ACTION_SENDREQUEST, and the boolean that CarMessageReceiver
	 * reads from connection-status broadcasts.
	 */
	static String KEY_SEND_BODY = "KEY_SEND_BODY";
	static String KEY_CIM_CONNECTION_STATUS = "KEY_CIM_CONNECTION_STATUS";

	/**
	 * 保存连接参数并启动服务连接服务端
	 */
	public static void init(Context ctx, String ip, int port, String user) {
		// Both flags are reset first, so an explicit init revives a channel that was stopped or
		// destroyed.
		CIMDataConfig.putBoolean(ctx, CIMDataConfig.KEY_CAR_IM_DESTORYED, false);
		CIMDataConfig.putBoolean(ctx, CIMDataConfig.KEY_CAR_MANUAL_STOP, false);
		CIMDataConfig.putString(ctx, CIMDataConfig.KEY_CAR_IM_SERVIER_HOST, ip);
		CIMDataConfig.putInt(ctx, CIMDataConfig.KEY_CAR_IM_SERVIER_PORT, port);
		CIMDataConfig.putString(ctx, CIMDataConfig.KEY_CAR_ACCOUNT, user);
		// Settings go both into storage, for init(ctx) to replay later, and into the intent, which
		// is what the service reads to connect; setPackage keeps the intent within this app's
		// package.
		Intent intent = new Intent(ctx, CarPushService.class);
		intent.setAction(ServiceActionConfig.ACTION_CAR_SERVICE);
		intent.setPackage(PrivovelApp.getPackName());
		intent.putExtra(CIMDataConfig.KEY_CAR_IM_SERVIER_HOST, ip);
		intent.putExtra(CIMDataConfig.KEY_CAR_IM_SERVIER_PORT, port);
		intent.putExtra(CIMDataConfig.KEY_CAR_ACCOUNT, user);
		intent.putExtra(SERVICE_ACTION, ACTION_CONNECTION);
		ctx.startService(intent);
	}

	/**
	 * 恢复
	 *
	 * @param ctx
	 */
	protected static void init(Context ctx) {
		// Reconnects from stored settings only when neither flag is set and host, account and a
		// non-zero port are all present; otherwise it does nothing. Because destory clears the
		// stored account, a destroyed channel cannot be revived this way.
		boolean s = CIMDataConfig.getBoolean(ctx, CIMDataConfig.KEY_CAR_MANUAL_STOP);
		boolean i = CIMDataConfig.getBoolean(ctx, CIMDataConfig.KEY_CAR_IM_DESTORYED);
		// 非人为手动停止操作 和销毁操作
		if(!s && !i){
			String ip = CIMDataConfig.getString(ctx, CIMDataConfig.KEY_CAR_IM_SERVIER_HOST);
			int port = CIMDataConfig.getInt(ctx, CIMDataConfig.KEY_CAR_IM_SERVIER_PORT);
			String user = CIMDataConfig.getString(ctx, CIMDataConfig.KEY_CAR_ACCOUNT);
			if(!StringUtils.isEmpty(ip) && !StringUtils.isEmpty(user) && port != 0){
				init(ctx, ip, port, user);
			}
		}
	}

	/**
	 * 请求登陆 车登陆
	 */
	public static void setAccount(Context ctx, String account) {
		// 人为销毁，不再接收消息
		boolean i = CIMDataConfig.getBoolean(ctx, CIMDataConfig.KEY_CAR_IM_DESTORYED);
		if(!i){
			// A null or blank account is ignored and leaves the manual-stop flag unchanged.
			if(account != null && account.trim().length() != 0) {
				// 切换账号，解除人为停止
				CIMDataConfig.putBoolean(ctx, CIMDataConfig.KEY_CAR_MANUAL_STOP, false);
				// 发送登録信息
				BaseCarAppLogin login = new BaseCarAppLogin();
				login.setUsername(account);
				login.setCarCmdType(CarCmdEnum.CAR_LOGIN.getCmdType());
				// The login goes through sendRequest, which delivers it only because manual stop
				// was just cleared and destroyed was checked above.
				sendRequest(ctx, JSON.toJSONString(login));
			}
		}
	}

	/**
	 * 使用已保存的账号登陆
	 *
	 * @param ctx
	 */
	protected static void setAccount(Context ctx) {
		// Uses the account saved by init; after destory it is null, so setAccount sends nothing.
		String account = CIMDataConfig.getString(ctx, CIMDataConfig.KEY_CAR_ACCOUNT);
		setAccount(ctx, account);
	}

	/**
	 *
	 * @param ctx
	 * @param requestbody  请求内容
	 */
	public static void sendRequest(Context ctx, String requestbody) {
		// A blocked request is dropped, not queued.
		boolean s = CIMDataConfig.getBoolean(ctx, CIMDataConfig.KEY_CAR_MANUAL_STOP);
		boolean i = CIMDataConfig.getBoolean(ctx, CIMDataConfig.KEY_CAR_IM_DESTORYED);
		// 人为手动停止，停止向服务端发送请求
		if(!s && !i) {
			Intent it = new Intent(ctx, CarPushService.class);
			it.putExtra(KEY_SEND_BODY, requestbody);
			it.putExtra(SERVICE_ACTION, ACTION_SENDREQUEST);
			ctx.startService(it);
		}
	}

	/**
	 *
	 * @param ctx
	 * @return true 不可接收数据；false 可接收数据
	 */
	public static boolean isDestoryed(Context ctx) {
		boolean s = CIMDataConfig.getBoolean(ctx, CIMDataConfig.KEY_CAR_MANUAL_STOP);
		boolean i = CIMDataConfig.getBoolean(ctx, CIMDataConfig.KEY_CAR_IM_DESTORYED);
		// True when either flag is set, so a manual stop also reports the channel as unable to
		// receive.
		return (s || i) ;
	}

	/**
	 * IM停止，关闭保持连接, 断开当前IM登录，但是仍然可以重新进行登陆
	 */

	public static void stop(Context ctx) {
		// Sets only the manual-stop flag and asks the service to close the session; stored host,
		// port and account remain, so setAccount or resume can log in again. Ignored after
		// destory.
		boolean i = CIMDataConfig.getBoolean(ctx, CIMDataConfig.KEY_CAR_IM_DESTORYED);
		if(!i){
			CIMDataConfig.putBoolean(ctx, CIMDataConfig.KEY_CAR_MANUAL_STOP, true);
			Intent it = new Intent(ctx, CarPushService.class);
			it.putExtra(SERVICE_ACTION, ACTION_DISCONNECTION);
			ctx.startService(it);
		}
	}

	/**
	 * IM销毁，关闭保持连接， 断开当前IM登录，且不再接收IM消息推送
	 */
	public static void destory(Context ctx) {
		// Unlike stop, this runs even when already destroyed, and it clears the stored account so
		// init(ctx) and resume cannot log in again; the service then cancels the keep-alive alarm
		// and kills its process.
		CIMDataConfig.putBoolean(ctx, CIMDataConfig.KEY_CAR_IM_DESTORYED, true);
		CIMDataConfig.putString(ctx, CIMDataConfig.KEY_CAR_ACCOUNT, null);
		Intent it = new Intent(ctx, CarPushService.class);
		it.putExtra(SERVICE_ACTION, ACTION_DESTORY);
		ctx.startService(it);
	}


	/**
	 * IM重新登陆， 重新恢复 IM状态
	 */
	public static void resume(Context ctx) {
		// Clears a manual stop through setAccount and resends the stored login; it requests no new
		// connection.
		boolean i = CIMDataConfig.getBoolean(ctx, CIMDataConfig.KEY_CAR_IM_DESTORYED);
		if(!i){
			setAccount(ctx);
		}
	}



	/**
	 * Ignores both flags; the service answers by calling deliverIsConnected on its manager, if one
	 * exists.
	 */
	public static void detectIsConnected(Context ctx) {
		Intent it = new Intent(ctx, CarPushService.class);
		it.putExtra(SERVICE_ACTION, ACTION_CONNECTION_STATUS);
		ctx.startService(it);
	}

}
