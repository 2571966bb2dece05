/*
 * Keeps the app's update metadata and acts on it. It fetches a version descriptor over HTTP,
 * parses it into a cached AppUpdataInfo and saves the raw text in shared preferences, so getInfo
 * can rebuild it later. Parsing has side effects: a tool-menu reload when the menu version
 * differs, and for each module whose URL changed, re-registration and removal of its WebContent
 * folder. checkVer compares the remote version code with the installed one and either reports OK,
 * shows a notification for an optional update or opens the update screen for a forced one.
 * checkModule lets a local file URL through only if its index page exists, and otherwise starts
 * the module download screen.
 */
package com.privovel.app.util;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.NotificationCompat;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.privovel.app.Constant;
import com.privovel.app.PrivovelApp;
import com.privovel.app.R;
import com.privovel.app.activity.LoadModuleActivity;
import com.privovel.app.activity.UpdateVersionActivity;
import com.privovel.app.activity.javascriptinterface.LocalStorageDBHelp;
import com.privovel.app.handler.BaseHandler;
import com.privovel.app.handler.CheckUpdateHandler;
import com.privovel.app.help.SharedPreferencesHelp;
import com.privovel.app.interfaces.IWebView;
import com.privovel.app.model.AppUpdataInfo;
import com.privovel.app.model.SystemMenu;
import com.privovel.app.model.help.AppModuleDBHelp;
import com.privovel.app.model.help.SystemMenuHelp;
import com.privovel.app.view.WebView_CustomView;

import java.io.File;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

public class AppUpdateUtil {
	/**
	 * 开始获取App版本信息
	 */
	public static final int GET_UPDATEINFO_START = 2;
	/**
	 * 获取App版本信息失败
	 */
	public static final int GET_UPDATEINFO_FAILURE = 1;

	/**
	 * 获取App版本信息成功
	 */
	public static final int GET_UPDATEINFO_SUCCESS = 0;
	/**
	 * Message codes that checkVer sends to its handler; HAVE_NEW is sent only for an optional
	 * update, and a forced update sends no message.
	 */
	public static final int CHECK_APPVER_OK = 3;
	public static final int CHECK_APPVER_HAVE_NEW = 4;

	public static boolean downloading = false;

	/**
	 * Cached update descriptor: filled lazily by getInfo from preferences and replaced by
	 * getUpdataInfo and setInfo.
	 */
	private static AppUpdataInfo info;

	static BaseHandler downloadmodules;
	
