/*
 * Holds the signed-in user for the process and handles sign-out, login links and account screens.
 * getUser lazily loads the current user from the id stored in SharedPreferencesHelp and falls back
 * to the guest id. setUser writes the id back, so the static cache and the stored id change
 * together. clearAccount, quitBySystem and the null branch of getRemoteLoginURL drop back to the
 * guest user; clearing only runs in the main process. loadCompanyState fetches the account's
 * company, camera and smart-home flags, stores them in LocalStorageDBHelp and TableMainActivity's
 * static fields, and reports progress to a Handler by message code.
 */
package com.privovel.app.util;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.alibaba.fastjson.JSONObject;
import com.privovel.app.Constant;
import com.privovel.app.PrivovelApp;
import com.privovel.app.activity.TableMainActivity;
import com.privovel.app.activity.javascriptinterface.LocalStorageDBHelp;
import com.privovel.app.activity.login.AppFirstActivity;
import com.privovel.app.activity.login.LoginActivity;
import com.privovel.app.help.SharedPreferencesHelp;
import com.privovel.app.interfaces.ClearAccountCallBack;
import com.privovel.app.model.User;
import com.privovel.app.model.help.ContactDBHelper;
import com.privovel.app.model.help.UserDBHelp;
import com.privovel.app.service.UpdateUserInfoService;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONException;

/**
 * 账号类
 * 
 */
public class AccountUtil {
	/**
	 * Id used when no current user id is stored; saveAccount ignores JSON whose name matches it,
	 * ignoring case.
	 */
	public static String GUEST = "guest";
	/**
	 * Process-wide cache of the current user, filled by getUser and replaced by setUser.
	 */
	private static User user;
	public static String ClientID=null;
	public static void clearAccount(){
		// Outside the main process nothing is cleared, so the cached user there stays as it was.
		if(PrivovelApp.getInstance().isMainProcess())
		{
			LocalStorageDBHelp.getInstance().removeItem("joinCompanyState");
			Context context=PrivovelApp.getInstance().getApplicationContext();
			PrivovelApp.getInstance().stopNoticty();
			NotificationManager mNotificationManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			mNotificationManager.cancelAll();
			ContactDBHelper.getInstance().clearMemeryCache();
			// Switches to the guest record, and setUser also stores its id as current, so a later
			// getUser(true) reloads the guest rather than the old account.
			User user= UserDBHelp.getGuest();
			AccountUtil.setUser(user);
		}
	}
	public static void clearAccount(ClearAccountCallBack ca ){
		// The tab cache id is reset in every process; the rest, including the callback, runs only
		// in the main process.
		SharedPreferencesHelp.getInstance().setTabCacheID(-1);
		if(PrivovelApp.getInstance().isMainProcess())
		{
			clearAccount();
			if(ca!=null){
				ca.doAfterClear();
			}
		}
	}
	
	public static void clearCookie(Context context) {
		// createInstance must come before CookieSyncManager.getInstance, which throws if no
		// instance exists; sync then flushes the removal to storage.
		CookieSyncManager.createInstance(context);
		CookieManager cookieManager = CookieManager.getInstance();
		// 清除所有的cookie
		cookieManager.removeAllCookie();
		CookieSyncManager.getInstance().sync();
	}

	/**
	 * Builds the remote login link. Only loginurl is URL-encoded, into the service parameter;
	 * username and password are appended as given. With a null number or password, the account is
	 * cleared to guest and loginurl is returned unchanged.
	 */
	public static String getRemoteLoginURL(String loginurl, String usernumber,
			String md5pw) {
		if (usernumber != null && md5pw != null) {
			StringBuilder sb = null;

			try {
				sb = new StringBuilder(Constant.server_login + "remoteLogin?service=")
						.append(URLEncoder.encode(loginurl, "UTF-8"))
						.append("&loginUrl=http://www.portal.example&submit=portal&")
						.append("&username=").append(usernumber)
						.append("&password=").append(md5pw);
			} catch (UnsupportedEncodingException e) {
				LogerUtil.post(e, "解析异常:" + loginurl);
			}
			loginurl = sb.toString();
		} else {
			clearAccount();
		}
		return loginurl;
	}

