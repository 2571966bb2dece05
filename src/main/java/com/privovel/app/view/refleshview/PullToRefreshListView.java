/*
 * Supplies a ListView and a chat-style header to PullToRefreshBase, and decides when a downward
 * pull may start: only while the list is empty or scrolled fully to its top.
 */
package com.privovel.app.view.refleshview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/**
 * 聊天记录列表：下拉载入更早的消息
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

	public PullToRefreshListView(Context context) {
		super(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		ListView listView = new ListView(context);
		// A cache color hint of 0 is transparent, so the list does not use a solid color while
		// scrolling and its background stays visible.
		listView.setCacheColorHint(0);
		return listView;
	}

	@Override
	protected LoadingLayout createHeaderLoadingLayout(Context context, AttributeSet attrs) {
		return new HeaderLoadingLayoutForChat(context);
	}

	@Override
	protected boolean isReadyForPullDown() {
		ListView lv = getRefreshableView();
		if (lv.getAdapter() == null || lv.getAdapter().isEmpty()) {
			return true;
		}
		if (lv.getFirstVisiblePosition() > 0) {
			return false;
		}
		// Position 0 is visible here. The pull is allowed only once that row's top edge reaches
		// the top padding, so a partly scrolled first row still blocks it.
		View first = lv.getChildAt(0);
		return first == null || first.getTop() >= lv.getPaddingTop();
	}
}
