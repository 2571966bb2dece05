/*
 * A NumberPicker that shows a list of strings by mapping the values 0 to size-1 onto them.
 */
package com.privovel.wsn.smarthome.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

import java.util.ArrayList;
import java.util.List;

/**
 * 文字滚动选择器
 */
public class PickerView extends NumberPicker {

	private List<String> datas = new ArrayList<String>();

	public PickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setData(List<String> datas) {
		this.datas = datas;
		// Clears the displayed values before the range changes, because NumberPicker rejects a
		// display array shorter than the new range.
		setDisplayedValues(null);
		setMinValue(0);
		setMaxValue(Math.max(datas.size() - 1, 0));
		setDisplayedValues(datas.isEmpty() ? null : datas.toArray(new String[datas.size()]));
		setValue(0);
	}

	public String getSelectData() {
		// An empty list gives null; otherwise the current value is the index into the list.
		return datas.isEmpty() ? null : datas.get(getValue());
	}
}
