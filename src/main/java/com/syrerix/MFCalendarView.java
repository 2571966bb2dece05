/*
 * Builds a month calendar out of plain views: a header row with previous and next buttons around a
 * clickable title, a weekday row, and a fixed 6×7 grid of day cells. refreshCalendar is the one
 * painter: it fills the grid from two shared Calendars, month (the shown month) and selected (the
 * chosen day), and stores each in-month cell's Date as that cell's tag. Cell clicks read the tag
 * back, move selected and repaint, while the arrows shift month and repaint. setDate only changes
 * state, so refreshCalendar must follow it for the grid to show the new date.
 */
package com.syrerix;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 月历：标题（点击回调 onTitleClick）、上/下月按钮（回调 onDisplayedMonthChanged）、
 * 6行7列的日期，点击某天选中并回调 onDateChanged(yyyy-MM-dd)。
 * setDate("yyyy-MM-dd" 或 "today") 后 refreshCalendar 显示该日所在月份。
 */
public class MFCalendarView extends LinearLayout {
	private static final String[] WEEK = { "日", "一", "二", "三", "四", "五", "六" };
	/**
	 * Used to parse setDate input, to format the date passed to onDateChanged, and to compare days
	 * in refreshCalendar, so the time of day never affects which cell is selected.
	 */
	private final SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
	private final SimpleDateFormat titleFormat = new SimpleDateFormat("yyyy年MM月", Locale.getDefault());

	private onMFCalendarViewListener listener;
	/**
	 * The shown month; refreshCalendar pins it to day 1, which is the date onTitleClick receives.
	 */
	private final Calendar month = Calendar.getInstance();
	/**
	 * Not final because setDate swaps in a new Calendar.
	 */
	private Calendar selected = Calendar.getInstance();
	private final TextView title;
	/**
	 * Day cells in row-major order: cell r*7+c is week row r, column c, with Sunday in column 0.
	 */
	private final TextView[] days = new TextView[42];

	public MFCalendarView(Context context) {
		this(context, null);
	}

	public MFCalendarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		LinearLayout header = new LinearLayout(context);
		Button prev = new Button(context);
		prev.setText("<");
		title = new TextView(context);
		title.setGravity(Gravity.CENTER);
		Button next = new Button(context);
		next.setText(">");
		header.addView(prev);
		// Zero width with weight 1 lets the title take all the space left between the two buttons.
		header.addView(title, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
		header.addView(next);
		addView(header);
		prev.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				changeMonth(-1);
			}
		});
		next.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				changeMonth(1);
			}
		});
		title.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onTitleClick(month.getTime());
				}
			}
		});
		addView(row(context, WEEK, null));
		for (int r = 0; r < 6; r++) {
			TextView[] cells = new TextView[7];
			addView(row(context, null, cells));
			// row fills cells, and they are then copied into days; for r=2 they land at indices 14
			// to 20.
			System.arraycopy(cells, 0, days, r * 7, 7);
		}
		refreshCalendar();
	}

	/**
	 * With texts, makes a plain label row (the weekday names); with texts null, fills the caller's
	 * 7-slot cells array and gives each cell a click handler instead.
	 */
	private LinearLayout row(Context context, String[] texts, TextView[] cells) {
		LinearLayout row = new LinearLayout(context);
		for (int i = 0; i < 7; i++) {
			TextView tv = new TextView(context);
			tv.setGravity(Gravity.CENTER);
			tv.setPadding(0, 8, 0, 8);
			if (texts != null) {
				tv.setText(texts[i]);
			} else {
				cells[i] = tv;
				tv.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Date d = (Date) v.getTag();
						// Cells outside the shown month have a null tag, so clicks on blank cells
						// do nothing.
						if (d != null) {
							selected.setTime(d);
							refreshCalendar();
							if (listener != null) {
								listener.onDateChanged(dayFormat.format(d));
							}
						}
					}
				});
			}
			row.addView(tv, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		}
		return row;
	}

	private void changeMonth(int delta) {
		month.add(Calendar.MONTH, delta);
		refreshCalendar();
		if (listener != null) {
			// Calendar.MONTH is zero-based, so +1 gives 1 to 12; going back from January (0)
			// reports 12, with the year already decremented by Calendar.add.
			listener.onDisplayedMonthChanged(month.get(Calendar.MONTH) + 1, month.get(Calendar.YEAR),
					titleFormat.format(month.getTime()));
		}
	}

	public void setOnCalendarViewListener(onMFCalendarViewListener listener) {
		this.listener = listener;
	}

	/** yyyy-MM-dd，或 "today" */
	public void setDate(String date) {
		Calendar c = Calendar.getInstance();
		// If parsing fails, the exception is printed and c keeps the current moment, so a bad
		// string selects today.
		if (!"today".equals(date)) {
			try {
				c.setTime(dayFormat.parse(date));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		selected = c;
		month.setTime(c.getTime());
	}

	public void refreshCalendar() {
		month.set(Calendar.DAY_OF_MONTH, 1);
		title.setText(titleFormat.format(month.getTime()));
		Calendar c = (Calendar) month.clone();
		// Steps back to the Sunday on or before the 1st: if the 1st is a Wednesday, DAY_OF_WEEK is
		// 4 and SUNDAY is 1, so c moves back 3 days.
		c.add(Calendar.DAY_OF_MONTH, -(c.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY));
		String sel = dayFormat.format(selected.getTime());
		for (TextView tv : days) {
			// Comparing the month field alone is enough: the 42 cells start at most 6 days before
			// the 1st and span no more than three adjacent months.
			boolean inMonth = c.get(Calendar.MONTH) == month.get(Calendar.MONTH);
			tv.setText(inMonth ? String.valueOf(c.get(Calendar.DAY_OF_MONTH)) : "");
			tv.setTag(inMonth ? c.getTime() : null);
			// Matching on the formatted yyyy-MM-dd string ignores any hours and minutes held in
			// selected.
			boolean isSel = inMonth && sel.equals(dayFormat.format(c.getTime()));
			tv.setBackgroundColor(isSel ? Color.rgb(0x1d, 0xbb, 0x4a) : Color.TRANSPARENT);
			tv.setTextColor(isSel ? Color.WHITE : Color.DKGRAY);
			c.add(Calendar.DAY_OF_MONTH, 1);
		}
	}
}
