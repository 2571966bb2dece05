package com.tjerkw.slideexpandable.library;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.privovel.app.R;

/**
 * Replacement for the slide-expandable list widget: a ListView whose rows each hold a toggle view
 * (R.id.expandable_toggle_button) and a hidden action area (R.id.expandable). Tapping a row's toggle opens its
 * area and closes any other (at once, without the slide animation); taps on the action buttons named in
 * setItemActionListener go to the listener with the row's position.
 */
public class ActionSlideExpandableListView extends ListView {

	public interface OnActionClickListener {
		void onClick(View itemView, View clickedView, int position);
	}

	private OnActionClickListener actionListener;
	private int[] actionButtonIds = new int[0];
	private int openPosition = -1;

	public ActionSlideExpandableListView(Context context) {
		super(context);
	}

	public ActionSlideExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ActionSlideExpandableListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setItemActionListener(OnActionClickListener listener, int... buttonIds) {
		this.actionListener = listener;
		this.actionButtonIds = buttonIds;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		openPosition = -1;
		super.setAdapter(adapter == null ? null : new ExpandableAdapter(adapter));
	}

	private class ExpandableAdapter extends BaseAdapter {
		private final ListAdapter inner;

		ExpandableAdapter(ListAdapter inner) {
			this.inner = inner;
			inner.registerDataSetObserver(new DataSetObserver() {
				@Override
				public void onChanged() {
					if (openPosition >= ExpandableAdapter.this.inner.getCount()) {
						openPosition = -1;
					}
					notifyDataSetChanged();
				}

				@Override
				public void onInvalidated() {
					notifyDataSetInvalidated();
				}
			});
		}

		@Override
		public int getCount() {
			return inner.getCount();
		}

		@Override
		public Object getItem(int position) {
			return inner.getItem(position);
		}

		@Override
		public long getItemId(int position) {
			return inner.getItemId(position);
		}

		@Override
		public boolean hasStableIds() {
			return inner.hasStableIds();
		}

		@Override
		public int getItemViewType(int position) {
			return inner.getItemViewType(position);
		}

		@Override
		public int getViewTypeCount() {
			return inner.getViewTypeCount();
		}

		@Override
		public boolean isEnabled(int position) {
			return inner.isEnabled(position);
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final View itemView = inner.getView(position, convertView, parent);
			View area = itemView.findViewById(R.id.expandable);
			if (area != null) {
				area.setVisibility(position == openPosition ? View.VISIBLE : View.GONE);
			}
			View toggle = itemView.findViewById(R.id.expandable_toggle_button);
			if (toggle != null) {
				toggle.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						openPosition = openPosition == position ? -1 : position;
						notifyDataSetChanged();
					}
				});
			}
			for (int id : actionButtonIds) {
				View button = itemView.findViewById(id);
				if (button != null) {
					button.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							if (actionListener != null) {
								actionListener.onClick(itemView, v, position);
							}
						}
					});
				}
			}
			return itemView;
		}
	}
}