	public static String getRemoteLoginURL(String loginurl, User user) {
		return getRemoteLoginURL(loginurl, user.getNumber(), user.getPassWord());
	}

	public static User getUser() {
		return getUser(false);
	}
	
	/**
	 * Also persists the id, so after a restart getUser loads this same user.
	 */
	public static void setUser(User user) {
		Log.d("User", user.getUserId());
		SharedPreferencesHelp.getInstance().setCurrentUser(user.getUserId());
		AccountUtil.user = user;
	}

	/**
	 * force reloads from storage even when a user is cached, so a current id stored since the last
	 * load takes effect.
	 */
	public static User getUser(boolean force) {
		if (user == null || force) {
			String userid = SharedPreferencesHelp.getInstance().getCurrentUser();
			if(userid==null)userid=GUEST;
			User u = UserDBHelp.getUser(userid);
			setUser(u);
		}
		return user;
	}

	public static boolean isGuest() {
		return getUser().isGuest();
	}

	/**
	 * Message codes sent to hander: 0 at once, 342 when the request starts, 2131 when the response
	 * has success true, and 3251 on network failure, a parse error or success false. A null
	 * handler skips the request entirely.
	 */
	public static void loadCompanyState(final Handler hander){
		if(hander!=null){
			hander.sendEmptyMessage(0);
			FinalHttp fh = new FinalHttp();
			fh.configRequestExecutionRetryCount(3);
			User u = getUser();
			// The request is signed with the current user's key through SignKeyHelp.
			String url = Constant.server_gt + "/api/companyUser/getAccinfo.json?" + SignKeyHelp.createSign(null, u.getSignKeyGD());
			fh.get(url, new AjaxCallBack<String>() {

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					TableMainActivity.isShowCompany = false;
					TableMainActivity.isShowSmartHome=false;
					hander.sendEmptyMessage(3251);
				}
				@Override
				public void onStart() {
					hander.sendEmptyMessage(342);
				}
				@Override
				public void onSuccess(final String t) {
					// The response is parsed on a new thread, so results reach the UI only through
					// hander messages.
					new Thread(new Runnable() {
						
						@Override
						public void run() {
							try {
								JSONObject json = JSONObject.parseObject(t);
								boolean state = json.getBooleanValue("success");
								LocalStorageDBHelp lsdh = LocalStorageDBHelp.getInstance();
								TableMainActivity.isShowCompany=json.getBooleanValue("member");
								if(json.containsKey("menu") && json.containsKey("menuVer"))
								{
									lsdh.setItem("JOIN_COMPANY_MENU", json.getString("menu"));	
									lsdh.setItem("JOIN_COMPANY_MENU_VER", json.getString("menuVer"));	
								}
								// A member response must carry orgunitUser; without it the lookup
								// throws, joinCompanyState stays "true" and the catch sends 3251.
								if(json.getBooleanValue("member"))
								{
									lsdh.setItem("joinCompanyState", "true");
									lsdh.setItem("JOIN_COMPANY_NAME", json.getJSONObject("orgunitUser").getString("companyName"));
								}
								else
								{
									lsdh.setItem("joinCompanyState", "false");
								}
								// Smart home is shown when either smartHome or camera is true,
								// while the two stored states keep their own values.
								TableMainActivity.isShowSmartHome=json.getBooleanValue("smartHome");
								if(!TableMainActivity.isShowSmartHome){
									TableMainActivity.isShowSmartHome=json.getBooleanValue("camera");
								}
								if(json.getBooleanValue("camera"))
								{
									lsdh.setItem("JOIN_camera_STATE", "true");
								}
								else
								{
									lsdh.setItem("JOIN_camera_STATE", "false");
								}
								if(json.getBooleanValue("smartHome"))
								{
									lsdh.setItem("JOIN_SMARTHOME_STATE", "true");
								}
								else
								{
									lsdh.setItem("JOIN_SMARTHOME_STATE", "false");
								}
								if(!state){
									// Marks the main table for refresh before reporting failure.
									lsdh.setItem("REFRESH", "refresh");
									hander.sendEmptyMessage(3251);
								}else{
									hander.sendEmptyMessage(2131);
								}
							} catch (Exception e) {
								e.printStackTrace();
								hander.sendEmptyMessage(3251);
							}
						}
					}).start();
				}
			});
		}
	}
	/**
	 * 弹出登陆页面
	 * 
	 * @param activity
	 */
	public static void openAccountPanel(Activity activity,String action) {
		openAccountPanel(activity,action,1730);
	}
	/**
	 * act is the request code for the result; the two-argument form passes 1730. action is an
	 * ACCOUNT_LOGIN command whose remainder is JSON, and only its url key is passed on.
	 */
	public static void openAccountPanel(Activity activity,String action,int act) {

		Intent intent = new Intent(activity, LoginActivity.class);

		if(action!=null){
			JSONObject json = JSONObject.parseObject(action.replaceFirst("ACCOUNT_LOGIN", ""));
			if(json.containsKey("url")){
				intent.putExtra("url", json.getString("url"));
			}
		}
		
		// CLEAR_TOP with SINGLE_TOP reuses an existing LoginActivity instead of stacking a new
		// one.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		activity.startActivityForResult(intent, act);
	}

	public static void quitBySystem(Context context, String info) {
		PrivovelApp app=	PrivovelApp.getInstance();
		NotificationManager mNotificationManager = (NotificationManager) app
				.getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.cancelAll();
		app.stopNoticty();
		// The password is overwritten on the cached user object before clearAccount switches the
		// cache to guest.
		getUser().setPw("0");
		AccountUtil.clearAccount();
		Intent i = new Intent(context, AppFirstActivity.class);
		i.putExtra("txt",
				info==null?"未知原因导致您的账号异常,请重新登陆":info);
        // NEW_TASK lets a context that is not an Activity start the screen.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(i);
	}

	/**
	 * 删除用户
	 * 
	 * @param u
	 */
	public static void removeUser(User u) {
		UserDBHelp.delUser(u);
	}

	/**
	 * 保存用户信息
	 * 
	 * @param context
	 * @param mm
	 */
	public static void saveAccount(Context context, String mm) {
		// Strips the ACCOUNT_INFO prefix; the whole remaining JSON becomes the stored info of the
		// user named by its name key. A missing name or bad JSON is logged with the text and
		// nothing is saved.
		String replace = mm;
		try{
			replace = mm.replaceFirst("ACCOUNT_INFO", "");
			org.json.JSONObject json = new org.json.JSONObject(replace);
			String userId = json.getString("name");
			if(!userId.equalsIgnoreCase(GUEST)){
				User user = UserDBHelp.getUser(userId);
		
				if (user != null) {
					user.setUserinfo(replace);
				} 
				
				// After saving, the user becomes current and the tool menu list is checked.
				UserDBHelp.saveUser(user);
				AccountUtil.setUser(user);
				AppUpdateUtil.checkToolMenuList();
			}
	
		}catch(JSONException e){
			LogerUtil.post(e, "JSON解析失败:"+replace);
		}
	}
	public static void loadUserInfo(Context context)
	{
		Intent intent=new Intent(context,UpdateUserInfoService.class);
		context.startService(intent);
	}
	public static void refreshTableMainActivity() {
		// Sets the same REFRESH flag that loadCompanyState sets on failure, then broadcasts the
		// refresh-notice action.
		LocalStorageDBHelp.getInstance().setItem("REFRESH", "refresh");
		Intent it = new Intent("com.privovel.apptestACTION_REFRESH_NOTICE");
		PrivovelApp.getInstance().sendBroadcast(it);
	}

}
