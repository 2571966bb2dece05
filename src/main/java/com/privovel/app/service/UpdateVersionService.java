/*
 * Checks for a newer app version, downloads the APK with a DownloadTask, shows progress in a
 * custom notification and opens the package installer when the download completes. The service is
 * only started, never bound, since onBind returns null. The handler given to DownloadTask handles
 * what values 1 to 4: progress with an Integer in obj, failure, success and cancel. Each value
 * sets currentState and updates or removes the notification. A start intent with the cancel extra,
 * sent by the notification button, signals the task and stops the service. Any other start begins
 * a new check unless a download is in progress.
 */
package com.privovel.app.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.privovel.app.PrivovelApp;
import com.privovel.app.R;
import com.privovel.app.activity.UpdateVersionActivity;
import com.privovel.app.handler.CheckUpdateHandler;
import com.privovel.app.help.DownloadTask;
import com.privovel.app.util.AppUpdateUtil;
import com.privovel.app.util.FilePathUtils;
import com.privovel.app.view.dialog.DialogView;

import java.io.File;
import java.text.DecimalFormat;

/**
 * 进行应用版本的更新.
 * 
 */
public class UpdateVersionService extends Service {

	String path; // 下载地址
	String fileName; // 保存文件名称
	String downloadFilePath;
	/**
	 * Static, so the task reference outlives a service instance and a later cancel intent can
	 * still reach it.
	 */
	static DownloadTask downloadTask;
	public static final int clientBinder = 1001;
	public static final int startDownload = 1002;
	public static final int failDownLoad = 1004;
	public static final int successDownLoad = 1005;
	public static final int loadDownLoad = 1006;
	public static final int backgroudDownLoad = 1007;

	public static final int cancelDownLoad = 1009;
	public static final int loadCancel = 1010;

	public static final int notRemind = 1011;

	/**
	 * Used both as the notification id and as the request code of every PendingIntent here, so
	 * each new one replaces the previous one.
	 */
	public static int notifyId = 232421;

	Messenger cMessager;
	int nowCurrent;// 当前大小

	int fileLenght;// 所有的大小

	long nowCurrentState = 0;// 当前时间戳

	/** 当前状态 **/
	private int currentState = 0;

