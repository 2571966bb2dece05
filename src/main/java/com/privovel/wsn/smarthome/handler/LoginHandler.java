/*
 * Runs the smart-home account login. It posts the credentials, saves the response and the user's
 * account info to settings, and then enters the only home, shows a picker when there are several,
 * or offers camera-only and create-home choices when there are none. A gesture login whose cached
 * "Homes" entry holds homes for the same user shows those cached homes at once and refreshes them
 * in the background with async set to true. The response to that refresh only checks that the
 * remembered "lastHome" still exists. Entering a home sets the home id, creator and name on
 * SmartHomeApp's helper, then starts TableMainActivity and finishes the hosting activity.
 */
package com.privovel.wsn.smarthome.handler;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.duowan.mobile.netroid.RequestQueue;
import com.duowan.mobile.netroid.listener.CustomListener;
import com.duowan.mobile.netroid.request.request.CustomStringRequest;
import com.privovel.app.PrivovelApp;
import com.privovel.app.R;
import com.privovel.app.activity.TableMainActivity;
import com.privovel.app.activity.javascriptinterface.LocalStorageDBHelp;
import com.privovel.wsn.smarthome.adapter.CommonViewHolder;
import com.privovel.wsn.smarthome.app.SmartHomeApp;
import com.privovel.wsn.smarthome.bean.AcctLoginRetBean;
import com.privovel.wsn.smarthome.bean.LoginResult;
import com.privovel.wsn.smarthome.bean.UserAccountInfoBean;
import com.privovel.wsn.smarthome.dialog.ListDialog;
import com.privovel.wsn.smarthome.dialog.PromptMessageDialog;
import com.privovel.wsn.smarthome.net.http.SmartHomeConstant;
import com.privovel.wsn.smarthome.obj.HomeObj;
import com.privovel.wsn.smarthome.ui.RegisterHomeActivity;
import com.privovel.wsn.smarthome.util.StringUtils;
import com.velribex.activity.GridCameraActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class LoginHandler {
	private RequestQueue requestQueue;
	private Activity context;
	/**
	 * Raw JSON of the last successful login response, read from the "Homes" setting; it is read
	 * only inside doLoadData.
	 */
	private String cacheHomes;
	private static final String REQUESTS_LOGIN_TAG = "RequestLogin";
	/**
	 * Passed on to TableMainActivity as the "mFirst" extra each time a home is entered.
	 */
	private boolean firstLogin;

	public LoginHandler(Activity context, RequestQueue requestQueue, boolean firstLogin) {
		super();
		this.context = context;
		this.requestQueue = requestQueue;
		this.firstLogin = firstLogin;
	}

	/**
	 * With autoLogin the cache check is skipped and the request goes out with async true, so its
	 * response never opens the picker or the no-home dialog.
	 */
	public void doLoadData(String acct, String password, String loginType, boolean autoLogin) throws Exception {
		if(autoLogin){
			loadHomes(acct, password, loginType, true);
		}else{
			doLoadData(acct, password, loginType);
		}
	}

	/**
	 * The cache path needs all of: a non-empty cache, a "GESTURE" login type, a true cached result
	 * flag, the same username and at least one home. Example: the cache holds two homes for
	 * "alice" and "alice" logs in by gesture, so the picker shows now and the refresh runs in the
	 * background. In every other case, including a parse failure, the request runs with async
	 * false.
	 */
	public void doLoadData(String acct, String password, String loginType) throws Exception {
		SmartHomeApp.getIntanceHelper().setUsername(acct);
		cacheHomes = PrivovelApp.getInstance().getStringFromSetting("Homes");
		if (!StringUtils.isEmpty(cacheHomes) && loginType != null && loginType.equals("GESTURE")) {
			try {
				AcctLoginRetBean result = JSON.parseObject(cacheHomes, AcctLoginRetBean.class);
				if (result.getResult() && acct.equals(result.getUsername()) && !result.getHomes().isEmpty()) {
					showGateWayList(result);
					loadHomes(acct, password, loginType, true);
				} else {
					loadHomes(acct, password, loginType, false);
				}
			} catch (Exception e) {
				loadHomes(acct, password, loginType, false);
			}
		} else {
			loadHomes(acct, password, loginType, false);
		}
	}

	/**
	 * Sends a POST (method code 1) to the login URL. The async flag is kept as isClicked, and it
	 * decides which branch of the success handler runs once the response arrives.
	 */
	public void loadHomes(final String acct, final String password, String loginType, boolean async) throws Exception {
		final Map<String, String> params = getParams(acct, password, loginType);
		final boolean isClicked = async;
		// 1 = POST
		CustomStringRequest request = new CustomStringRequest(1, SmartHomeConstant.getSmartHomeLogin(), params,
				new CustomListener<String>(context, requestQueue, REQUESTS_LOGIN_TAG, !isClicked) {
					@Override
					public void onSuccess(String json) {
						AcctLoginRetBean result = JSON.parseObject(json, AcctLoginRetBean.class);
						// The username is set from acct before the result is saved, because
						// doLoadData later compares it with the username of the next login.
						result.setUsername(acct);

						if (result.getResult()) {
							// 保存用户的密码
							String samrtHomeUserAccountInfo = PrivovelApp.getInstance()
									.getStringFromSetting("samrtHomeUserAccountInfo");
							// Merges into any stored account info. The password is replaced only
							// when a non-empty one was given, so a password-less login keeps the
							// one already stored.
							UserAccountInfoBean userAccountInfoBean = JSON.parseObject(samrtHomeUserAccountInfo,
									UserAccountInfoBean.class);
							if (userAccountInfoBean == null) {
								userAccountInfoBean = new UserAccountInfoBean();
							}
							userAccountInfoBean.setUsername(acct);
							if (!StringUtils.isEmpty(password)) {
								userAccountInfoBean.setPassword(password);
							}
							userAccountInfoBean.setSmartHomePassword(result.getLocalPwd());// 设置本地密码
							PrivovelApp.getInstance().saveStringToSetting("samrtHomeUserAccountInfo", JSON.toJSONString(userAccountInfoBean));

							// Saved before branching so that the next gesture login finds it in
							// the cache.
							PrivovelApp.getInstance().saveStringToSetting("Homes", JSON.toJSONString(result));
							LinkedHashMap<String, LoginResult> homes = result.getHomes();

							// Background refresh: home ids are the map keys as strings, hence
							// String.valueOf. If the remembered home is gone, it is removed,
							// "joinCompanyState" is set to "refresh" and TableMainActivity is
							// started again.
							if (isClicked) {
								String lastHomeString = PrivovelApp.getInstance().getStringFromSetting("lastHome");
								if (!StringUtils.isEmpty(lastHomeString)) {
									HomeObj lastHomeOb = JSON.parseObject(lastHomeString, HomeObj.class);
									if (!homes.keySet().contains(String.valueOf(lastHomeOb.getHomeId()))) {
										PrivovelApp.getInstance().removeDatafromSetting("lastHome");
										LocalStorageDBHelp.getInstance().setItem("joinCompanyState", "refresh");
										Intent intent = new Intent(context, TableMainActivity.class);
										context.startActivity(intent);
									}
								}
							} else {
								// Normal login: any home leads to showGateWayList, and an empty
								// map leads to the no-home dialog.
								if (!homes.isEmpty()) {
									showGateWayList(result);
								} else {
									doUnbindSmarthome(result.getUsername(), result.isOpenCameca());
								}
							}
						} else {
							// On failure the server's cause text is shown and nothing else
							// changes.
							Toast.makeText(context, result.getCause(), Toast.LENGTH_LONG).show();
						}
					}
				});
		// The request carries the same tag that was given to its listener.
		request.setTag(REQUESTS_LOGIN_TAG);
		requestQueue.add(request);
	}

	/**
	 * 请求参数
	 * 
	 * @throws java.io.UnsupportedEncodingException
	 */
	private Map<String, String> getParams(String username, String password, String logintype) throws UnsupportedEncodingException {
		// Username and login type are URL-encoded as UTF-8. The password is sent only when
		// non-empty, and only as the URL-encoded result of StringUtils.hash. The "&_" entry gets a
		// fresh random number, so no two requests send the same parameter set.
		Map<String, String> params = new HashMap<String, String>();
		params.put("username", URLEncoder.encode(username, "utf-8"));
		params.put("logintype", URLEncoder.encode(logintype, "utf-8"));
		params.put("&_", String.valueOf(Math.random()));
		if (!StringUtils.isEmpty(password)) {
			params.put("password", URLEncoder.encode(StringUtils.hash(password), "utf-8"));
		}
		return params;
	}

	/**
	 * 无网关视频监控视图
	 * 
	 * @param username
	 */
	public void viewCameraOnClick(String username) {
		// Starts the app's foreground service before opening the camera grid, which receives the
		// account as "userNumber". It then finishes the current activity.
		PrivovelApp.getInstance().startForegroundService();
		Intent in = new Intent(context, GridCameraActivity.class);
		in.putExtra("userNumber", username);
		context.startActivity(in);
		context.finish();
	}

	private void showGateWayList(AcctLoginRetBean result) {
		// Saves the result again so the cache matches what is shown.
		PrivovelApp.getInstance().saveStringToSetting("Homes", JSON.toJSONString(result));
		LinkedHashMap<String, LoginResult> homeIdList = result.getHomes();
		// One home is entered directly, with its key parsed as the home id: {"12": …} gives homeId
		// 12. A non-numeric key would make Integer.valueOf throw. Several homes open the picker,
		// and zero homes do nothing here.
		if (homeIdList.size() == 1) {
			String homeId = homeIdList.keySet().iterator().next();
			doAcctLogin(result.getUsername(), homeIdList.get(homeId).getUsername(), homeIdList.get(homeId).getHomeName(), result.getLocalPwd(), Integer.valueOf(homeId));
		} else if (homeIdList.size() > 1) {
			doSelectHomeToEnter(context, result.getUsername(), result.getLocalPwd(), homeIdList);
		}
	}

	// 选择要登录的智能家居
	public void doSelectHomeToEnter(Context context, final String username, final String localPassword, final Map<String, LoginResult> homes) {
		try {
			// Row labels follow homes.values() order. Any exception while building or showing the
			// dialog is printed and swallowed, leaving no dialog on screen.
			List<String> gateWayList = new ArrayList<String>();
			for (Iterator<LoginResult> iterator = homes.values().iterator(); iterator.hasNext();) {
				LoginResult result = iterator.next();
				gateWayList.add(result.getHomeName());
			}
			ListDialog<String> dialog = new ListDialog<String>(context, "已创建/绑定家居", gateWayList, R.layout.item_uuid_list, new ListDialog.HandleSelectitem<String>() {
				@Override
				public void convertListItem(CommonViewHolder viewHolder, String item, int position) {
					viewHolder.setText(R.id.uuid_text, item.toString());
				}

				@Override
				public void getOnclickItem(int position, String name) {
					// The picked row is matched back by position, which follows the same map
					// iteration order as the rows, so home names need not be unique.
					int index = 0;
					for (String str : homes.keySet()) {
						if (index++ == position) {
							doAcctLogin(username, homes.get(str).getUsername(), homes.get(str).getHomeName(), localPassword, Integer.valueOf(str));
							break;
						}
					}

				}

				@Override
				public void onDialogDismiss() {
				}

			});

			dialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void doAcctLogin(final String username, final String creator, String homeName, final String localPassword, int homeId) {
		// The helper's home state is set before the intent is built. Finishing afterwards removes
		// the login screen from the back stack.
		SmartHomeApp.getIntanceHelper().setHomeId(homeId);
		SmartHomeApp.getIntanceHelper().setCreator(creator);
		SmartHomeApp.getIntanceHelper().setHomeName(homeName);
		Intent intent = new Intent(context, TableMainActivity.class);
		intent.putExtra("mLocalPassword", localPassword);

		intent.putExtra("mFirst", firstLogin);
		context.startActivity(intent);
		context.finish();
	}

	// 帐号未绑定智能家居时的提示
	public void doUnbindSmarthome(final String username, boolean openCamera) {
		// "仅监控" opens the camera grid with the account. "马上创建" opens RegisterHomeActivity with the
		// username and FLAG_ACTIVITY_CLEAR_TOP, which clears any activities above an existing
		// instance of it. Both buttons finish the current activity.
		new PromptMessageDialog.Builder(context).setTitle("未创建/绑定智能家居").setMessage("您的帐号未绑定网关设备，但仍可以查看监控.").setPositiveButton("仅监控", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				viewCameraOnClick(username);
				context.finish();
			}
		}).setNegativeButton("马上创建", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(context, RegisterHomeActivity.class);
				intent.putExtra("mUsername", username);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				context.startActivity(intent);
				context.finish();
			}
		}).create().show();
	}
}