	/**
	 * 检查模块
	 * @param url
	 * @param webAct
	 * @return
	 */
	public static boolean checkModule(String url,final IWebView webAct) {
		// Returns true when the URL can be loaded as it is: asset URLs and non-file URLs pass, and
		// a file URL passes only if its path before any query exists. A null URL or any exception
		// returns false.
		try {
			if (url != null) {
				// The URL is first mapped to its local cache path, so the scheme checks below see
				// the rewritten form.
				url = FilePathUtils.getWebViewLocationCachePath(url);
				if (url.startsWith("file:///android_asset/")) {
					return true;
				}

				if (url.startsWith("file://")) {
					int toint = url.indexOf("?");
					if (toint == -1) {
						toint = url.length();
					}
					// 计算index.html文件所在路径
					String indexPath = url.substring("file://".length(), toint);
					// 获取首页文件所在模块文件夹
					File moduleindexpage = new File(indexPath);
					// 判断模块代码文件夹
					if (!moduleindexpage.exists()) {
						try {
							// Ends the current web view's loading state before leaving; errors
							// here are ignored so the download screen still opens.
							WebView_CustomView customWebview = webAct.getCurrentWebView();
							customWebview.sendLoadEnd();
						} catch (Exception e) {
						}
						// 模块不存在,启用检查下载模块
						Intent in = new Intent(webAct.getActivity(), LoadModuleActivity.class);
						in.putExtra("url", url);
						// The result returns to the calling activity under request code 1907;
						// returning false signals that the page cannot be loaded yet.
						webAct.getActivity().startActivityForResult(in, 1907);
						return false;
					}
				}
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	public static void checkToolMenuList() {
		// When the stored menu version is current, the server is asked only if the local menu
		// table is empty; otherwise a reload is requested.
		if(getInfo().isCurrentToolMenuVer()){
			getDefaultToolMenuList();
		}else{
			loadMenuListFromServer(null);
		}
	}
	
	public static void checkVer(Context context, Handler updateHandler) {
		SystemUtil.whaitDebug();
		if (checkVersionOK()) {
			if (updateHandler != null) {
				Message msg = new Message();
				msg.what = AppUpdateUtil.CHECK_APPVER_OK;
				updateHandler.sendMessage(msg); 
			}
		} else {
			Intent i = new Intent(context, UpdateVersionActivity.class);
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			// ForceUpdate is compared with the installed code: forceUpdate 12 with installed 15
			// gives a notification, while installed 10 opens the update screen directly. parseInt
			// throws on a non-numeric value.
			if (Integer.parseInt(getInfo().getForceUpdate()) <= PrivovelApp.getInstance().getVersionCode()) {
				// 升级(非强制)
				PendingIntent sender = PendingIntent.getActivity(context, 0, i, PendingIntent.FLAG_CANCEL_CURRENT);
				// 设置图标,概要等
				NotificationCompat.Builder noti = new NotificationCompat.Builder(context)
					.setSmallIcon(R.drawable.notic_ico_small)
					.setContentTitle("新版更新")
					.setContentText("您的 " + context.getString(R.string.app_name) + " 有新的版本")
					.setContentIntent(sender)
					.setAutoCancel(true);
	
				noti.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
				NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
				// Because the notification id is fixed, a repeated check replaces the earlier
				// notice instead of adding another.
				mNotificationManager.notify(181818, noti.build());
				if (updateHandler != null) {
					Message msg = new Message();
					msg.what = AppUpdateUtil.CHECK_APPVER_HAVE_NEW;
					updateHandler.sendMessage(msg); 
				}
			} else {
				// 强制升级
				context.startActivity(i);
			}
		}
	}

	public static boolean checkVersionOK() {
		// Up to date when the remote version code is not greater than the installed one; for
		// example, remote 20 and installed 20 gives true.
		return Integer.parseInt(getInfo().getVersionCode()) <= PrivovelApp.getInstance().getVersionCode();
	}

	/**
	 * 获取默认列表
	 */
	private static void getDefaultToolMenuList(){
		List<SystemMenu> list = PrivovelApp.getInstance().getDb().findAll(SystemMenu.class);
		if (list == null || (list != null && list.size() == 0)) {
			loadMenuListFromServer(null);
		}
	}

	public static AppUpdataInfo getInfo() {
		// On first use the descriptor is rebuilt from the JSON saved in preferences. This runs
		// getUpdataInfo with its menu and module side effects. Parse errors are swallowed and an
		// empty AppUpdataInfo is used instead.
		if (info == null) {
			try {
				info = getUpdataInfo(SharedPreferencesHelp.getInstance().getAppInfo());
			} catch (Exception e) {
			}
		}
		if (info == null) {
			info = new AppUpdataInfo();
		}
		return info;
	}

	public static void setInfo(AppUpdataInfo info) {
		AppUpdateUtil.info = info;
	}

	/**
	 * 获取模块信息
	 * 
	 * @param jstr
	 *            所需要解析的字符串
	 * @return 模块信息
	 * @throws Exception
	 */
	public static AppUpdataInfo getUpdataInfo(String jstr) throws Exception {
		AppUpdataInfo updataInfo;
		try {
			// Malformed JSON falls back to an empty descriptor.
			updataInfo = JSONObject.parseObject(jstr, AppUpdataInfo.class);
		} catch (Exception e) {
			updataInfo = new AppUpdataInfo();
		}
		//对比工具栏数据
		if(updataInfo.getToolMenuVer()>0&&updataInfo.getToolMenuVer()!=SystemMenuHelp.readMenu(false).getVer()){
			loadMenuListFromServer(null);
		}
		JSONArray ms = updataInfo.getModule();
		for (int i = 0; i < ms.size(); i++) {
			JSONObject x = ms.getJSONObject(i);
			String moudleKey = x.getString("name");
			String url = x.getString("url");
			// The global item stored under the module name is compared with the new URL, and an
			// equal value skips the module.
			String gItem = LocalStorageDBHelp.getInstance().getGItem(moudleKey);
			if (gItem != null && gItem.equals(url)) {
				continue;
			}
			AppModuleDBHelp.addModule(moudleKey, url);

			// A changed URL re-registers the module and removes its local WebContent folder
			// through rename-and-delete.
			File webContentFolder = FilePathUtils.getExternalAppFile(null, "files/" + moudleKey + "/WebContent");
			FileHelpUtil.renameAndDelete((webContentFolder.getAbsolutePath()));
		}

		// The parsed result replaces the cache here, before any caller's own setInfo.
		info = updataInfo;
		return updataInfo;
	}

	public static void getUpdateInfo(final CheckUpdateHandler checkUpdateHandler) {
		FinalHttp fh = new FinalHttp();
		// Three retries and a 5000 ms timeout; the v parameter is the current time in
		// milliseconds, so each request URL differs and HTTP caches are bypassed.
		fh.configRequestExecutionRetryCount(3);
		fh.configTimeout(5000);
		StringBuffer url = new StringBuffer(Constant.server_gd);
		if (Constant.isDEBUG()) {
			url.append("text.txt?v=").append(System.currentTimeMillis());
		} else {
			url.append("text_release.txt?v=").append(System.currentTimeMillis());
		}
		fh.get(url.toString(), new AjaxCallBack<String>() {
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				dofaile(t);
			}

			private void dofaile(Throwable t) {
				
				LogerUtil.post(t, "获取版本信息失败");
				
				if (checkUpdateHandler != null) {
					Message msg = new Message();
					msg.what = AppUpdateUtil.GET_UPDATEINFO_FAILURE;
					msg.obj = t;
					// dispatchMessage runs the handler synchronously on the calling thread, which
					// on the parse-error path is the worker thread below, not the handler's
					// looper.
					checkUpdateHandler.dispatchMessage(msg);
				}
			}

			@Override
			public void onStart() {
				if (checkUpdateHandler != null) {
					checkUpdateHandler.sendEmptyMessage(AppUpdateUtil.GET_UPDATEINFO_START);
				}
			}

			@Override
			public void onSuccess(final String t) {
				// Parsing runs on a new thread because getUpdataInfo reads storage, may query the
				// database and may delete folders.
				new Thread() {
					public void run() {
						try {
							AppUpdataInfo updataInfo = AppUpdateUtil.getUpdataInfo(t);
							if (updataInfo != null) {
								AppUpdateUtil.setInfo(updataInfo);
								// The raw text is saved only after a successful parse, so getInfo
								// can rebuild the same descriptor later.
								SharedPreferencesHelp.getInstance().setAppInfo(t);
							}
						} catch (Exception e) {
							dofaile(e);
							return;
						}
						if (checkUpdateHandler != null) {
							// The message's obj carries the handler itself, and it is dispatched
							// synchronously on this worker thread.
							Message msg = checkUpdateHandler.obtainMessage(AppUpdateUtil.GET_UPDATEINFO_SUCCESS);
							msg.what = AppUpdateUtil.GET_UPDATEINFO_SUCCESS;
							msg.obj = checkUpdateHandler;
							checkUpdateHandler.dispatchMessage(msg);
						}
					}
				}.start();
			}
		});
	}
	
	/**
	 * 标识是否正在更新菜单
	 */
	public static boolean isUpdateIng = false;

	/**
	 * Guests are skipped, and the isUpdateIng flag lets only one request run at a time. The flag
	 * is reset on failure and as soon as a response arrives, before the menu is saved.
	 */
	public static void loadMenuListFromServer(final Context context) {
		//访客用户不更新数据
		if(AccountUtil.isGuest()){
			return;
		}
		if(isUpdateIng){
			return;
		}
		isUpdateIng =true;
		FinalHttp fh = new FinalHttp();
		// The release menu file is the default; debug builds replace it with the debug file, again
		// with a timestamp to avoid caching.
		StringBuffer url = new StringBuffer(Constant.server_gd + "mtext" + "_release_v4.txt?v=").append(System.currentTimeMillis());
		if (Constant.isDEBUG()) {
			url = new StringBuffer(Constant.server_gd + "mtext" + "_v4.txt?v=").append(System.currentTimeMillis());
		}
		fh.get(url.toString(), new AjaxCallBack<String>() {
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				isUpdateIng = false;
				// A failure still saves the current user and sends the tab notice, just as a
				// success does.
				defalutToolMenu();
			}

			private void defalutToolMenu() {
				PrivovelApp.getInstance().saveToDB(AccountUtil.getUser());
				// 发送数据更新广播
				TabNoticeUtil.sendNoticeContact(
						false);
			}

			@Override
			public void onSuccess(final String t) {
				isUpdateIng = false;
				new Thread() {
					public void run() {
						try {
							// checkToolMenuList and getUpdataInfo pass a null context, so those
							// calls save the menu but send no update broadcast.
							SystemMenuHelp.saveMenu(context, t);
							PrivovelApp.getInstance().saveToDB(AccountUtil.getUser());
							// 发送数据更新广播
							if (context != null) {
								Intent intent = new Intent("com.privovel.apptestaction_update_menu");
								context.sendBroadcast(intent);
							}
							TabNoticeUtil.sendNoticeContact(
									false);
						} catch (Exception e) {
							// Any error while saving falls back to the same path as a network
							// failure.
							defalutToolMenu();
						}
					}
				}.start();
			}
		});
	}
	// 判断应用程序处于前台运行还是后台运行
	public static boolean isInBackground(Context context) {

		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Only this process is looked at. The result is true when it is not listed or when its
		// importance is not foreground.
		List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
		if (processes != null) {
			for (ActivityManager.RunningAppProcessInfo process : processes) {
				// 应用程序位于前台
				if (process.pid == android.os.Process.myPid() && process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
					return false;
				}
			}
		}
		return true;
	}
}
