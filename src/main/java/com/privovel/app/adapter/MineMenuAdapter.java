/*
 * Shows system menu entries as rows, each with a title, an optional top spacer, an optional red
 * badge and, for first-level menus only, an icon. The isLevelTwo flag is given at construction. It
 * decides whether the icon view is looked up when a row is inflated and whether an icon is drawn
 * on each bind. Recycled holders are built under the same flag, so they stay consistent with it.
 */
package com.privovel.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.privovel.app.R;
import com.privovel.app.help.SharedPreferencesHelp;
import com.privovel.app.model.SystemMenu;
import com.privovel.app.util.ButtonIcoUtil;

import java.util.List;

public class MineMenuAdapter extends BaseAdapter {

	private List<SystemMenu> mData;

	private LayoutInflater mInflater;
	private Context mContext;

	/**
	 * When true, imgIcon is never looked up and stays null in every holder.
	 */
	private boolean isLevelTwo = false;

	public MineMenuAdapter(Context c, List<SystemMenu> data, boolean isLevelTwo) {
		mContext = c;
		mData = data;
		mInflater = LayoutInflater.from(c);
		this.isLevelTwo = isLevelTwo;
	}

	@Override
	public int getCount() {
		return this.mData.size();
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
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(
					R.layout.item_dashboard_menu_warp_page_button, null);
			holder = new ViewHolder();

			holder.tvName = (TextView) convertView.findViewById(R.id.tvName);
			holder.viewTop = convertView.findViewById(R.id.viewTop);

			holder.tvRed = (TextView) convertView.findViewById(R.id.tvRed);
			if (!isLevelTwo) {
				holder.imgIcon = (ImageView) convertView.findViewById(R.id.imgIcon);
				holder.imgIcon.setVisibility(View.VISIBLE);
			}
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		SystemMenu systemMenu = mData.get(position);
		// The spacer state is set on every bind, so a recycled row never keeps the previous
		// entry's spacer.
		if (systemMenu.isMt())
			holder.viewTop.setVisibility(View.VISIBLE);
		else
			holder.viewTop.setVisibility(View.GONE);

		// Only the entry whose title is exactly this string can show the badge, and only while the
		// stored new-friend flag is set. Every other entry hides the badge.
		if (systemMenu.getTitle().equals("通讯录")) {
			boolean newFriendNotice = SharedPreferencesHelp.getInstance()
					.getNewFriendNotice();
			if (newFriendNotice)
				holder.tvRed.setVisibility(View.VISIBLE);
			else
				holder.tvRed.setVisibility(View.GONE);
		} else
			holder.tvRed.setVisibility(View.GONE);

		holder.tvName.setText(systemMenu.getTitle());
		// Skipped for level-two menus, where imgIcon is null.
		if (!isLevelTwo)
			ButtonIcoUtil.displayImg(0, holder.imgIcon, systemMenu.getImg(),
					mContext);
		return convertView;
	}

	public class ViewHolder {
		TextView tvName;
		ImageView imgIcon;
		View viewTop;
		ViewStub stub;
		TextView tvRed;
	}

}
