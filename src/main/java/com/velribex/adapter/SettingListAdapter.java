/*
 * Shows each string of the given list as one text row, in list order.
 */
package com.velribex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.privovel.app.R;

import java.util.List;

/**
 * One row of text per camera setting.
 */
public class SettingListAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	/**
	 * This is the caller's list by reference, so edits to it appear once the view re-reads the
	 * adapter.
	 */
	private List<String> items;

	public SettingListAdapter(Context context, List<String> items) {
		inflater = LayoutInflater.from(context);
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled rows are reused and only their text is reset.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.ipcam_setting_item, parent, false);
		}
		((TextView) convertView.findViewById(R.id.ipcam_setting_text)).setText(items.get(position));
		return convertView;
	}
}
