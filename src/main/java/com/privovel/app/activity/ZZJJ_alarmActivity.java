/*
 * Shows an emergency alert screen locked to portrait. A JSON string from "initData" or "param"
 * supplies the message text under "context" and a countdown length in seconds under "autoClose". A
 * Timer ticks every 500 ms and advances the round progress bar until it reaches twice autoClose,
 * one step per half-second. The JSON string is saved in onSaveInstanceState so a recreated
 * activity rebuilds the same screen. The timer is cancelled in onDestroy, and click closes the
 * screen.
 */
package com.privovel.app.activity;

import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.privovel.app.R;
import com.privovel.app.model.ContactBaseBean;
import com.privovel.app.view.CustomMenuBar;
import com.privovel.app.view.RoundProgressBarAlarm;
import com.slidinguppanel.SlidingUpPanelLayout;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 警告（紧急告警）
 */
public class ZZJJ_alarmActivity extends BasicFinalActivity {

	private ContactBaseBean contactUser;

	Dialog dg;

	private Timer heartBeatTimer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); // 固定为竖屏
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_alarm);
		// Restored state takes precedence over the launch extras. Both carry the JSON under
		// "initData", as written in onSaveInstanceState; a server menu's openActivity gives it as "param".
		Bundle bundle = null;
		if (savedInstanceState != null)
			bundle = savedInstanceState;
		else
			bundle = getIntent().getExtras();

		// Falls back to the "param" extra when "initData" is absent.
		initData = bundle.getString("initData", bundle.getString("param"));

		JSONObject initDataObj = JSON.parseObject(initData);
		String context = initDataObj.getString("context");
		// Without a "context" key the layout's own text is kept.
		if (context != null)
		{
			TextView quitInfo_txt = (TextView)this.findViewById(R.id.quitInfo_txt);
			quitInfo_txt.setText(context);
		}
		// The bar counts half-second ticks, so autoClose 5 gives a max of 10, and 10 × 500 ms is 5
		// seconds; a missing key reads as 0.
		int stateTime = initDataObj.getIntValue("autoClose") * 2;

		final RoundProgressBarAlarm mProgressBar = (RoundProgressBarAlarm)this.findViewById(R.id.roundProgressBarCainter);
		mProgressBar.setMax(stateTime);

		heartBeatTimer = new Timer();
		TimerTask heartBeatTask = new TimerTask()
		{
			@Override
			public void run()
			{
				// Each tick reads the current progress and adds one. The task cancels itself once
				// the max is reached, leaving the Timer idle until onDestroy.
				int progress = mProgressBar.getProgress() + 1;
				mProgressBar.setProgress(progress);
				if (progress >= stateTime) {
					this.cancel();
				}
			}
			
		};
		
		// First tick after 500 ms, then one every 500 ms.
		heartBeatTimer.schedule(heartBeatTask, 500, 500);
	}

	String currentUserID;
	String userNumber;
	Boolean currentUser_isFriend;
	String initData;
	boolean isUrlLoad = false;

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Only the JSON string is saved; onCreate rebuilds everything else from it.
		outState.putString("initData", this.initData);
		super.onSaveInstanceState(outState);
	}

	public void click(View v) {
		finish();
	}

	@Override
	protected void onDestroy() {
		// Cancelling stops any remaining ticks so the task does not outlive the activity.
		if (heartBeatTimer != null) {
			heartBeatTimer.cancel();
		}
		super.onDestroy();
	}

	CustomMenuBar customMenuBar;
	FrameLayout layDragInfo;
	LinearLayout layHead, layBusiness, layDetailView, layBusinessInfo,
			layBusinessBtns, layUserBtns, layUserInfo;
	ImageView imgShop, imgHead, imgDrag;
	Button imgEditArrow;
	TextView tvDrag, tvName;
	SlidingUpPanelLayout mLayout;

}
