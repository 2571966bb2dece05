/*
 * Lets the user pick a date and a start and end time with picker fragments, writing each choice as
 * text onto one of three buttons, and on OK parses those texts back into epoch milliseconds for a
 * callback. Each picker is shown under a tag, and onDateSet and onTimeSet read that tag to decide
 * which button to update. OK requires a non-empty date and an end strictly after the start;
 * otherwise a toast appears and the dialog stays open.
 */
package com.privovel.wsn.smarthome.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.fourmob.datetimepicker.date.DatePickerDialog;
import com.privovel.app.R;
import com.privovel.app.util.DateUtil;
import com.privovel.print.util.DateUtils;
import com.privovel.wsn.smarthome.util.StringUtils;
import com.sleepbot.datetimepicker.time.RadialPickerLayout;
import com.sleepbot.datetimepicker.time.TimePickerDialog;
import com.zxfe.smarthome.common.Toastor;

import java.util.Calendar;

public class TrackTimeSetDialog extends Dialog implements
		View.OnClickListener, DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener {
	private Button dataView;
	private Button startTimeView;
	private Button endTimeView;

	/**
	 * Fragment tags route picker results, since this one listener serves the date picker and both
	 * time pickers.
	 */
	private static final String DATEPICKER_TIMR_TAG = "DATEPICKER_TIMR";
	private static final String START_TIMR_TAG = "START_TIMR";
	private static final String END_TIMR_TAG = "END_TIMR";
	private DatePickerDialog datePickerDialog;
	private TimeSelectHandle timeSelectHandle;
	private FragmentActivity fragmentActivity;

	private Toastor toastor;

	public TrackTimeSetDialog(FragmentActivity fragmentActivity,
			TimeSelectHandle timeSelectHandle) {
		super(fragmentActivity, R.style.dialog);
		this.fragmentActivity = fragmentActivity;
		this.timeSelectHandle = timeSelectHandle;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.select_time);
		dataView = (Button) findViewById(R.id.et_date);
		startTimeView = (Button) findViewById(R.id.et_starttime);
		endTimeView = (Button) findViewById(R.id.et_endtime);
		dataView.setOnClickListener(this);
		startTimeView.setOnClickListener(this);
		endTimeView.setOnClickListener(this);
		findViewById(R.id.custom_cancel).setOnClickListener(this);
		findViewById(R.id.custom_ok).setOnClickListener(this);
	}

	@Override
	public void dismiss() {
		super.dismiss();
	}

	public void show() {
		super.show();
		setCancelable(true);
		setCanceledOnTouchOutside(false);
		WindowManager.LayoutParams layoutParams = this.getWindow()
				.getAttributes();
		layoutParams.width = ((int) (0.8D * this.fragmentActivity
				.getResources().getDisplayMetrics().widthPixels));
		getWindow().setAttributes(layoutParams);
	}

	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.et_date:
			showDatePickerDialog(DATEPICKER_TIMR_TAG);
			break;

		case R.id.et_starttime:
			showTimePickerDialog(START_TIMR_TAG);
			break;

		case R.id.et_endtime:
			showTimePickerDialog(END_TIMR_TAG);
			break;

		case R.id.custom_cancel:
			dismiss();
			break;

		case R.id.custom_ok:
			timeOnItemclickHandle();
			break;

		default:
			break;
		}
	}

	private void showDatePickerDialog(String tag) {
		// The date picker is built once and reused, so its initial date is the day it was first
		// opened.
		if (datePickerDialog == null) {
			Calendar calendar = Calendar.getInstance();

			datePickerDialog = DatePickerDialog.newInstance(
					TrackTimeSetDialog.this, calendar.get(Calendar.YEAR),
					calendar.get(Calendar.MONTH),
					calendar.get(Calendar.DAY_OF_MONTH), true);
		}
		datePickerDialog.setVibrate(true);
		datePickerDialog.setCloseOnSingleTapDay(false);
		datePickerDialog.show(fragmentActivity.getSupportFragmentManager(), tag);
	}

	private void showTimePickerDialog(String tag) {
		// A new time picker is built on every click, starting at the current hour and minute in
		// 24-hour mode.
		Calendar calendar = Calendar.getInstance();
		final TimePickerDialog ret = TimePickerDialog.newInstance(
				TrackTimeSetDialog.this, calendar.get(Calendar.HOUR_OF_DAY),
				calendar.get(Calendar.MINUTE), true, true);
		ret.setCloseOnSingleTapMinute(false);
		ret.show(fragmentActivity.getSupportFragmentManager(), tag);
	}

	@Override
	public void onDateSet(DatePickerDialog datePickerDialog, int year,
			int monthOfYear, int dayOfMonth) {
		String tag = datePickerDialog.getTag();
		StringBuilder buffer = new StringBuilder();
		// Calendar months are 0-based, hence the +1; no zero padding is added, so month index 2,
		// day 5 gives "...-3-5".
		buffer.append(year).append("-").append((monthOfYear + 1)).append("-")
				.append(dayOfMonth);
		if (tag != null && tag.equals(DATEPICKER_TIMR_TAG)) {
			dataView.setText(buffer.toString());
		}
	}

	@Override
	public void onTimeSet(TimePickerDialog dialog, RadialPickerLayout view,
			int hourOfDay, int minute) {
		String tag = dialog.getTag();
		String dateStr = DateUtil.addzero(hourOfDay, 2) + ":"
				+ DateUtil.addzero(minute, 2);
		// Any tag other than the two time tags leaves both buttons unchanged.
		if (tag != null && tag.equals(START_TIMR_TAG)) {
			startTimeView.setText(dateStr);
		} else if (tag != null && tag.equals(END_TIMR_TAG)) {
			endTimeView.setText(dateStr);
		}
	}

	private void timeOnItemclickHandle() {
		if (timeSelectHandle != null) {
			// Only the date text is checked; the start and end button texts are used as they
			// stand.
			if (!StringUtils.isEmpty(dataView.getText())) {
				// Seconds are 00 for the start and 59 for the end, so the range covers the whole
				// end minute, e.g. 10:00 to 10:30 becomes 10:00:00 to 10:30:59.
				long starttime = DateUtils.getMilliseconds(new StringBuilder(
						dataView.getText()).append(" ")
						.append(startTimeView.getText()).append(":")
						.append("00").toString());
				long endtime = DateUtils.getMilliseconds(new StringBuilder(
						dataView.getText()).append(" ")
						.append(endTimeView.getText()).append(":").append("59")
						.toString());
				// An end equal to or before the start is rejected and the dialog stays open for
				// correction.
				if (endtime <= starttime) {
					getToastor().showSingletonLongToast("结束时间不能小于开始时间");
				} else {
					timeSelectHandle.sureOnclickHandle(starttime, endtime);
					dismiss();
				}
			} else {
				getToastor().showSingletonLongToast("时间不能为空");
			}
		} else {
			// Without a handler there is nobody to report to, so OK simply closes the dialog.
			dismiss();
		}
	}

	/**
	 * Created on first use and cached, so repeated validation errors reuse one Toastor.
	 */
	public Toastor getToastor() {
		if (toastor == null) {
			toastor = new Toastor(this.fragmentActivity);
		}
		return toastor;
	}

	/**
	 * Implemented by the caller to receive the chosen range as epoch milliseconds, start before
	 * end.
	 */
	public interface TimeSelectHandle {
		public void sureOnclickHandle(long startTime, long endTime);
	}

}
