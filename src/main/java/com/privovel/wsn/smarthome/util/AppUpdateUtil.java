/*
 * Checks the server for a newer app version and offers a download dialog, uploads a login log, and
 * tells whether this process is in the foreground. loadCheckUpdateHandle reads the installed
 * versionCode through getCurrentVersion and posts it on the caller's Netroid queue. On a success
 * reply with non-empty versionInfo, it parses that into an ApkVersionBean and hands it to
 * showAppUpdateDialog. Both requests carry one of the two tag constants, which a queue can match
 * when cancelling. One Toastor is kept in a static field and built on first use.
 */
package com.privovel.wsn.smarthome.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.duowan.mobile.netroid.Listener;
import com.duowan.mobile.netroid.NetroidError;
import com.duowan.mobile.netroid.RequestQueue;
import com.duowan.mobile.netroid.listener.CustomListener;
import com.duowan.mobile.netroid.request.request.CustomStringRequest;
import com.privovel.wsn.smarthome.app.SmartHomeApp;
import com.privovel.wsn.smarthome.bean.ApkVersionBean;
import com.privovel.wsn.smarthome.dialog.PromptMessageDialog;
import com.privovel.wsn.smarthome.net.http.SmartHomeConstant;
import com.zxfe.smarthome.common.Toastor;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppUpdateUtil {
	private static final String REQUESTS_LOAD_SMARTHOME_LOGIN_LOG_TAG = "requestsLoadSmarthomeLoginLog";
	private static final String REQUESTS_LOAD_SMARTHOME_UPDATE_TAG = "requestsLoadSmarthomeUpdate";
	/**
	 * Built from whichever context first reaches getToastor(Context); contexts passed on later
	 * calls are ignored.
	 */
	private static Toastor toastor;// 单例Toast工具


	/** 获得App的版本信息 * */
	public static PackageInfo getCurrentVersion(Context context) {
		// Stays null when the package lookup throws, so callers must check it, as
		// loadCheckUpdateHandle does.
		PackageInfo packageInfo = null;
		try {
			packageInfo = context.getApplicationContext()
					.getPackageManager().getPackageInfo(
							context.getPackageName(), 0);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return packageInfo;
	}

	

	/** 显示App更新提示框 * */
	public static void showAppUpdateDialog(final Context context,
			final ApkVersionBean apkVersionBean) {
		String versionName = apkVersionBean.getVersionName();
		PromptMessageDialog.Builder builder = new PromptMessageDialog.Builder(
				context);

		// The 取消 button has no listener and only dismisses; the 更新 button opens the bean's url
		// with ACTION_VIEW, so whatever app handles that url's scheme receives it.
		builder.setTitle("新版本更新(" + versionName + ")")
				.setMessage(apkVersionBean.getDescription())
				.setPositiveButton("取消", null)
				.setNegativeButton("更新",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								Intent intent = new Intent();
								intent.setAction(Intent.ACTION_VIEW);
								Uri content_url = Uri.parse(apkVersionBean
										.getUrl());
								intent.setData(content_url);
								context.startActivity(intent);
							}
						});
		builder.create().show();

	}

	/**
	 * 检查APP是否需要更新
	 * 
	 * @param showLoadingTip
	 *            是否显示加载Dialog
	 */
	public static void loadCheckUpdateHandle(Context context,RequestQueue requestQueue,
			final boolean showLoadingTip) {
		PackageInfo currentVersion = getCurrentVersion(context);
		// Without a readable version nothing is sent and no feedback is shown.
		if (currentVersion != null) {
			Map<String, String> params = new HashMap<String, String>();
			params.put("versionCode",
					String.valueOf(currentVersion.versionCode));
			// Adds a random number such as 0.4187 so no two requests carry identical parameters.
			params.put("&_", String.valueOf(Math.random()));
			String baseUrl =SmartHomeConstant.getSmartHomeCheckUpdate();
			// 1: POST
			CustomStringRequest requestsLoadSmarthomeUpdate = new CustomStringRequest(
					1, baseUrl, params,
					new CustomListener<String>(context,requestQueue, REQUESTS_LOAD_SMARTHOME_UPDATE_TAG,
							showLoadingTip) {
						// The context is cast to Activity, so this handler needs an Activity; any
						// other context makes the cast throw, and the catch only prints it. A
						// finishing activity gets neither dialog nor toast.
						@Override
						public void onSuccess(String response) {
							try {
								if (!((Activity) context).isFinishing()) {
									JSONObject jsonObject = JSONObject
											.parseObject(response);
									boolean success = jsonObject
											.getBoolean("success");
									if (success) {
										String versionInfo = jsonObject
												.getString("versionInfo");
										// An empty or missing versionInfo means the installed
										// version is current; the toast appears only for checks
										// started with showLoadingTip, so background checks stay
										// silent.
										if (!StringUtils.isEmpty(versionInfo)) {
											ApkVersionBean apkVersionBean = JSON
													.parseObject(versionInfo,
															ApkVersionBean.class);
											showAppUpdateDialog(context,
													apkVersionBean);
										} else {
											if (showLoadingTip) {
												getToastor()
														.showSingletonLongToast(
																"当前已是最新版本");
											}
										}
									} else {
										// Server errors are shown only on user-started checks,
										// with fixed fallback text when the reply has no "error"
										// field.
										if (showLoadingTip) {
											String errMessage = jsonObject
													.getString("error");
											if (errMessage == null) {
												errMessage = "版本更新检查失败";
											}
											getToastor()
													.showSingletonLongToast(
															errMessage);
										}
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						
					});
			requestsLoadSmarthomeUpdate.setTag(REQUESTS_LOAD_SMARTHOME_UPDATE_TAG);
			requestQueue.add(requestsLoadSmarthomeUpdate);
		}
	}
	/**
	 * 上传用户登录日志
	 */
	public static void loadUserLoginLogHandle(Context context,RequestQueue requestQueue) {
		// Nothing is sent while the app helper has no username; otherwise the username and homeId
		// go out in a POST.
		Map<String, String> params = new HashMap<String, String>();
		String username = SmartHomeApp.getIntanceHelper().getUsername();
		if (!StringUtils.isEmpty(username)) {
			params.put("username", username);
			params.put("homeId", String.valueOf(SmartHomeApp.getIntanceHelper()
					.getHomeId()));
			params.put("&_", String.valueOf(Math.random()));
			String baseUrl = SmartHomeConstant.getSmartHomeLoginLog();
			// 1: POST
			CustomStringRequest cStringRequest = new CustomStringRequest(
					1, baseUrl, params, new Listener<String>() {
						@Override
						public void onSuccess(String response) {
							// The reply is only printed; nothing in the app state changes either
							// way.
							System.out.println(response);
						}

						@Override
						public void onError(NetroidError error) {
							try {

								if (error != null) {
									System.out.println(error.getMessage());
								} else {
									System.out.println("登陆日志上传失败");
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

					});
			cStringRequest.setTag(REQUESTS_LOAD_SMARTHOME_LOGIN_LOG_TAG);
			requestQueue.add(cStringRequest);
		}
	}

	/**
	 * 判断App是否处于后台
	 * */
	public static boolean isInBackground(Context context) {
		boolean result = false;
		ActivityManager activityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = activityManager
				.getRunningAppProcesses();
		// Counts as background when this process is not listed or its importance is not
		// foreground.
		result = true;
		if (processes != null) {
			for (ActivityManager.RunningAppProcessInfo process : processes) {
				// Matching on myPid() means other processes of the same app never change the
				// answer.
				if (process.pid == android.os.Process.myPid()
						&& process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
					result = false;
				}
			}
		}
		return result;
	}

	/**
	 * 获取单例Toastor
	 */
	public static Toastor getToastor(Context context) {
		// Not synchronized, so two threads calling at once could each build a Toastor; the last
		// assignment wins.
		if (toastor == null) {
			toastor = new Toastor(context);
		}
		return toastor;
	}

	
}
