/*
 * Handles a JSON request from a WebView page about one app: checks whether it is installed and how
 * its version compares, then opens, downloads or installs it and reports the result back to the
 * page. The request's appCode is looked up in a built-in table to get the package and display
 * name. PackageManager supplies the installed version, and compareVersion decides between update
 * and open. Downloads go through DownLoadUtil, which reports again later on the same JSON object.
 * Any exception is logged with the raw request, and this method sends nothing back.
 */
package com.privovel.app.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.webkit.WebView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.File;

/**
 * App下载工具类
 */
public class DownloadFromAppstoreUtil {

	/**
	 * Status codes sent back to the page in the status field. The page may also send INSTALL to
	 * ask for a file that has already been downloaded to be installed.
	 */
	public static int NOINSTALL = 1;
	public static int UPDATE = 2;
	public static int OPEN = 3;
	public static int INSTALL = 4;
	
	/**
	 * 检测App安装状态
	 * @param jsonStr
	 * @param activity
	 * @param webView
	 */
	public static void checkAppInstallStatus(String jsonStr,Activity activity, WebView webView) {
		doCheckAppInstallStatus(jsonStr, activity, webView);
	}

	public static void doCheckAppInstallStatus(String jsonStr,
			Activity activity, WebView webView) {
		try {
			// The APP_CHECK prefix is removed from the first place it occurs. A request missing
			// any of appCode, ver or url is ignored.
			JSONObject json = JSONObject.parseObject(jsonStr.replaceFirst("APP_CHECK", ""));
			if (json.containsKey("appCode") && json.containsKey("ver")
					&& json.containsKey("url")) {
				
				PackageManager packageManager = activity.getPackageManager();
				JSONObject appjson = new JSONObject();
				String appCode = json.getString("appCode");
				// code┇appname┇group┇packagename
				String appss = "['Privovel113┇移动汇报┇工具┇com.privovel.panch','Privovel114┇网即通┇工具┇com.privovel.app','ct-00001┇移动餐厅-客户端┇工具┇com.privovel.app.catering','ct-00002┇移动餐厅-商家端┇工具┇com.privovel.ca.bo','sh-00001┇智能家居┇工具┇com.zxfe.smarthome','sh-00002┇智能家居┇工具┇com.velribex']";
				JSONArray apps = JSONObject.parseArray(appss);
				String currStr = null;
				for(int i =0 ;i<apps.size();i++){
					// Matches by substring, so the first entry containing appCode anywhere wins.
					// If nothing matches, the method returns without any callback.
					if(apps.getString(i).indexOf(appCode)>-1){
						currStr = apps.getString(i);
						break;
					}
				}
				if(currStr==null)return;
				String appCode1 = currStr.split("┇")[0];
				String packname = currStr.split("┇")[3];
				String appname = currStr.split("┇")[1];
				appjson.put("packname", packname);
				appjson.put("code", appCode1);
				appjson.put("name", appname);

			    // Stays 0 when the request has no usable status, and no branch treats 0 as
			    // INSTALL.
			    int status =  0 ;
			    try{
			    	status = json.getIntValue("status");
			    }catch(Exception e){}
				String downloadUrl = json.getString("url").trim();
				try {
					PackageInfo packageInfo = packageManager.getPackageInfo(
							packname, 0);
					appjson.put("ver", packageInfo.versionName);
					// With a check key the call only reports: UPDATE if the installed version is
					// older than ver, otherwise OPEN, with no download, install or launch.
					if (json.containsKey("check")) {
						if (compareVersion(packageInfo.versionName,
								(String) json.get("ver")) < 0) {
							appjson.put("status", DownloadFromAppstoreUtil.UPDATE);
						} else {
							appjson.put("status", DownloadFromAppstoreUtil.OPEN);
						}
					} else {
						if (compareVersion(packageInfo.versionName,
								(String) json.get("ver")) < 0) {
							if(status == DownloadFromAppstoreUtil.INSTALL){
								Utils.installApk(new File(
										FilePathUtils.getDownloadFilePath(downloadUrl, true)), activity);
								appjson.put("status", DownloadFromAppstoreUtil.INSTALL);
							}else{
								DownLoadUtil.downloadAppFromAppstore(activity,
										downloadUrl, appname, webView, appjson);
								appjson.put("status", DownloadFromAppstoreUtil.UPDATE);
							}
						} else {
							Utils.runApp(packageInfo.packageName, activity);
							appjson.put("status", DownloadFromAppstoreUtil.OPEN);
						}
					}

				} catch (PackageManager.NameNotFoundException e) {
					if(status == DownloadFromAppstoreUtil.INSTALL){
						Utils.installApk(new File(
								FilePathUtils.getDownloadFilePath(downloadUrl, true)), activity);
						appjson.put("status", DownloadFromAppstoreUtil.INSTALL);
					}else if (!json.containsKey("check")) {
						DownLoadUtil.downloadAppFromAppstore(activity,
								downloadUrl, appname, webView, appjson);
						appjson.put("status", DownloadFromAppstoreUtil.NOINSTALL);
					}
					
				}
				if (appjson.containsKey("packname") && webView != null) {
					webView.loadUrl("javascript:MobileAppOperate.CallBack("
							+ appjson.toString() + ")");
				}
			}
		} catch (Exception e) {
			LogerUtil.post(e, "检测失败:"+jsonStr+",错误信息:"+e.getMessage());
		}
	}

	public static boolean isInstall(Context context, String packname) {
		PackageManager packageManager = context.getPackageManager();
		try {
			packageManager.getPackageInfo(packname, 0);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
		return true;
	}

	private static int compareVersion(String a, String b) {
		String[] pa = a.split("\\.");
		String[] pb = b.split("\\.");
		// Missing segments count as 0, so "1.0" equals "1". All-digit segments compare as
		// BigInteger, so "1.10" is newer than "1.9" and long numbers cannot overflow; other
		// segments compare as case-insensitive text. Returns the result of the first differing
		// segment, and only its sign matters.
		for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
			String sa = i < pa.length ? pa[i].trim() : "0";
			String sb = i < pb.length ? pb[i].trim() : "0";
			int c;
			if (sa.matches("\\d+") && sb.matches("\\d+")) {
				c = new java.math.BigInteger(sa).compareTo(new java.math.BigInteger(sb));
			} else {
				c = sa.compareToIgnoreCase(sb);
			}
			if (c != 0) {
				return c;
			}
		}
		return 0;
	}

}
