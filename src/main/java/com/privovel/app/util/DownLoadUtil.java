/*
 * Downloads a file with afinal's FinalHttp to a path chosen by FilePathUtils and shows its
 * progress in a status-bar notification. The anonymous callback keeps the notification manager and
 * builder as fields. onStart creates them, and onLoading and onSuccess reuse them, so those two
 * depend on onStart having run first. When an .apk finishes, it starts the install, sets the
 * passed app JSON's status to INSTALL and reports that JSON to the page through a JavaScript call.
 */
package com.privovel.app.util;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.webkit.WebView;

import com.alibaba.fastjson.JSONObject;
import com.privovel.app.view.dialog.DialogView;

import java.io.File;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

public class DownLoadUtil {
	public static void downloadAppFromAppstore(final Activity activity,
			String url, final String title, final WebView webView,
			final JSONObject jsonAppinfo) {
		FinalHttp fh = new FinalHttp();

		final String savePath = FilePathUtils.getDownloadFilePath(url, true);
		// 调用download方法开始下载
		fh.download(url, // 这里是下载的路径
				savePath, false, // 接上次的断点下载， true: 接上传地址下载  ， false： 重新下载
				new AjaxCallBack<File>() {
					NotificationManager notificationManager;
					NotificationCompat.Builder mNotifyBuilder;
					// Every download posts under id 1, so concurrent downloads share one
					// notification slot.
					int notifyID = 1;

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						if (notificationManager != null) {
							notificationManager.cancel(notifyID);
						}
						DialogView.toastShow(activity, "请求失败了,请检查网络");
					}

					@Override
					public void onLoading(long count, long current) {
						// Progress is the fraction of bytes received, scaled to 0–100; 500,000 of
						// 2,000,000 bytes gives 25.
						double percent = (double) current / (double) count;
						mNotifyBuilder.setProgress(100,
								(int) Math.abs(100 * percent), false);
						notificationManager.notify(notifyID,
								mNotifyBuilder.build());
					}

					@Override
					public void onStart() {
						notificationManager = (NotificationManager) activity
								.getSystemService(Context.NOTIFICATION_SERVICE);
						mNotifyBuilder = new NotificationCompat.Builder(
								activity)
								.setTicker(title + " 开始下载")
								.setContentTitle(title + " 正在下载")
								.setSmallIcon(
										android.R.drawable.stat_sys_download);
						// An empty intent makes the in-progress notification tappable without
						// opening anything in particular.
						mNotifyBuilder.setContentIntent(PendingIntent
								.getActivity(activity, 0, new Intent(), 0));
						notificationManager.notify(notifyID,
								mNotifyBuilder.build());

						DialogView.toastShow(activity, title + "开始下载");
					}

					@Override
					public void onSuccess(File file) {

						String filePath = file.getAbsolutePath();

						mNotifyBuilder
								.setContentTitle(title + " 下载完成")
								.setTicker(title + " 下载完成")
								.setProgress(0, 0, false)
								.setContentText("点击安装")
								.setSmallIcon(
										android.R.drawable.stat_sys_download_done);

						Intent intent = new Intent();
						intent.setAction("android.intent.action.VIEW");
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						// Tapping the finished notification opens the file as an Android package
						// archive. NEW_TASK is needed because it starts from a notification, and
						// FLAG_UPDATE_CURRENT replaces the earlier intent with request code 0.
						intent.setDataAndType(Uri.fromFile(file),
								"application/vnd.android.package-archive");
						final PendingIntent notifyIntent = PendingIntent
								.getActivity(activity, 0, intent,
										PendingIntent.FLAG_UPDATE_CURRENT);
						mNotifyBuilder.setContentIntent(notifyIntent);
						notificationManager.notify(notifyID,
								mNotifyBuilder.build());

						if (filePath.endsWith(".apk")) {
							Utils.installApk(file, activity);
							// jsonAppinfo is the same object the caller filled in and already
							// reported, so this overwrites its earlier status with INSTALL before
							// reporting it again.
							jsonAppinfo
									.put("status",
											DownloadFromAppstoreUtil.INSTALL);
							if (webView != null) {
								webView.loadUrl("javascript:MobileAppOperate.CallBack("
										+ jsonAppinfo.toString() + ")");
							}
						}
					}
				});

	}
}
