/*
 * Shows group members as avatar cells with names, plus one add cell after the last member.
 * setRemove turns a delete mark on for every member cell, and the change shows after
 * notifyDataSetChanged. getItem returns null for the add cell, which tells it apart from a member.
 */
package com.privovel.app.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.privovel.app.R;
import com.privovel.app.model.ContactBaseBean;
import com.privovel.app.util.ImageDisplayUtil;

import java.util.List;

/**
 * 群组成员：每个成员头像和名字，最后一格为添加；删除模式下成员显示删除标记
 */
public class SelectHeadAdapter extends BaseAdapter {
	private final Activity activity;
	private final List<ContactBaseBean> list;
	private final LayoutInflater inflater;
	private boolean remove = false;

	public SelectHeadAdapter(Activity activity, List<ContactBaseBean> list) {
		this.activity = activity;
		this.list = list;
		// The inflater is created once and reused for every row.
		this.inflater = LayoutInflater.from(activity);
	}

	public void setRemove(boolean remove) {
		this.remove = remove;
	}

	@Override
	public int getCount() {
		// One extra cell for add: 3 members give 4 cells, and an empty list gives 1.
		return list.size() + 1;
	}

	@Override
	public Object getItem(int position) {
		return position < list.size() ? list.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.i6_item_select_head, null);
		}
		ImageView img = (ImageView) convertView.findViewById(R.id.select_head_img);
		ImageView del = (ImageView) convertView.findViewById(R.id.select_head_del);
		TextView name = (TextView) convertView.findViewById(R.id.select_head_name);
		if (position == list.size()) {
			img.setImageResource(R.drawable.i6_head_add);
			// Clears any name a recycled member row may still show.
			name.setText("");
			// The add cell never shows the delete mark, even in remove mode.
			del.setVisibility(View.GONE);
		} else {
			ContactBaseBean cb = list.get(position);
			ImageDisplayUtil.getAvatar(activity, img, cb.getUserHeadImageUrl());
			name.setText(cb.getUserName());
			del.setVisibility(remove ? View.VISIBLE : View.GONE);
		}
		return convertView;
	}
}
