/*
 * Only bind results and pushed messages reach callbacks in this stub; unbind, tag and notification
 * callbacks are never called here, unlike the Baidu SDK, which delivers those events too.
 */
package com.baidu.android.pushservice;

import java.util.List;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the Baidu push SDK's receiver base: turns the push stand-in's broadcasts into the callbacks
 * the app overrides (a bind result from PushManager.startWork, or a pushed message).
 */
public abstract class PushMessageReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (PushConstants.ACTION_RECEIVE.equals(intent.getAction())
				&& PushConstants.METHOD_BIND.equals(intent.getStringExtra(PushConstants.EXTRA_METHOD))) {
			String[] content = intent.getStringArrayExtra(PushConstants.EXTRA_CONTENT);
			// content: app id, user id, channel id, request id
			onBind(context, intent.getIntExtra(PushConstants.EXTRA_ERROR_CODE, 0), content[0], content[1],
					content[2], content[3]);
		} else if (PushConstants.ACTION_MESSAGE.equals(intent.getAction())) {
			onMessage(context, intent.getStringExtra(PushConstants.EXTRA_PUSH_MESSAGE),
					intent.getStringExtra(PushConstants.EXTRA_EXTRA));
		}
	}

	public abstract void onBind(Context context, int errorCode, String appid, String userId, String channelId,
			String requestId);

	public abstract void onUnbind(Context context, int errorCode, String requestId);

	public abstract void onSetTags(Context context, int errorCode, List<String> sucessTags, List<String> failTags,
			String requestId);

	public abstract void onDelTags(Context context, int errorCode, List<String> sucessTags, List<String> failTags,
			String requestId);

	public abstract void onListTags(Context context, int errorCode, List<String> tags, String requestId);

	public abstract void onMessage(Context context, String message, String customContentString);

	public abstract void onNotificationClicked(Context context, String title, String description,
			String customContentString);

	public abstract void onNotificationArrived(Context context, String title, String description,
			String customContentString);
}
