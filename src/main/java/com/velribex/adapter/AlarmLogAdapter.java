/*
 * Holds alarm log entries in a list and binds each one to a row showing the camera name, the
 * content and the creation time. Callers fill it with clearAllAlarmLog and addAlarmLog, and
 * neither of these notifies the list view, so notifyDataSetChanged must follow them for the
 * changes to show.
 */
package com.velribex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.privovel.app.R;
import com.velribex.bean.AlarmLogBean;

import java.util.ArrayList;
import java.util.List;

/**
 * A camera's alarm log: camera name, alarm and time per row.
 */
public class AlarmLogAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<AlarmLogBean> logs = new ArrayList<AlarmLogBean>();

	public AlarmLogAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	public void clearAllAlarmLog() {
		logs.clear();
	}

	public void addAlarmLog(AlarmLogBean log) {
		logs.add(log);
	}

	@Override
	public int getCount() {
		return logs.size();
	}

	@Override
	public Object getItem(int position) {
		return logs.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an entry's id changes after the list is cleared and
		// refilled.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are inflated only when there is none to recycle; a recycled row gets all three
		// texts overwritten.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.ipcam_alarm_log_item, parent, false);
		}
		AlarmLogBean log = logs.get(position);
		((TextView) convertView.findViewById(R.id.ipcam_alarm_cam)).setText(log.getCamName());
		((TextView) convertView.findViewById(R.id.ipcam_alarm_content)).setText(log.getContent());
		((TextView) convertView.findViewById(R.id.ipcam_alarm_time)).setText(log.getCreatetime());
		return convertView;
	}
}
