package com.fourmob.datetimepicker.date;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;

/**
 * Replacement for the date picker dialog library: a DialogFragment holding Android's DatePicker, opening at the
 * date last chosen (first the one given). "确定" hands the date to the listener (months from 0, as Calendar);
 * with close-on-single-tap, choosing a day does so at once. Vibration is kept as a setting only.
 */
public class DatePickerDialog extends DialogFragment {

	public interface OnDateSetListener {
		void onDateSet(DatePickerDialog dialog, int year, int monthOfYear, int dayOfMonth);
	}

	private OnDateSetListener listener;
	private int year, month, day;
	private boolean vibrate;
	private boolean closeOnSingleTapDay;

	public static DatePickerDialog newInstance(OnDateSetListener listener, int year, int month, int day,
			boolean vibrate) {
		DatePickerDialog dialog = new DatePickerDialog();
		dialog.listener = listener;
		dialog.year = year;
		dialog.month = month;
		dialog.day = day;
		dialog.vibrate = vibrate;
		return dialog;
	}

	public void setVibrate(boolean vibrate) {
		this.vibrate = vibrate;
	}

	public void setCloseOnSingleTapDay(boolean close) {
		this.closeOnSingleTapDay = close;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final DatePicker picker = new DatePicker(getActivity());
		picker.init(year, month, day, new DatePicker.OnDateChangedListener() {
			@Override
			public void onDateChanged(DatePicker view, int y, int m, int d) {
				if (closeOnSingleTapDay) {
					set(y, m, d);
					dismiss();
				}
			}
		});
		return new AlertDialog.Builder(getActivity()).setView(picker)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface d, int which) {
						picker.clearFocus();
						set(picker.getYear(), picker.getMonth(), picker.getDayOfMonth());
					}
				}).setNegativeButton("取消", null).create();
	}

	private void set(int y, int m, int d) {
		year = y;
		month = m;
		day = d;
		if (listener != null) {
			listener.onDateSet(this, y, m, d);
		}
	}
}
