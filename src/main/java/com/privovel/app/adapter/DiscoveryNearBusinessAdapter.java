/*
 * Lists nearby businesses with avatar, title, tags, address and a distance measured from the
 * location given to the constructor. The row at checkIndex gets a tinted background and a
 * different pin icon, and setCheckIndex moves this highlight and redraws the list. Tapping a row's
 * distance text sends EVENT_PositionBtnClick with that row's position to the handler.
 */
package com.privovel.app.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.privovel.app.R;
import com.privovel.app.model.BusinessModel_near;
import com.privovel.app.util.DensityUtil;
import com.privovel.app.util.DistanceUtil;
import com.privovel.app.util.ImageDisplayUtil;

import java.util.List;

/**
 * 发现-附近商家列表adapter
 */
public class DiscoveryNearBusinessAdapter extends BaseAdapter {
	/**
	 * Pin icons for the selected row and for other rows, each loaded on first use and then shared
	 * by all rows.
	 */
	private Drawable currentDrawable;
	private Drawable defaultDrawable;
	private Activity mActivity;
	private List<BusinessModel_near> list;
	/** 标记选中的位置 */
	private int checkIndex = 0;
	/**
	 * Message code sent when a distance label is tapped; msg.obj holds the row position as an
	 * Integer.
	 */
	public static final int EVENT_PositionBtnClick = 12;
	Handler handler;

	public DiscoveryNearBusinessAdapter(Activity act,
			List<BusinessModel_near> mList, Handler handler, LatLng latLng) {
		this.mActivity = act;
		this.list = mList;
		this.handler = handler;
		this.latlng = latLng;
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
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mActivity).inflate(
					R.layout.item_near_discoverybusiness, null, false);
			viewHolder.imgHead = (ImageView) convertView
					.findViewById(R.id.imgHead);
			viewHolder.tvDistance = (TextView) convertView
					.findViewById(R.id.tvDistance);
			viewHolder.tvTitle = (TextView) convertView
					.findViewById(R.id.tvTitle);
			viewHolder.tvGroups = (TextView) convertView
					.findViewById(R.id.tvGroups);
			viewHolder.tvAddress = (TextView) convertView
					.findViewById(R.id.tvAddress);
			// Caps the title at 35 percent of the first value returned by
			// DensityUtil.getDeviceInfo. This runs only when a view is inflated, since recycled
			// rows keep the setting.
			viewHolder.tvTitle.setMaxWidth((int) (0.35 * DensityUtil
					.getDeviceInfo(mActivity)[0]));
			viewHolder.frameLayout = (LinearLayout) convertView
					.findViewById(R.id.frameLayout);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Both branches set the background and the icon, so a recycled row never keeps the
		// highlight from its previous position.
		if (position == checkIndex) {
			viewHolder.frameLayout
					.setBackgroundColor(Color.parseColor("#fffaf2"));
			if (currentDrawable == null)
				currentDrawable = mActivity.getResources().getDrawable(
						R.drawable.ico_map_pin2);
			viewHolder.tvDistance.setCompoundDrawablesWithIntrinsicBounds(null,
					currentDrawable, null, null);
		} else {
			viewHolder.frameLayout.setBackgroundColor(Color.WHITE);
			if (defaultDrawable == null)
				defaultDrawable = mActivity.getResources().getDrawable(
						R.drawable.ico_map_pin3);
			viewHolder.tvDistance.setCompoundDrawablesWithIntrinsicBounds(null,
					defaultDrawable, null, null);
		}

		BusinessModel_near item = (BusinessModel_near) getItem(position);
		viewHolder.tvTitle.setText(item.getTitle());
		ImageDisplayUtil.getAvatar(mActivity, viewHolder.imgHead,
				item.getShopPhoto(), 0);
		// Distance is recomputed on each bind from the constructor's latlng, which nothing in this
		// class updates.
		String disTance = DistanceUtil.getDistance(latlng, item.getLatLng());
		viewHolder.tvDistance.setText(disTance);
		// The current position goes into the tag on every bind, so the shared listener reports the
		// row shown now rather than the one the view first held.
		viewHolder.tvDistance.setTag(position);
		viewHolder.tvDistance.setOnClickListener(onClickListener);
		viewHolder.tvGroups.setText("标签：" + item.getTags());
		viewHolder.tvAddress.setText(item.getAddress());
		return convertView;
	}

	/**
	 * A single listener is shared by all rows and relies on the tag set in getView to tell which
	 * row was tapped.
	 */
	View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			int position = (Integer) view.getTag();
			Message msg = handler.obtainMessage(EVENT_PositionBtnClick);
			msg.obj = position;
			handler.sendMessage(msg);

		}
	};

	public static class ViewHolder {
		ImageView imgHead;
		TextView tvDistance;
		TextView tvTitle;
		TextView tvGroups;
		TextView tvAddress;
		LinearLayout frameLayout;
	}
	
	/**
	 * Reference point for all distances, fixed at construction.
	 */
	LatLng latlng;

	/**
	 * 在选中商家大头针上面加一个选择状态
	 * 
	 * @param checkIndex
	 *            选中的位置
	 */
	public void setCheckIndex(int checkIndex) {
		// notifyDataSetChanged rebinds the visible rows, clearing the old highlight and drawing
		// the new one. The index is not range-checked; a value outside the list highlights no row.
		this.checkIndex = checkIndex;
		notifyDataSetChanged();
	}

}
