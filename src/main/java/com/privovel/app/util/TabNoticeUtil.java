/*
 * Posts the app's status-bar notices and the broadcasts behind the tab hints for company news,
 * contacts, messages, smart home and car alarms. Each notice kind has a fixed notification ID and
 * its own PendingIntent request code. Each is built with NotificationCompat and handed to
 * MyPushMessageReceiver.postNotic. The smart-home safety notice first posts the user's number to
 * the alarm-notice URL, then builds the notice from the JSON reply on a background thread.
 */
package com.privovel.app.util;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.alibaba.fastjson.JSONObject;
import com.baidu.push.MyPushMessageReceiver;
import com.privovel.app.PrivovelApp;
import com.privovel.app.R;
import com.privovel.app.activity.login.AppFirstActivity;
import com.privovel.app.enums.PushNoticeType;
import com.privovel.app.help.SharedPreferencesHelp;
import com.privovel.smartcar.obj.CarAlarmNotice;
import com.privovel.smartcar.ui.CarMulLogActivity;
import com.privovel.wsn.smarthome.net.http.SmartHomeConstant;
import com.privovel.wsn.smarthome.ui.LogInfoMainActivity;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * 通知栏，tab图标提示
 * 划分为：公司管理，联系人管理与智能家居
 */
public class TabNoticeUtil {
	/**
	 * Fixed notification IDs, one per notice kind; the cancel methods remove notices by these same
	 * IDs.
	 */
	static int companyNoticID=1103339;
	static int smartHomeNoticCommonID=1104438;
	static int smartHomeNoticID=1103338;
	static int carNoticAlarmID=1104538;
	public static void cancelNoticeCompany() {
		NotificationManager mNotificationManager=PrivovelApp.getInstance().getNotificationManager();
		mNotificationManager.cancel(companyNoticID);
	}
	public static void cancelNoticeSmartHome() {
		NotificationManager mNotificationManager=PrivovelApp.getInstance().getNotificationManager();
		mNotificationManager.cancel(smartHomeNoticID);
	}
	
	public static void sendNoticeCompanyManage(final Context context,String title) {
		// The broadcast is sent before the try, so it goes out even if building the notification
		// fails.
		Intent it=new Intent("com.privovel.apptest.zngl_notice");
		PrivovelApp.getInstance().sendBroadcast(it);
		try{
			if(title==null){
				title="您有新的公司动态";
			}
			Intent activityIntent = new Intent(context, AppFirstActivity.class);
			activityIntent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
			SharedPreferencesHelp.getInstance().setLoadDynamic(true);
			// A distinct request code keeps this PendingIntent apart from the other notices, and
			// FLAG_UPDATE_CURRENT replaces the extras of an existing one with the same code.
			PendingIntent sender = PendingIntent.getActivity(context,112839, activityIntent,PendingIntent.FLAG_UPDATE_CURRENT);
			NotificationCompat.Builder noti = new NotificationCompat.Builder(context) 
		    .setSmallIcon(R.drawable.notic_ico_small) 
		    .setContentTitle(title)  
		    .setContentText("点击查看")  
		    .setContentIntent(sender)
		    .setAutoCancel(true);
			MyPushMessageReceiver.postNotic(context,companyNoticID, noti,PushNoticeType.COMPANY_DYNAMIC);
		}catch(Exception e){}
	}
	public static void sendNoticeContact(boolean isContactNotice) {
		Intent it=new Intent("com.privovel.apptestcontact_notice");
		it.putExtra("isContactNotice", isContactNotice);
		PrivovelApp.getInstance().sendBroadcast(it);
	}
	
	public static void sendMcNotice() {
		Intent it=new Intent("com.privovel.apptestmessage_notice");
		PrivovelApp.getInstance().sendBroadcast(it);
	}
	
