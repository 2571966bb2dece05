/*
 * Base list adapter. getView gets a reused or newly inflated row of itemLayoutId from
 * CommonViewHolder, passes it with the item to the subclass's convert, and returns the row. The
 * list is held by reference, so changes made through getDatas or addItem appear once
 * notifyDataSetChanged runs.
 */
package com.privovel.wsn.smarthome.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 通用列表适配器：子类只需在convert中把数据填到条目布局
 */
public abstract class CommonAdapter<T> extends BaseAdapter {

	protected Context context;
	protected List<T> datas;
	protected int itemLayoutId;

	public CommonAdapter(Context context, List<T> datas, int itemLayoutId) {
		this.context = context;
		// A null list is replaced by an empty one, so getCount and addItem work at once. setDatas
		// does not do this replacement, which is why getCount still checks for null.
		this.datas = datas == null ? new ArrayList<T>() : datas;
		this.itemLayoutId = itemLayoutId;
	}

	@Override
	public int getCount() {
		return datas == null ? 0 : datas.size();
	}

	@Override
	public T getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CommonViewHolder viewHolder = CommonViewHolder.get(context, convertView, parent, itemLayoutId);
		convert(viewHolder, getItem(position), position);
		return viewHolder.getConvertView();
	}

	public abstract void convert(CommonViewHolder viewHolder, T item, int position);

	public List<T> getDatas() {
		return datas;
	}

	public void setDatas(List<T> datas) {
		this.datas = datas;
	}

	/**
	 * addItem needs a non-null list, so it must not follow setDatas(null).
	 */
	public void addItem(T item) {
		datas.add(item);
		notifyDataSetChanged();
	}

	public void refresh() {
		notifyDataSetChanged();
	}
}
