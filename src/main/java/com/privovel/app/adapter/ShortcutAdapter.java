/*
 * Fills one page of a paged shortcut grid from a shared menu list. The constructor fixes the page
 * index, the list and a square cell size. getView maps each of the six cells to list index
 * page*6+position: it shows the entry there, an add cell just past the last entry, and hides any
 * cell beyond that.
 */
package com.privovel.app.adapter;

import android.content.Context;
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
import com.privovel.app.util.StringUtil;

import java.util.List;

/**
 * 快捷菜单
 */
public class ShortcutAdapter extends BaseAdapter {

	public static class ViewHolder {

		public ImageView imgIcon; // ico
		public LinearLayout layItem;
		public TextView tvName;
	}

	private LayoutInflater inflater;

	/**
	 * Zero-based page index; with six cells per page it picks which slice of list is shown.
	 */
	private int currentPage;

	private List<SystemMenu> list;

	private Context mContext;

	private int shortcutWidth;

	public ShortcutAdapter(int pageNum, Context context , List<SystemMenu> listShort ,int itemWidth) {
		inflater = LayoutInflater.from(context);
		currentPage = pageNum;
		mContext = context;
		shortcutWidth = itemWidth;
		list = listShort;
	}

	@Override
	public int getCount() {
		// Always six cells, even on a short last page; getView hides the surplus cells so the grid
		// keeps its shape.
		return 6;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (null == convertView) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_shortcut, null, false);
			viewHolder.layItem = (LinearLayout) convertView.findViewById(R.id.layItem);
			viewHolder.imgIcon = (ImageView) convertView.findViewById(R.id.imgIcon);
			viewHolder.tvName = (TextView) convertView.findViewById(R.id.tvName);
			// The cell is a square shortcutWidth wide and the icon takes 70% of it, so width 100
			// gives a 70x70 icon. This runs only on first inflation, because recycled views keep
			// these params.
			AbsListView.LayoutParams lp = new AbsListView.LayoutParams(shortcutWidth, shortcutWidth);
			viewHolder.layItem.setLayoutParams(lp);
			ViewGroup.LayoutParams lpImg = viewHolder.imgIcon.getLayoutParams();
			lpImg.width = (int) (shortcutWidth * 0.7);
			lpImg.height = (int) (shortcutWidth * 0.7);
			viewHolder.imgIcon.setLayoutParams(lpImg);
			convertView.setTag(viewHolder);
		}
		else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// 每页 6 个快捷菜单，计算当前格子在整个列表中的下标
		int count = currentPage * 6 + position;
		// Example: page 1, position 2 gives index 8. With 8 entries this is the add cell, with 10
		// it shows entry 8, and with 5 it is hidden.
		if (count == list.size()) {
			convertView.setVisibility(View.VISIBLE);
			viewHolder.imgIcon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.menu_ico_plus1));
			viewHolder.tvName.setText("添加");
		} else if (count < list.size()) {
			SystemMenu systemMenu = list.get(count);
			convertView.setVisibility(View.VISIBLE);
			viewHolder.tvName.setText(systemMenu.getTitle());
			// Setting the default icon first replaces whatever image a recycled cell carried. An
			// empty image name falls back to the same default name.
			viewHolder.imgIcon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.menu_ico_hmd));
			ButtonIcoUtil.displayImg(1, viewHolder.imgIcon,
					StringUtil.isEmpty(systemMenu.getImg()) ? "menu_ico_hmd" : systemMenu.getImg(), mContext);
		} else {
			convertView.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}
}
