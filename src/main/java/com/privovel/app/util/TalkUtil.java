/*
 * Opens ChatActivity for the given number, passed as the "Number" extra with
 * FLAG_ACTIVITY_CLEAR_TOP, sets the calling activity's result to OK and then finishes it.
 */
package com.privovel.app.util;

import android.app.Activity;
import android.content.Intent;

import com.privovel.app.activity.ChatActivity;

public class TalkUtil {
	
	public static void startTalk(Activity ctx,String number){
		Intent intent = new Intent(ctx, ChatActivity.class);
		intent.putExtra("Number", number);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		ctx.setResult(Activity.RESULT_OK);
		ctx.startActivity(intent);
		ctx.finish();
	}
}
