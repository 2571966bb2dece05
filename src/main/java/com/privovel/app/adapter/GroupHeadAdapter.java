/*
 * Lists the group avatar choices named in GroupAddActivity.groupHead as 60dp square icons. Each
 * entry is a drawable resource name that is resolved to an id at bind time. The array's order is
 * therefore the grid order, and getItem returns the names themselves.
 */
package com.privovel.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.privovel.app.activity.contact.group.GroupAddActivity;
import com.privovel.app.util.DensityUtil;

/**
 * 群组头像选择：按 GroupAddActivity.groupHead 的顺序列出头像图标
 */
public class GroupHeadAdapter extends BaseAdapter {
	private final Context context;

	public GroupHeadAdapter(Context context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		return GroupAddActivity.groupHead.length;
	}

	@Override
	public Object getItem(int position) {
		return GroupAddActivity.groupHead[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView img = (ImageView) convertView;
		if (img == null) {
			img = new ImageView(context);
			int size = DensityUtil.dip2px(context.getResources(), 60);
			img.setLayoutParams(new AbsListView.LayoutParams(size, size));
		}
		// getIdentifier returns 0 when a name has no matching drawable in this package.
		img.setImageResource(context.getResources().getIdentifier(GroupAddActivity.groupHead[position], "drawable",
				context.getPackageName()));
		return img;
	}
}
