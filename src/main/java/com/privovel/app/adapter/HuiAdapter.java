/*
 * Lists HuiAdapterModle entries with an image, three title lines and an optional participant
 * count. The image container height is computed once in the constructor from the first value of
 * DensityUtil.getDeviceInfo, so every row has the same size. The class is marked deprecated.
 */
package com.privovel.app.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.privovel.app.R;
import com.privovel.app.model.HuiAdapterModle;
import com.privovel.app.util.DensityUtil;
import com.privovel.app.util.ImageDisplayUtil;

import java.util.List;

@Deprecated
public class HuiAdapter extends BaseAdapter {
	Activity act;
	List<HuiAdapterModle> list;
	/**
	 * Height applied to each row's container, derived from device info in the constructor.
	 */
	int h;

	public HuiAdapter(Activity act, List<HuiAdapterModle> list) {
		this.act = act;
		this.list = list;
		float w = DensityUtil.getDeviceInfo(act)[0];
		// The cast applies to w before the division, so the arithmetic is integer: a w of 1080
		// gives 1080 / 68 = 15, then 15 * 30 = 450.
		h = (int) w / 68 * 30;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public HuiAdapterModle getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	class Holder {
		FrameLayout hui_cainter;
		ImageView hui_img;
		TextView hui_count;
		TextView hui_title;
		TextView hui_title2;
		TextView hui_title3;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			holder = new Holder();
			convertView = View.inflate(act, R.layout.item_hui, null);
			holder.hui_cainter = (FrameLayout) convertView
					.findViewById(R.id.hui_cainter);
			// The height is applied only when a row is inflated; recycled rows already carry it.
			ViewGroup.LayoutParams LayoutParams = holder.hui_cainter
					.getLayoutParams();
			LayoutParams.height = h;
			holder.hui_cainter.setLayoutParams(LayoutParams);
			holder.hui_count = (TextView) convertView
					.findViewById(R.id.hui_count);
			holder.hui_img = (ImageView) convertView.findViewById(R.id.hui_img);
			holder.hui_title = (TextView) convertView
					.findViewById(R.id.hui_title);
			holder.hui_title2 = (TextView) convertView
					.findViewById(R.id.hui_title2);
			holder.hui_title3 = (TextView) convertView
					.findViewById(R.id.hui_title3);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		HuiAdapterModle item = getItem(position);
		ImageDisplayUtil.getAvatar(act, holder.hui_img, item.getImg());
		holder.hui_title.setText(item.getTitle());
		holder.hui_title2.setText(item.getTitle2());
		holder.hui_title3.setText(item.getTitle3());
		// The count line shows only for positive counts, and zero or below hides it; a count of 5
		// shows "已有5人参与".
		if (item.getCount() > 0) {
			holder.hui_count.setVisibility(View.VISIBLE);
			holder.hui_count.setText("已有" + item.getCount() + "人参与");
		} else
			holder.hui_count.setVisibility(View.GONE);
		return convertView;
	}
}
