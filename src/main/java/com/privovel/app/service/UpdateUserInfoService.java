/*
 * Re-checks the stored account against the server and, when the reply has success true, saves the
 * returned account data, refreshes the main table screen and stops the service. It runs a check
 * when started and again when a bound client registers an ActivityAidl callback. The autoclose
 * extra of the latest start or bind intent decides whether a successful check calls back into that
 * registered callback. Failure, a rejected reply and success all end with stopSelf.
 */
package com.privovel.app.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import com.alibaba.fastjson.JSONObject;
import com.privovel.app.Constant;
import com.privovel.app.PrivovelApp;
import com.privovel.app.interfaces.ActivityAidl;
import com.privovel.app.interfaces.ServiceAidl;
import com.privovel.app.model.User;
import com.privovel.app.util.AccountUtil;
import com.privovel.app.util.LogerUtil;
import com.privovel.app.util.SignKeyHelp;
import com.privovel.app.util.SystemUtil;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

/**
 * 更新用户信息
 * 
 */
public class UpdateUserInfoService extends Service {

	/**
	 * Overwritten by the autoclose extra of each bind or start, so the latest intent wins.
	 */
	boolean autoClose = false;
	private ActivityAidl activityAidl;

	// 一个监听activityAidl对象并进行回掉的服务.
	private ServiceAidl.Stub mBinder = new ServiceAidl.Stub() {

		public void callService() throws RemoteException {
			activityAidl.callActivity(); // 调用activity的接口方法 进行回掉

		}

		// Registering a callback also starts a check, so a bound client with autoclose set gets
		// callActivity after a successful reply.
		public void registActivityAidl(ActivityAidl actAidl)
				throws RemoteException {
			activityAidl = actAidl;
			UpdateUser();
		}

	};

	/** 以下为service生命周期方法 */

	@Override
	public IBinder onBind(Intent intent) {
		autoClose = intent.getBooleanExtra("autoclose", false);
		return mBinder;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		SystemUtil.whaitDebug();
		autoClose = intent != null && intent.getBooleanExtra("autoclose", false);
		UpdateUser();
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * The usernumber, sysID and pasw parameters are signed with the user's GD sign key and
	 * appended to the check path; the random "_" parameter is added after signing, so it is not
	 * part of the signed list.
	 */
	public void UpdateUser() {
		User user = AccountUtil.getUser();

		FinalHttp fh = new FinalHttp();
		fh.configRequestExecutionRetryCount(3);// 出错重连3次

		List<String> parms = new ArrayList<String>();
		parms.add("usernumber=" + user.getNumber());
		parms.add("sysID=" + PrivovelApp.getAndroid_id());
		parms.add("pasw=" + user.getPassWord());

		String path = Constant.PATH_ACC_CHECK_USER_PW
				+ SignKeyHelp.createSign(parms, AccountUtil.getUser()
						.getSignKeyGD());
		path = path + "&_=" + Math.random();

		fh.get(path, new AjaxCallBack<String>() {
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				LogerUtil.post(t, strMsg);
				stopSelf();
			}

			@Override
			public void onSuccess(String t) {
				JSONObject jo = JSONObject.parseObject(t);
				// Only a reply with success true saves the account; any other reply falls through
				// to stopSelf with nothing saved.
				if (jo.getBoolean("success")) {//获取用户信息
					//默认登录
					AccountUtil.saveAccount(getApplicationContext(), t);
					AccountUtil.refreshTableMainActivity();
					
					if (autoClose) {
						try {
							// Calls the binder's own callService, which forwards to the registered
							// activityAidl.callActivity.
							mBinder.callService();
						} catch (RemoteException e) {
							e.printStackTrace();
						}
					}
				} 
				stopSelf();
			};
		}.progress(false, 0));
	}
}
