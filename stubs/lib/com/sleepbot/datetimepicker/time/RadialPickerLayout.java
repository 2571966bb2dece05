package com.sleepbot.datetimepicker.time;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TimePicker;

/**
 * Replacement for the time picker library's clock face: Android's TimePicker.
 */
public class RadialPickerLayout extends TimePicker {

	public RadialPickerLayout(Context context) {
		super(context);
	}

	public RadialPickerLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
