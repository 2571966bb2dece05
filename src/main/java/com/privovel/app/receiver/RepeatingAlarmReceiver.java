/*
 * For non-guest accounts, parses the "info" string extra as JSON into an AlarmInfo and, when its
 * type is exactly "punch", posts a clock-in reminder notification. Tapping the notification opens
 * AppFirstActivity with the item's URL under "openInnerWeb". Guests and any other type are
 * ignored.
 */
package com.privovel.app.receiver;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.alibaba.fastjson.JSONObject;
import com.baidu.push.MyPushMessageReceiver;
import com.privovel.app.R;
import com.privovel.app.activity.login.AppFirstActivity;
import com.privovel.app.enums.PushNoticeType;
import com.privovel.app.model.AlarmInfo;
import com.privovel.app.util.AccountUtil;

/**
 * 定时提醒广播，打卡提醒以通知显示
 */
public class RepeatingAlarmReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		if (!AccountUtil.isGuest()) {
			String info = intent.getStringExtra("info");
			// A null result is skipped by the check below.
			AlarmInfo resultItem = JSONObject.parseObject(info, AlarmInfo.class);
			if (resultItem != null) {
				String confirmWay = resultItem.getType();
				// equals("punch") alone decides the match; the null and length tests only keep
				// equals from being called on null.
				if (confirmWay != null && confirmWay.length() > 0
						&& confirmWay.equals("punch")) {
					noticePunch(context, resultItem);
				}
			}
		}
	}
	
	private void noticePunch(Context context, AlarmInfo resultItem) {
		// Any exception while building or posting the notification is swallowed, so a malformed
		// item is dropped without a notification.
		try {
			String title = resultItem.getTitle();
			Intent mIntent = new Intent(context, AppFirstActivity.class);
			mIntent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
			mIntent.putExtra("openInnerWeb", resultItem.getUrl());
			// The request ID is the PendingIntent request code, so different IDs get separate
			// intents, and a repeat of one ID updates that intent's URL through
			// FLAG_UPDATE_CURRENT; the same ID is also passed to postNotic.
			PendingIntent detailIntent = PendingIntent.getActivity(context,
					resultItem.getRequestID(), mIntent,
					PendingIntent.FLAG_UPDATE_CURRENT);

			NotificationCompat.Builder noti = new NotificationCompat.Builder(context)
					.setSmallIcon(R.drawable.notic_ico_small)
					.setContentTitle(title)
					.setContentText(resultItem.getMsg())
					.setContentIntent(detailIntent).setAutoCancel(true);
			MyPushMessageReceiver.postNotic(context, resultItem.getRequestID(),
					noti, PushNoticeType.COMPANY_DYNAMIC);
		} catch (Exception e) {
		}
	}
}
