/*
 * Edits one work-time slot of an alarm configuration using two 24-hour pickers for start and end.
 * An index at or past the end of the config's list means a new slot; otherwise the existing
 * WsnAlarmWorktime is loaded and edited in place. Confirming with the checkbox ticked writes the
 * picked times into that object and appends it if it is new. Unticking removes the slot at the
 * index instead. In both cases the listener is told and the dialog closes, while cancel closes
 * without touching the config.
 */
package com.privovel.wsn.smarthome.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.TimePicker;

import com.privovel.app.R;
import com.privovel.wsn.smarthome.bean.WsnAlarmWorktime;
import com.privovel.wsn.smarthome.bean.WsnAlarmWorktimeConfig;
import com.privovel.wsn.smarthome.listener.DoorAlarmDataChangeListener;

import java.sql.Time;

/**
 * 设置工作时间dialog
 */
public class DoorAlarmSetDutyTimeDialog extends Dialog
{
	private WsnAlarmWorktimeConfig worktimeConfig;

	private WsnAlarmWorktime wsnAlarmWorktime;

	private DoorAlarmDataChangeListener listener;

	private int timeIndex;

	public DoorAlarmSetDutyTimeDialog(Context context, WsnAlarmWorktimeConfig attenConfig, int timeIndex,
			DoorAlarmDataChangeListener listener)
	{
		super(context);
		worktimeConfig = attenConfig;
		this.timeIndex = timeIndex;
		this.listener = listener;
	}


	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.door_alarm_setting_dutytime);

		final TimePicker time1 = (TimePicker) findViewById(R.id.set_duty_time1);
		final TimePicker time2 = (TimePicker) findViewById(R.id.set_duty_time2);
		final CheckBox isUsed = (CheckBox) findViewById(R.id.set_duty_used);
		time1.setIs24HourView(true);
		time2.setIs24HourView(true);
		// The checkbox starts ticked in both branches, so removal happens only if the user unticks
		// it.
		if (timeIndex >= worktimeConfig.getWsnAlarmWorktimes().size())
		{
			isUsed.setChecked(true);
		}
		else
		{
			wsnAlarmWorktime = worktimeConfig.getWsnAlarmWorktimes().get(timeIndex);
			isUsed.setChecked(true);
		}
		time1.setDescendantFocusability(TimePicker.FOCUS_BLOCK_DESCENDANTS);
		time2.setDescendantFocusability(TimePicker.FOCUS_BLOCK_DESCENDANTS);
		if (wsnAlarmWorktime != null)
		{
			time1.setCurrentHour(wsnAlarmWorktime.getStartTime().getHours());
			time1.setCurrentMinute(wsnAlarmWorktime.getStartTime().getMinutes());
			time2.setCurrentHour(wsnAlarmWorktime.getEndTime().getHours());
			time2.setCurrentMinute(wsnAlarmWorktime.getEndTime().getMinutes());
		}
		else
		{
			// Time 0 read through getHours and getMinutes gives the epoch's clock time in the
			// default time zone, for example 00:00 under UTC. The start and end set below only
			// need to be Time objects; confirm overwrites their fields.
			Time nowTime = new Time(0L);
			time1.setCurrentHour(nowTime.getHours());
			time1.setCurrentMinute(nowTime.getMinutes());
			time2.setCurrentHour(nowTime.getHours());
			time2.setCurrentMinute(nowTime.getMinutes());

			wsnAlarmWorktime = new WsnAlarmWorktime();

			long current = System.currentTimeMillis();
			wsnAlarmWorktime.setStartTime(new Time(current));
			wsnAlarmWorktime.setEndTime(new Time(current));
		}
		findViewById(R.id.bt_positive).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (isUsed.isChecked())
				{
					// Resetting to time 0 first leaves the picked hour and minute on the epoch's
					// date in the default time zone, not on today's date.
					wsnAlarmWorktime.getStartTime().setTime(0);
					wsnAlarmWorktime.getEndTime().setTime(0);
					wsnAlarmWorktime.getStartTime().setHours(time1.getCurrentHour());
					wsnAlarmWorktime.getStartTime().setMinutes(time1.getCurrentMinute());
					wsnAlarmWorktime.getEndTime().setHours(time2.getCurrentHour());
					wsnAlarmWorktime.getEndTime().setMinutes(time2.getCurrentMinute());
					// An existing slot is already in the list and was edited in place, so only a
					// new one is appended.
					if (timeIndex >= worktimeConfig.getWsnAlarmWorktimes().size())
						worktimeConfig.getWsnAlarmWorktimes().add(wsnAlarmWorktime);
				}
				else
				{
					if (timeIndex < worktimeConfig.getWsnAlarmWorktimes().size())
					{
						// timeIndex is an int, so this removes by position.
						worktimeConfig.getWsnAlarmWorktimes().remove(timeIndex);
					}
				}
				if (listener != null)
				{
					listener.changed();
				}
				dismiss();
			}
		});
		findViewById(R.id.bt_negative).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dismiss();
			}
		});
	}
}
