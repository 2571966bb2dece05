package com.sleepbot.datetimepicker.time;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.TimePicker;

/**
 * Replacement for the time picker dialog library: a DialogFragment holding a RadialPickerLayout (Android's
 * TimePicker), in 24-hour form or not as given. "确定" hands the hour (0-23) and minute to the listener; with
 * close-on-single-tap-minute, choosing a minute does so at once. Vibration is kept as a setting only.
 */
public class TimePickerDialog extends DialogFragment {

	public interface OnTimeSetListener {
		void onTimeSet(TimePickerDialog dialog, RadialPickerLayout view, int hourOfDay, int minute);
	}

	private OnTimeSetListener listener;
	private int hour, minute;
	private boolean is24Hour;
	private boolean vibrate;
	private boolean closeOnSingleTapMinute;

	public static TimePickerDialog newInstance(OnTimeSetListener listener, int hourOfDay, int minute,
			boolean is24HourMode, boolean vibrate) {
		TimePickerDialog dialog = new TimePickerDialog();
		dialog.listener = listener;
		dialog.hour = hourOfDay;
		dialog.minute = minute;
		dialog.is24Hour = is24HourMode;
		dialog.vibrate = vibrate;
		return dialog;
	}

	public void setCloseOnSingleTapMinute(boolean close) {
		this.closeOnSingleTapMinute = close;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final RadialPickerLayout picker = new RadialPickerLayout(getActivity());
		picker.setIs24HourView(is24Hour);
		picker.setHour(hour);
		picker.setMinute(minute);
		picker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
			@Override
			public void onTimeChanged(TimePicker view, int h, int m) {
				boolean minuteChosen = m != minute;
				hour = h;
				minute = m;
				if (closeOnSingleTapMinute && minuteChosen) {
					set(picker);
					dismiss();
				}
			}
		});
		return new AlertDialog.Builder(getActivity()).setView(picker)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface d, int which) {
						picker.clearFocus();
						set(picker);
					}
				}).setNegativeButton("取消", null).create();
	}

	private void set(RadialPickerLayout picker) {
		hour = picker.getHour();
		minute = picker.getMinute();
		if (listener != null) {
			listener.onTimeSet(this, picker, hour, minute);
		}
	}
}
