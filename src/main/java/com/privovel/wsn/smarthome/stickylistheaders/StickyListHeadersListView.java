/*
 * A ListView that takes a StickyListHeadersAdapter and wraps it. For each position, the inner
 * WrapperAdapter builds a vertical LinearLayout holding the header view and the item view, and
 * shows the header only on the first row of each group. The wrapper forwards count, items and ids
 * to the given adapter and observes it, so data changes refresh the list. Header clicks go to the
 * OnHeaderClickListener, always with currentlySticky false. Subclasses decide per group whether
 * items are shown by overriding isItemShown.
 */
package com.privovel.wsn.smarthome.stickylistheaders;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

/**
 * 分组列表：每组第一项上方显示该组的标题（StickyListHeadersAdapter.getHeaderView），点击标题回调
 */
public class StickyListHeadersListView extends ListView {

	public interface OnHeaderClickListener {
		void onHeaderClick(StickyListHeadersListView l, View header, int itemPosition, long headerId, boolean currentlySticky);
	}

	private OnHeaderClickListener onHeaderClickListener;
	/**
	 * Also read by subclasses to map visible rows to header ids.
	 */
	protected StickyListHeadersAdapter headersAdapter;
	/**
	 * Registered on headersAdapter by the current WrapperAdapter; kept so setAdapter can
	 * unregister it when the adapter is replaced.
	 */
	private DataSetObserver headersObserver;

	public StickyListHeadersListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdapter(StickyListHeadersAdapter adapter) {
		// Unregister from the old adapter first, so its changes no longer refresh this list.
		if (headersAdapter != null && headersObserver != null) {
			headersAdapter.unregisterDataSetObserver(headersObserver);
			headersObserver = null;
		}
		// Must be assigned before the WrapperAdapter is created, because that constructor
		// registers on headersAdapter; a null adapter therefore throws there.
		headersAdapter = adapter;
		super.setAdapter(new WrapperAdapter());
	}

	public void setOnHeaderClickListener(OnHeaderClickListener listener) {
		this.onHeaderClickListener = listener;
	}

	/**
	 * 条目是否显示（子类可收起整组）
	 */
	protected boolean isItemShown(long headerId) {
		// The default shows every item; ExpandableStickyListHeadersListView overrides this to hide
		// collapsed groups.
		return true;
	}

	/** 条目视图：标题（组内第一项才显示）+ 原条目 */
	class WrapperAdapter extends BaseAdapter {

		WrapperAdapter() {
			// Passes changes from the wrapped adapter on to this wrapper's own observers, so the
			// ListView redraws when the data changes.
			headersObserver = new DataSetObserver() {
				@Override
				public void onChanged() {
					notifyDataSetChanged();
				}

				@Override
				public void onInvalidated() {
					notifyDataSetInvalidated();
				}
			};
			headersAdapter.registerDataSetObserver(headersObserver);
		}

		@Override
		public int getCount() {
			return headersAdapter.getCount();
		}

		@Override
		public Object getItem(int position) {
			return headersAdapter.getItem(position);
		}

		@Override
		public long getItemId(int position) {
			return headersAdapter.getItemId(position);
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			LinearLayout wrapper;
			View header = null, item = null;
			// Only wrappers made by this adapter are reused, recognised by their tag holding the
			// class object. The old header and item go back to the wrapped adapter as convert
			// views, and the wrapper is emptied so they can be re-added in order.
			if (convertView instanceof LinearLayout && convertView.getTag() == WrapperAdapter.class) {
				wrapper = (LinearLayout) convertView;
				header = wrapper.getChildAt(0);
				item = wrapper.getChildAt(1);
				wrapper.removeAllViews();
			} else {
				wrapper = new LinearLayout(getContext());
				wrapper.setOrientation(LinearLayout.VERTICAL);
				wrapper.setTag(WrapperAdapter.class);
			}
			final long headerId = headersAdapter.getHeaderId(position);
			final View headerView = headersAdapter.getHeaderView(position, header, wrapper);
			View itemView = headersAdapter.getView(position, item, wrapper);
			// A header shows only where a group starts: header ids 5, 5, 7 give visible headers at
			// positions 0 and 2.
			boolean first = position == 0 || headersAdapter.getHeaderId(position - 1) != headerId;
			headerView.setVisibility(first ? VISIBLE : GONE);
			// A new listener on each bind, so position and headerId always match the current row.
			headerView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (onHeaderClickListener != null) {
						onHeaderClickListener.onHeaderClick(StickyListHeadersListView.this, headerView, position, headerId, false);
					}
				}
			});
			// For a hidden group, every row but the first shrinks to nothing; the first row keeps
			// its header.
			itemView.setVisibility(isItemShown(headerId) ? VISIBLE : GONE);
			// The header must be child 0 and the item child 1, because the reuse path above and
			// the expanding subclass read them by index.
			wrapper.addView(headerView);
			wrapper.addView(itemView);
			return wrapper;
		}
	}
}
