/*
 * A ViewGroup that places adapter views left to right and starts a new row when the next view
 * would pass the right edge. Each data change rebuilds all children from the adapter without
 * reusing views, and gives each one a click listener that reports its position. onMeasure and
 * onLayout run the same wrapping walk: the first sizes the layout from the rows, the second places
 * the children.
 */
package com.privovel.wsn.smarthome.tagcloud;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * 标签云：适配器的条目从左到右排列，一行放不下时换行
 */
public class TagCloudLayout extends ViewGroup {

	public interface TagItemClickListener {
		void itemClick(int position);
	}

	private BaseAdapter adapter;
	private TagItemClickListener itemClickListener;
	/**
	 * Both a change and an invalidation rebuild every child.
	 */
	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			drawLayout();
		}

		@Override
		public void onInvalidated() {
			drawLayout();
		}
	};

	public TagCloudLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdapter(BaseAdapter adapter) {
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(observer);
		}
		this.adapter = adapter;
		adapter.registerDataSetObserver(observer);
		// Builds the children at once instead of waiting for a change notification.
		drawLayout();
	}

	public BaseAdapter getAdapter() {
		return adapter;
	}

	public void setItemClickListener(TagItemClickListener itemClickListener) {
		this.itemClickListener = itemClickListener;
	}

	private void drawLayout() {
		removeAllViews();
		if (adapter == null) {
			return;
		}
		for (int i = 0; i < adapter.getCount(); i++) {
			final int position = i;
			// A null convert view means the adapter creates a fresh view for every item on each
			// rebuild.
			View view = adapter.getView(i, null, this);
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (itemClickListener != null) {
						itemClickListener.itemClick(position);
					}
				}
			});
			addView(view);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Row width available to children, inside the padding.
		int maxWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
		if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
			// With no width limit, all children fit on one row.
			maxWidth = Integer.MAX_VALUE;
		}
		int x = 0, y = 0, lineHeight = 0, usedWidth = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			measureChild(child, widthMeasureSpec, heightMeasureSpec);
			int w = child.getMeasuredWidth(), h = child.getMeasuredHeight();
			// A row wraps only when it already holds a child, so a child wider than maxWidth sits
			// alone on its own row. Example: maxWidth 100 and widths 60, 50, 30: 60 fits, 60+50
			// exceeds 100 and wraps, 50+30 fits, giving two rows.
			if (x > 0 && x + w > maxWidth) {
				x = 0;
				y += lineHeight;
				lineHeight = 0;
			}
			x += w;
			usedWidth = Math.max(usedWidth, x);
			lineHeight = Math.max(lineHeight, h);
		}
		// An EXACTLY spec keeps the given width; otherwise the width is the widest row plus
		// padding.
		int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY ? MeasureSpec.getSize(widthMeasureSpec)
				: usedWidth + getPaddingLeft() + getPaddingRight();
		// Height is the last row's top plus its height plus padding, limited by the height spec
		// through resolveSize.
		setMeasuredDimension(width, resolveSize(y + lineHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// l and r are parent coordinates, so r-l is this view's width; children start at the left
		// padding.
		int maxWidth = r - l - getPaddingRight();
		int x = getPaddingLeft(), y = getPaddingTop(), lineHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int w = child.getMeasuredWidth(), h = child.getMeasuredHeight();
			// The same wrapping rule as onMeasure shifted by the padding, so the rows match the
			// measured size.
			if (x > getPaddingLeft() && x + w > maxWidth) {
				x = getPaddingLeft();
				y += lineHeight;
				lineHeight = 0;
			}
			child.layout(x, y, x + w, y + h);
			x += w;
			lineHeight = Math.max(lineHeight, h);
		}
	}
}