	/**
	 * msgObj is not read; the notice content comes from the server query for the current user's
	 * number.
	 */
	public static void sendNoticeSmartHomeSafety(Context context,JSONObject msgObj) {
		String username=AccountUtil.getUser().getNumber();
		loadSmartHomeSafetyNotic(context,username);
	}
	public static void sendNoticeSmartHomeCommon(Context context,String title,String content){
		try{
			Intent intent = new Intent(context, LogInfoMainActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
			intent.putExtra("username", AccountUtil.getUser().getNumber());
			PendingIntent sender = PendingIntent.getActivity(context, 113848,intent, PendingIntent.FLAG_UPDATE_CURRENT);
		    NotificationCompat.Builder noti = new NotificationCompat.Builder(context) 
		    .setSmallIcon(R.drawable.notic_ico_small) 
		    .setContentTitle(title)  
		    .setContentText(content)  
		    .setContentIntent(sender)
		    .setAutoCancel(true);			
		    MyPushMessageReceiver.postNotic(context,smartHomeNoticCommonID, noti,PushNoticeType.SMARTHOME_NOTIC);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	public static void sendCarAlarmNotice(Context context,String title,CarAlarmNotice carAlarmNotice){
		try{
			Intent intent = new Intent(context, CarMulLogActivity.class);
			intent.putExtra("username", AccountUtil.getUser().getNumber());
			PendingIntent sender = PendingIntent.getActivity(context, 114818,intent, PendingIntent.FLAG_UPDATE_CURRENT);
		    NotificationCompat.Builder noti = new NotificationCompat.Builder(context) 
		    .setSmallIcon(R.drawable.notic_ico_small) 
		    .setContentTitle(title)  
		    .setContentText(carAlarmNotice.getContent())  
		    .setContentIntent(sender)
		    .setAutoCancel(true);			
		    // Posted under the car alarm ID but with the smart-home notice type.
		    MyPushMessageReceiver.postNotic(context,carNoticAlarmID, noti,PushNoticeType.SMARTHOME_NOTIC);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	/**
	 *  载入智能家居是否有新消息，提示给用户
	 * @param username
	 */
	public static void loadSmartHomeSafetyNotic(final Context context,String username) { 
		// A failed request is retried up to 2 times before onFailure runs.
		FinalHttp finalHttp = new FinalHttp();
		finalHttp.configRequestExecutionRetryCount(2);
		AjaxParams params = new AjaxParams();
		params.put("username", username);
		// A random _ parameter makes each request URL differ, so no cached reply is reused.
		String url=SmartHomeConstant.getAlarmNoticeUrl()+"?&_="+Math.random();	
		finalHttp.post(url, params, new AjaxCallBack<String>() {
		@Override
		public void onSuccess(final String response) {
			// Parsing and posting the notice are moved off the callback thread onto a new one.
			new Thread(new Runnable() {
					
					@Override
					public void run() {
						try {
							JSONObject result = JSONObject.parseObject(response);
							// The text keeps this default prompt unless success is true, when the
							// content field replaces it; the notice is posted in both cases.
							String smarthomeContent="点击查看";
							boolean success=result.getBooleanValue("success");
							if(success){
								smarthomeContent=result.getString("content");
							}
							String title="您的智能家居有新的消息";
							Intent intent = new Intent(context, LogInfoMainActivity.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
							intent.putExtra("loadSmartHome", true);
							PendingIntent sender = PendingIntent.getActivity(context, 112838,intent, PendingIntent.FLAG_UPDATE_CURRENT);
						    NotificationCompat.Builder noti = new NotificationCompat.Builder(context) 
						    .setSmallIcon(R.drawable.notic_ico_small) 
						    .setContentTitle(title)  
						    .setContentText(smarthomeContent)  
						    .setContentIntent(sender)
						    .setAutoCancel(true);			
						    MyPushMessageReceiver.postNotic(context,smartHomeNoticID, noti,PushNoticeType.SMARTHOME_NOTIC);
						    if(success){
						    	result.getBooleanValue("skip");
						    }
						}catch (Exception e) {
							e.printStackTrace();
						}
					}
				}).start();
				
		 }
		    @Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
			}
		});
	}
}
