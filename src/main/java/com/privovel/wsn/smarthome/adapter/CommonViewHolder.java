/*
 * Row cache for list adapters. A holder inflates its row once, stores itself as the row's tag, and
 * later calls reuse both the row and the child views already found in it.
 */
package com.privovel.wsn.smarthome.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * 通用ViewHolder：缓存条目布局中查找过的控件
 */
public class CommonViewHolder {

	private final SparseArray<View> views = new SparseArray<View>();
	private View convertView;

	private CommonViewHolder(Context context, ViewGroup parent, int layoutId) {
		convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
		// get reads this tag back, so any convertView passed to get must have been made by this
		// class, or the cast fails.
		convertView.setTag(this);
	}

	public static CommonViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId) {
		if (convertView == null) {
			return new CommonViewHolder(context, parent, layoutId);
		}
		return (CommonViewHolder) convertView.getTag();
	}

	public View getConvertView() {
		return convertView;
	}

	@SuppressWarnings("unchecked")
	public <T extends View> T getView(int viewId) {
		// Each id is cached after its first findViewById. An id that is not found stores null, so
		// it is searched again on the next call.
		View view = views.get(viewId);
		if (view == null) {
			view = convertView.findViewById(viewId);
			views.put(viewId, view);
		}
		return (T) view;
	}

	public CommonViewHolder setText(int viewId, CharSequence text) {
		TextView view = getView(viewId);
		view.setText(text);
		return this;
	}
}
