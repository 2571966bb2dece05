/*
 * Lets the user change the start and end times of a DeviceOpTimeBean with two 24-hour pickers. The
 * pickers open at the bean's current hours and minutes. Confirming closes the dialog, writes the
 * picked values into the bean's own Time objects, and passes that same bean to the listener.
 * Cancel closes without changing the bean.
 */
package com.privovel.wsn.smarthome.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TimePicker;

import com.privovel.app.R;
import com.privovel.wsn.smarthome.bean.DeviceOpTimeBean;
import com.privovel.wsn.smarthome.listener.UserDeviceOpTimeDataChangeListener;

public class ModifyUserDeviceOpTimeDialog extends Dialog
{
	private DeviceOpTimeBean deviceOpTimeBean;

	private UserDeviceOpTimeDataChangeListener dataChangeListener;

	public ModifyUserDeviceOpTimeDialog(Context context, DeviceOpTimeBean deviceOpTimeBean,
			UserDeviceOpTimeDataChangeListener dataChangeListener)
	{
		super(context);
		this.deviceOpTimeBean = deviceOpTimeBean;
		this.dataChangeListener = dataChangeListener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_modify_user_device_optime);

		final TimePicker time1 = (TimePicker) findViewById(R.id.start_time_picker);
		final TimePicker time2 = (TimePicker) findViewById(R.id.end_time_picker);
		time1.setIs24HourView(true);
		time2.setIs24HourView(true);
		// Blocking descendant focus keeps the pickers' child views from taking focus.
		time1.setDescendantFocusability(TimePicker.FOCUS_BLOCK_DESCENDANTS);
		time2.setDescendantFocusability(TimePicker.FOCUS_BLOCK_DESCENDANTS);
		// The bean's start and end times are read without checks, so both must be non-null.
		time1.setCurrentHour(deviceOpTimeBean.getStartTime().getHours());
		time1.setCurrentMinute(deviceOpTimeBean.getStartTime().getMinutes());
		time2.setCurrentHour(deviceOpTimeBean.getEndTime().getHours());
		time2.setCurrentMinute(deviceOpTimeBean.getEndTime().getMinutes());

		findViewById(R.id.bt_positive).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dismiss();
				// Zeroing first leaves only the picked hour and minute on the date of time 0 in
				// the default time zone; for example, 08:30 stays 08:30 on that date. Calling
				// dismiss earlier does not stop this handler from finishing.
				deviceOpTimeBean.getStartTime().setTime(0);
				deviceOpTimeBean.getEndTime().setTime(0);
				deviceOpTimeBean.getStartTime().setHours(time1.getCurrentHour());
				deviceOpTimeBean.getStartTime().setMinutes(time1.getCurrentMinute());
				deviceOpTimeBean.getEndTime().setHours(time2.getCurrentHour());
				deviceOpTimeBean.getEndTime().setMinutes(time2.getCurrentMinute());
				if (dataChangeListener != null)
				{
					dataChangeListener.changed(deviceOpTimeBean);
				}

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
