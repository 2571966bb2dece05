/*
 * Shows a menu list in a four-column grid. The count is padded up to whole rows, so the last row
 * is filled with blank cells. Cell height and icon size come from the first value of
 * DensityUtil.getDeviceInfo, read once in the constructor and applied when a cell is first
 * inflated.
 */
package com.privovel.app.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privovel.app.R;
import com.privovel.app.model.SystemMenu;
import com.privovel.app.util.ButtonIcoUtil;
import com.privovel.app.util.DensityUtil;

import java.util.List;

public class SystemMenuGridAdapter extends BaseAdapter {
	private Activity activity;
	private List<SystemMenu> mData;
	private LayoutInflater mInflater;
	private int width;

	public SystemMenuGridAdapter(Activity activity, List<SystemMenu> mData) {
		this.activity = activity;
		this.mData = mData;
		mInflater = LayoutInflater.from(activity);
		width = (int) DensityUtil.getDeviceInfo(activity)[0];

	}

	@Override
	public int getCount() {
		// Rounds the size up to a multiple of four: 9 entries give (9/4+1)*4 = 12 cells, 8 give 8,
		// and 0 give 0.
		return mData.size() % 4 == 0 ? mData.size() : (mData.size() / 4 + 1) * 4;
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_normal_gridview, null);
			holder = new ViewHolder();
			holder.tvName = (TextView) convertView.findViewById(R.id.tvName);
			holder.layItem = (LinearLayout) convertView.findViewById(R.id.layItem);
			holder.imgIcon = (ImageView) convertView.findViewById(R.id.imgIcon);
			// Height is 1.2 times a quarter of width, and the icon is a square a tenth of width.
			// For example, width 1080 gives a row height of 324 and an icon of 108.
			int height = (int) (1.2 * width / 4);
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height);
			holder.layItem.setLayoutParams(params);

			holder.imgIcon.setLayoutParams(new LinearLayout.LayoutParams(width / 10, width / 10));
			convertView.setTag(holder);
		}
		else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Padding positions get empty text and an invisible icon. The else branch makes the icon
		// visible again because a recycled blank cell can come back for a real entry.
		if (position > mData.size() - 1) {
			// 最后一行补齐
			holder.tvName.setText("");
			holder.imgIcon.setVisibility(View.INVISIBLE);
		}
		else {
			holder.imgIcon.setVisibility(View.VISIBLE);
			SystemMenu systemMenu = mData.get(position);
			holder.tvName.setText(systemMenu.getTitle());
			ButtonIcoUtil.displayImg(0, holder.imgIcon, systemMenu.getImg(), activity);
		}

		return convertView;
	}

	public class ViewHolder {
		ImageView imgIcon; // ico
		TextView tvName;
		LinearLayout layItem;
	}
}
