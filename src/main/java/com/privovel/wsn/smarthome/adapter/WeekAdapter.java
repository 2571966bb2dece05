/*
 * Binds each scene week item to a radio button in a CommonAdapter row. The label is the
 * WeekDayEnum description for the item's day, and the checked state comes from the item's status.
 */
package com.privovel.wsn.smarthome.adapter;

import android.content.Context;
import android.widget.RadioButton;

import com.privovel.app.R;
import com.privovel.wsn.smarthome.app.WeekDayEnum;
import com.privovel.wsn.smarthome.obj.SceneWeekItem;

import java.util.List;

public class WeekAdapter extends CommonAdapter<SceneWeekItem> {

	public WeekAdapter(Context context, List<SceneWeekItem> datas,
			int itemLayoutId) {
		super(context, datas, itemLayoutId);
	}

	@Override
	public void convert(CommonViewHolder viewHolder, SceneWeekItem item, int position) {
		RadioButton weekDay = (RadioButton) viewHolder
				.getView(R.id.rb_week_day);
		WeekDayEnum weekDayitem = WeekDayEnum.forWeekDayId(item.getDay());
		// When forWeekDayId finds no matching day, the item's own day value is passed straight to
		// setText instead.
		if (weekDayitem != null) {
			weekDay.setText(weekDayitem.getDescription());
		} else {
			weekDay.setText(item.getDay());
		}
		weekDay.setChecked(item.isStatus());
	}

}
