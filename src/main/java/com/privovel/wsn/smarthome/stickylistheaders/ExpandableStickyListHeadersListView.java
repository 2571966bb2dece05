/*
 * Adds per-group collapsing on top of StickyListHeadersListView. The ids of collapsed groups are
 * kept in a set, and isItemShown reads that set whenever the wrapper adapter binds a row. expand
 * and collapse first change the set and then update the rows already on screen, through the
 * animation executor when one is set or by toggling visibility otherwise.
 */
package com.privovel.wsn.smarthome.stickylistheaders;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashSet;
import java.util.Set;

/**
 * 可按组收起/展开的分组列表
 */
public class ExpandableStickyListHeadersListView extends StickyListHeadersListView {

	public interface IAnimationExecutor {
		/**
		 * @param animType 0: 展开, 1: 收起
		 */
		void executeAnim(View target, int animType);
	}

	/**
	 * Membership means collapsed; the set starts empty, so every group starts expanded.
	 */
	private final Set<Long> collapsedHeaderIds = new HashSet<Long>();
	private IAnimationExecutor animExecutor;

	public ExpandableStickyListHeadersListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAnimExecutor(IAnimationExecutor animExecutor) {
		this.animExecutor = animExecutor;
	}

	public boolean isHeaderCollapsed(long headerId) {
		return collapsedHeaderIds.contains(headerId);
	}

	public void expand(long headerId) {
		// remove returns false when the group was not collapsed, so a repeated expand call does
		// nothing.
		if (collapsedHeaderIds.remove(headerId)) {
			animateItems(headerId, 0);
		}
	}

	public void collapse(long headerId) {
		// add returns false for a group that is already collapsed, so a repeated collapse call
		// plays no animation.
		if (collapsedHeaderIds.add(headerId)) {
			animateItems(headerId, 1);
		}
	}

	@Override
	protected boolean isItemShown(long headerId) {
		return !collapsedHeaderIds.contains(headerId);
	}

	private void animateItems(long headerId, int animType) {
		for (int i = 0; i < getChildCount(); i++) {
			// Child i on screen shows adapter position first-visible plus i; the count check skips
			// positions past the adapter's end.
			int position = getFirstVisiblePosition() + i;
			if (position < headersAdapter.getCount() && headersAdapter.getHeaderId(position) == headerId) {
				// Index 1 is the item view inside the wrapper built by WrapperAdapter.getView,
				// where index 0 is the header. Only the item part is hidden, so a group's first
				// header stays visible and clickable.
				View item = ((ViewGroup) getChildAt(i)).getChildAt(1);
				if (animExecutor != null) {
					animExecutor.executeAnim(item, animType);
				} else {
					item.setVisibility(animType == 0 ? VISIBLE : GONE);
				}
			}
		}
	}
}
