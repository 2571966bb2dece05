package com.privovel.wsn.smarthome.stickylistheaders;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

/**
 * A list adapter that also supplies group headers.
 * 
 */
public interface StickyListHeadersAdapter extends ListAdapter{

	/**
	 * 分组头与分组之间的分割值
	 * 返回相同值的项属于同一个分组头
	 * 
	 * @param position the position of the item which will be displayed
	 * @return the header id for the specified position
	 */
	public long getHeaderId(int position);

	/**
	 * 获取指定位置的分组头
	 */
	public View getHeaderView(int position, View convertView, ViewGroup parent);
	
}
