/*
 * Lets a web page pick a time of day. onCreate reads a JSON string from the "initTime" extra,
 * keeps its callback name and presets a 24-hour picker. confirm returns that callback with the
 * chosen time as the result. The callback field is the only state carried between the two steps.
 */
package com.privovel.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TimePicker;

import com.alibaba.fastjson.JSONObject;
import com.privovel.app.R;

import java.util.Calendar;
import java.util.Locale;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 网页 TIME_Picker 打开的时间选择：extra initTime 为 {callback, initTime:'HH:mm'}，
 * 确定后返回 callback 和所选时间 initTime（HH:mm）
 */
public class TimePickActivity extends BasicFinalActivity {

	@ViewInject(id = R.id.time_pick_picker)
	TimePicker time_pick_picker;

	@ViewInject(id = R.id.time_pick_confirm, click = "confirm")
	Button time_pick_confirm;

	private String callback;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_time_pick);
		time_pick_picker.setIs24HourView(true);
		// The current clock time is the fallback when the extra is missing or unparsable, or has
		// no valid time.
		Calendar calendar = Calendar.getInstance();
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int minute = calendar.get(Calendar.MINUTE);
		try {
			JSONObject j = JSONObject.parseObject(getIntent().getStringExtra("initTime"));
			callback = j.getString("callback");
			String initTime = j.getString("initTime");
			// Only one or two digits are accepted on each side, so "9:5" gives 9 and 5, while
			// "09:05:00" or "9.05" keep the current time.
			if (initTime != null && initTime.trim().matches("\\d{1,2}:\\d{1,2}")) {
				String[] hm = initTime.trim().split(":");
				hour = Integer.parseInt(hm[0]);
				minute = Integer.parseInt(hm[1]);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		time_pick_picker.setCurrentHour(hour);
		time_pick_picker.setCurrentMinute(minute);
	}

	public void confirm(View v) {
		// clearFocus commits a value still being typed into the picker's fields before it is read.
		time_pick_picker.clearFocus();
		Intent it = new Intent();
		it.putExtra("callback", callback);
		// Zero-padded, so 9 hours and 5 minutes is returned as "09:05".
		it.putExtra("initTime", String.format(Locale.getDefault(), "%02d:%02d", time_pick_picker.getCurrentHour(),
				time_pick_picker.getCurrentMinute()));
		setResult(RESULT_OK, it);
		finish();
	}
}
