/*
 * Shows candidate conversations for forwarding as rows of the shared contact layout, with avatar
 * and name. It holds the caller's list by reference, so changes show after notifyDataSetChanged,
 * and getItem returns the ContactBaseBean at a tapped position.
 */
package com.privovel.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.privovel.app.R;
import com.privovel.app.model.ContactBaseBean;
import com.privovel.app.util.ImageDisplayUtil;

import java.util.List;

/**
 * 选择转发的会话：联系人头像和名字
 */
public class SelectConversationAdapter extends BaseAdapter {
	private final Context context;
	private final List<ContactBaseBean> list;

	public SelectConversationAdapter(Context context, List<ContactBaseBean> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated without a parent, so the root params of the layout are not applied.
			convertView = LayoutInflater.from(context).inflate(R.layout.i6_item_contact, null);
		}
		ContactBaseBean cb = list.get(position);
		ImageDisplayUtil.getAvatar(context, convertView.findViewById(R.id.contact_img), cb.getUserHeadImageUrl());
		((TextView) convertView.findViewById(R.id.contact_name)).setText(cb.getUserName());
		// The checkbox in the shared layout is hidden because this list shows no selection state.
		convertView.findViewById(R.id.contact_check).setVisibility(View.GONE);
		return convertView;
	}
}
