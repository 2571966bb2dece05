/*
 * Loads the current home's door-alarm duty periods from the server, shows up to three of them,
 * lets each be edited in a dialog and posts the whole set back on save. The field
 * alarmWorktimeConfig is shared by the loader, the three display texts, the edit dialog, the
 * validation and the save request. The changed flag, set only through the dialog's changed()
 * callback, decides whether saving is allowed. Until a load succeeds, editing and saving only show
 * a toast asking the user to refresh.
 */
package com.privovel.wsn.smarthome.ui;

import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.duowan.mobile.netroid.listener.CustomListener;
import com.duowan.mobile.netroid.request.request.CustomStringRequest;
import com.privovel.app.R;
import com.privovel.app.util.AccountUtil;
import com.privovel.wsn.smarthome.app.SmartHomeApp;
import com.privovel.wsn.smarthome.bean.BaseBean;
import com.privovel.wsn.smarthome.bean.WsnAlarmWorktime;
import com.privovel.wsn.smarthome.bean.WsnAlarmWorktimeConfig;
import com.privovel.wsn.smarthome.dialog.DoorAlarmSetDutyTimeDialog;
import com.privovel.wsn.smarthome.listener.DoorAlarmDataChangeListener;
import com.privovel.wsn.smarthome.net.http.SmartHomeConstant;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DoorAlarmSettingActivity extends HomeHttpBaseActivity implements
		View.OnClickListener,DoorAlarmDataChangeListener {
	
	/**
	 * Each tag is given both to its request and to that request's listener, so the load and save
	 * calls are identified separately in requestQueue.
	 */
	private static final String REQUESTS_WSN_ALARM_WORKTIME_TAG = "requests_wsn_alarm_worktime";
	private static final String REQUESTS_WSN_ALARM_WORKTIME_SET_TAG = "requests_wsn_alarm_worktime_set";

	private TextView setAlarmOne;
	private TextView setAlarmTwo;
	private TextView setAlarmThree;

	/**
	 * Stays null until a load returns result true; a failed load leaves the previous value in
	 * place.
	 */
	private WsnAlarmWorktimeConfig alarmWorktimeConfig;
	
	/**
	 * Starts false and is only set to true by changed(), never reset, so after one edit every
	 * later save is attempted.
	 */
	private boolean changed = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_door_alarm_setting);
		
		TextView tvTitle = (TextView) findViewById(R.id.title_set);
		tvTitle.setText("门锁报警设置");

		setAlarmOne = (TextView) findViewById(R.id.alarm_set_duty1_text);
		setAlarmTwo = (TextView) findViewById(R.id.alarm_set_duty2_text);
		setAlarmThree = (TextView) findViewById(R.id.alarm_set_duty3_text);

		setAlarmOne.setOnClickListener(this);
		setAlarmTwo.setOnClickListener(this);
		setAlarmThree.setOnClickListener(this);

		findViewById(R.id.title_back).setOnClickListener(this);
		findViewById(R.id.bt_refresh).setOnClickListener(this);
		findViewById(R.id.bt_save).setOnClickListener(this);
		
		int homeId = SmartHomeApp.getIntanceHelper().getHomeId();
		String username = AccountUtil.getUser().getNumber();

		loadWsnAlarmWorktime(String.valueOf(homeId), username);
	}

	/**
	 * Slot index i gets text only when the list has more than i entries; with two periods, slot 3
	 * shows "--". A null config shows a toast instead.
	 */
	private void refreshViews() {
		if (alarmWorktimeConfig != null) {
			List<WsnAlarmWorktime> wsnAlarmWorktimes = alarmWorktimeConfig
					.getWsnAlarmWorktimes();
			if (wsnAlarmWorktimes.size() >= 1) {
				WsnAlarmWorktime attendanceWorktimeBean = wsnAlarmWorktimes
						.get(0);
				setAlarmOne.setText("时段1："
						+ attendanceWorktimeBean.getStartTime().toString()
						+ "-" + attendanceWorktimeBean.getEndTime().toString());
			} else {
				setAlarmOne.setText("--");
			}

			if (wsnAlarmWorktimes.size() >= 2) {
				WsnAlarmWorktime attendanceWorktimeBean = wsnAlarmWorktimes
						.get(1);
				setAlarmTwo.setText("时段2："
						+ attendanceWorktimeBean.getStartTime().toString()
						+ "-" + attendanceWorktimeBean.getEndTime().toString());
			} else {
				setAlarmTwo.setText("--");
			}

			if (wsnAlarmWorktimes.size() >= 3) {
				WsnAlarmWorktime attendanceWorktimeBean = wsnAlarmWorktimes
						.get(2);
				setAlarmThree.setText("时段3："
						+ attendanceWorktimeBean.getStartTime().toString()
						+ "-" + attendanceWorktimeBean.getEndTime().toString());
			} else {
				setAlarmThree.setText("--");
			}
		} else {
			getToastor().showSingletonLongToast("获取数据失败，刷新试试吧！");
		}
	}

	/**
	 * Passes the shared config, the slot index (0 to 2) and this activity as listener, so the
	 * dialog reports edits through changed().
	 */
	private void setDuty(int positon) {
		if(alarmWorktimeConfig != null){
			DoorAlarmSetDutyTimeDialog doorAlarmSetDutyTimeDialog = new DoorAlarmSetDutyTimeDialog(
					this, alarmWorktimeConfig, positon,this);
			doorAlarmSetDutyTimeDialog.show();
			// Changes the window attributes after show(), widening the dialog to the default
			// display's width.
			WindowManager windowManager = getWindowManager();
			Display display = windowManager.getDefaultDisplay();
			WindowManager.LayoutParams lp = doorAlarmSetDutyTimeDialog
					.getWindow().getAttributes();
			lp.width = display.getWidth();
			doorAlarmSetDutyTimeDialog.getWindow().setAttributes(lp);
		}else{
			getToastor().showSingletonLongToast("获取数据失败，无法设置时间段，刷新试试吧！");
		}

	}

	@Override
	public void changed() {
		refreshViews();
		changed = true;
	}
	
	/**
	 * Three checks must pass before anything is sent: a config is loaded, it has been edited, and
	 * every period is valid.
	 */
	public void saveOnClick() {
		if(alarmWorktimeConfig == null){
			getToastor().showSingletonLongToast("获取数据失败，无法保存，刷新试试吧！");
		}else{
			if(!changed){
				getToastor().showSingletonLongToast("没有修改过，不用保存");
			}else{
				String timeValidationInfo = timeValidation(alarmWorktimeConfig);
				if(timeValidationInfo != null){
					getToastor().showSingletonLongToast(timeValidationInfo);
				}else{
					// Stamps the current home id and account number into the config just before
					// posting, since these go out inside the serialized JSON.
					alarmWorktimeConfig.setHomeId(SmartHomeApp.getIntanceHelper().getHomeId());
					alarmWorktimeConfig.setUsername(AccountUtil.getUser().getNumber());
					postWsnAlarmWorktimeSet(alarmWorktimeConfig);
				}
			}
		}
	}
	
	 /**
	  * Returns the message for the first period whose end time is before its start time, or null
	  * if none fails, which includes an empty list.
	  */
	 private String timeValidation(WsnAlarmWorktimeConfig attenConfig){
		 List<WsnAlarmWorktime> wsnAlarmWorktimes = attenConfig
					.getWsnAlarmWorktimes();

			for (int i = 0; i < wsnAlarmWorktimes.size(); i++) {
				WsnAlarmWorktime wtime = wsnAlarmWorktimes.get(i);
					if (wtime.getEndTime().before(wtime.getStartTime())) {
						return "同时段的终止时间不能比起始时间早，"
								+ "请重新设置";
					}
			}
			return null;
	 }

	public void loadWsnAlarmWorktime(String homeId, String username) {
		String url = SmartHomeConstant.getWsnAlarmWorktime();
		Map<String, String> params = new HashMap<String, String>();
		params.put("homeId", homeId);
		params.put("username", username);
		// Adds a fresh random value so that the parameters of every request differ.
		params.put("&_", String.valueOf(Math.random()));
		CustomStringRequest request = new CustomStringRequest(1,
				url, params, new CustomListener<String>(this, requestQueue,
						REQUESTS_WSN_ALARM_WORKTIME_TAG, true) {

					@Override
					public void onSuccess(String response) {
						WsnAlarmWorktimeConfig worktimeConfig = JSON.parseObject(
												response,
												WsnAlarmWorktimeConfig.class);

						// Only a result of true replaces the shared config; otherwise the server's
						// cause text is shown.
						if (worktimeConfig.getResult()) {
							alarmWorktimeConfig = worktimeConfig;
							refreshViews();
						} else {
							getToastor().showSingletonLongToast(
									worktimeConfig.getCause());
						}
					}
				});
		request.setTag(REQUESTS_WSN_ALARM_WORKTIME_TAG);
		requestQueue.add(request);
	}
	
	public void postWsnAlarmWorktimeSet(WsnAlarmWorktimeConfig alarmWorktimeConfig) {
		String url = SmartHomeConstant.getWsnAlarmWorktimeSet();
		Map<String, String> params = new HashMap<String, String>();
		// Sends the whole config as one JSON string in a single form field.
		params.put("alarmWorktimeInfo", JSON.toJSONString(alarmWorktimeConfig));
		System.out.println(JSON.toJSONString(alarmWorktimeConfig));
		params.put("&_", String.valueOf(Math.random()));
		CustomStringRequest request = new CustomStringRequest(1,
				url, params, new CustomListener<String>(this, requestQueue,
						REQUESTS_WSN_ALARM_WORKTIME_SET_TAG, true) {

					@Override
					public void onSuccess(String response) {
						BaseBean result = JSON.parseObject(
								response, BaseBean.class);

						if (result.getResult()) {
							// Redraws from the local config rather than reloading it from the
							// server.
							refreshViews();
							getToastor().showSingletonLongToast("门锁报警设置成功");
									
						} else {
							getToastor().showSingletonLongToast(
									result.getCause());
						}
					}
				});
		request.setTag(REQUESTS_WSN_ALARM_WORKTIME_SET_TAG);
		requestQueue.add(request);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			finish();
			break;
		case R.id.alarm_set_duty1_text:
			setDuty(0);
			break;
		case R.id.alarm_set_duty2_text:
			setDuty(1);
			break;
		case R.id.alarm_set_duty3_text:
			setDuty(2);
			break;
		// Reloads with the current home and account, replacing the config if the server returns a
		// result of true.
		case R.id.bt_refresh:
			int homeId = SmartHomeApp.getIntanceHelper().getHomeId();
			String username = AccountUtil.getUser().getNumber();

			loadWsnAlarmWorktime(String.valueOf(homeId), username);
			break;
		case R.id.bt_save:
			saveOnClick();
			break;
		}
	}

}
