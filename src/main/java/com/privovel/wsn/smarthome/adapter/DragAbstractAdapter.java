/*
 * Grid adapter whose list order changes while a cell is dragged. exchange moves one item and
 * records where the dragged item now sits. The protected flags are there for the subclass's
 * convert to read, and convert receives the raw convertView and builds each cell itself.
 */
package com.privovel.wsn.smarthome.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 可拖动排序的格子适配器：DragGrid拖动时交换数据位置，被拖动的格子在放下前隐藏
 */
public abstract class DragAbstractAdapter<T> extends BaseAdapter {

	protected Context context;
	protected List<T> datas;
	/** 正在拖动的格子位置 */
	protected int holdPosition = -1;
	/** 数据位置刚发生交换 */
	protected boolean isChanged = false;
	/** 放下后显示被拖动的格子 */
	protected boolean isItemShow = false;
	protected boolean isVisible = true;

	public DragAbstractAdapter(Context context, List<T> datas) {
		this.context = context;
		this.datas = datas;
	}

	public abstract View convert(View convertView, ViewGroup parent, int position, T item);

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
		return convert(convertView, parent, position, getItem(position));
	}

	/**
	 * 把dragPosition的数据移到dropPosition
	 */
	public void exchange(int dragPosition, int dropPosition) {
		// Example: with [A, B, C, D], exchange(0, 2) removes A to give [B, C, D], then inserts it
		// at 2 to give [B, C, A, D]. The dragged item therefore ends exactly at dropPosition. Both
		// indexes must be in range, or the list throws.
		holdPosition = dropPosition;
		T item = datas.remove(dragPosition);
		datas.add(dropPosition, item);
		isChanged = true;
		isItemShow = false;
		notifyDataSetChanged();
	}

	public void setShowDropItem(boolean show) {
		isItemShow = show;
		notifyDataSetChanged();
	}

	public List<T> getDatas() {
		return datas;
	}

	public void setListDate(List<T> datas) {
		this.datas = datas;
	}
}