	/**
	 * Builds a fresh notification on each call, with a progress bar at 0 of 100, the given title
	 * and a cancel button that restarts this service with cancel set to true.
	 */
	public Notification getNotification(Context context, String title) {
		NotificationCompat.Builder noti = new NotificationCompat.Builder(
				context).setSmallIcon(R.drawable.notic_ico_small)
				.setContentTitle("下载提醒").setAutoCancel(true);
		Notification notification = noti.build();

		notification.flags = Notification.FLAG_ONGOING_EVENT
				| Notification.FLAG_AUTO_CANCEL;
		notification.contentView = new RemoteViews(context.getPackageName(),
				R.layout.notification_app_download);
		notification.contentView.setProgressBar(
				R.id.update_notification_progressbar, 100, 0, false);
		notification.contentView.setTextViewText(R.id.download_name, title);

		Intent intent = new Intent(context, UpdateVersionService.class);
		intent.putExtra("cancel", true);
		PendingIntent pend = PendingIntent.getService(context, notifyId,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);
		notification.contentView.setOnClickPendingIntent(R.id.cancelBtn, pend);
		return notification;
	}

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) { // 根据msg获取进行操作

			case 4:
				currentState = loadCancel;
				PrivovelApp.getInstance().getNotificationManager()
						.cancel(notifyId);// 取消下载提示
				break;

			case 3:
				currentState = successDownLoad;
				// 下载完成
				notifyLowVersionNotification(0, 0, currentState, getNotification(
						getApplicationContext(), "吧乐吧版本更新"));

				// ACTION_VIEW with the APK MIME type opens the installer, and
				// FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from a Service
				// context.
				Intent intent = new Intent();

				intent.setAction(android.content.Intent.ACTION_VIEW);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				File fl = new File(downloadFilePath);

				intent.setDataAndType(Uri.fromFile(fl),
						"application/vnd.android.package-archive");

				startActivity(intent);
				PrivovelApp.getInstance().getNotificationManager()
						.cancel(notifyId);// 取消下载提示
				stopSelf();
				break;
			case 2:
				currentState = failDownLoad;
				DialogView.toastShow(getApplicationContext(), "更新失败！");

				notifyLowVersionNotification(0, 0, currentState, getNotification(
						getApplicationContext(), "吧乐吧版本更新"));
				stopSelf();
				break;
			// Redraws at most once every 1000 ms. fileLenght is fixed at 100, so obj is taken as a
			// percentage: 37 draws 37*100/100 = 37%.
			case 1:
				currentState = loadDownLoad;
				nowCurrent = (Integer) msg.obj;
				long now = System.currentTimeMillis();
				if (now - nowCurrentState > 1000) {
					nowCurrentState = now;
					fileLenght = 100;
					ShowNotification(fileLenght, nowCurrent);
				}
				break;
			}
		};
	};

	/** 以下为service生命周期方法 */

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {// 启动服务时触发该方法
																		// 一定是startService方式启动服务才调用该方法.
		boolean cancel = intent.getBooleanExtra("cancel", false);

		// The cancel extra comes from the notification's cancel button built in getNotification.
		if (cancel) {
			if (downloadTask != null) {
				downloadTask.setCancel(false);// 设置主动终止下载
			}
			stopSelf();
		}
		else if (currentState != loadDownLoad) {
			currentState = 0;
			// 检查更新.
			AppUpdateUtil.getUpdateInfo(new CheckUpdateHandler(this, false) {
				@Override
				public void successDownLoad() {
					String urlAdress = AppUpdateUtil.getInfo().getUrl(); // 下载地址
					path = urlAdress+"?_="+Math.random();
					fileName = "Baleba.apk";
					// Any earlier file at the download path is deleted first, so the download
					// always starts from an empty file.
					downloadFilePath = FilePathUtils.getDownloadFilePath(fileName);
					File file = new File(downloadFilePath);
					if (file.exists()) {
						file.delete();// 清除下载文件.
					}
					UpdateVersionService.this.startDownLoad();
				}
			});
		}
		// START_REDELIVER_INTENT makes the system redeliver the last intent if the process is
		// killed.
		return START_REDELIVER_INTENT;
	}

	protected void ShowNotification(int count, int current) {
		// A state of 0 is shown as loadDownLoad, so the first progress update uses the progress
		// layout.
		notifyLowVersionNotification(count, current,
				currentState == 0 ? loadDownLoad : currentState, getNotification(
				getApplicationContext(), "吧乐吧版本更新"));
	}

	private void notifyLowVersionNotification(int count, int current,
			int type, Notification notification) {
		switch (type) {
		case loadDownLoad: {
			int pro = 0;
			if (current == 0) {
				pro = 0;
			} else {
				// Integer math, so the percentage rounds down: count 100 and current 37 give 37.
				pro = (current * 100) / count;
			}

			DecimalFormat df = new DecimalFormat("0.00");

			notification.contentView.setTextViewText(
					R.id.update_notification_progresstext, "正在下载：" + pro + "%");
			notification.contentView.setProgressBar(
					R.id.update_notification_progressbar, 100, pro, false);
			break;
		}
		case failDownLoad: {
			notification.contentView.setTextViewText(
					R.id.update_notification_progresstext, "下载出错");
			notification.contentView.setProgressBar(
					R.id.update_notification_progressbar, 0, 0, false);
			Intent intent = new Intent(getApplicationContext(),
					UpdateVersionActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_SINGLE_TOP);
			notification.contentIntent = PendingIntent.getActivity(
					getApplicationContext(), notifyId, intent,
					PendingIntent.FLAG_CANCEL_CURRENT);
			break;
		}
		// Both the notification body and the cancel button, relabelled to the install prompt, open
		// UpdateVersionActivity with the downloaded file path. Types other than the three cases
		// are still posted, with the layout unchanged.
		case successDownLoad: {
			notification.contentView.setTextViewText(
					R.id.update_notification_progresstext, "下载完成");
			notification.contentView.setProgressBar(
					R.id.update_notification_progressbar, 100, 100, false);
			notification.contentView.setTextViewText(R.id.cancelBtn, "点击安装");
			
			Intent intent = new Intent(getApplicationContext(), UpdateVersionActivity.class);
			intent.addFlags(
			Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
			| Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.putExtra("downloadFilePath", downloadFilePath);
			notification.contentIntent = PendingIntent.getActivity(
			getApplicationContext(), notifyId, intent,
			PendingIntent.FLAG_CANCEL_CURRENT);
			notification.contentView.setOnClickPendingIntent(R.id.cancelBtn,
			notification.contentIntent);
			break;
		}
		}
		PrivovelApp.getInstance().getNotificationManager()
				.notify(notifyId, notification);
	}

	private void startDownLoad() {
		// Resetting the timestamp makes the first progress message redraw at once, because now
		// minus 0 exceeds 1000.
		nowCurrentState = 0;
		downloadTask = new DownloadTask(getApplicationContext(),
				downloadFilePath, handler);
		downloadTask.execute(path);// 开始下载.
	}
}
