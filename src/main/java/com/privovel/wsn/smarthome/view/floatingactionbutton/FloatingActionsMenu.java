/*
 * A vertical LinearLayout that holds the action views from the layout plus a main button added in
 * code after inflation. The main button flips the expanded flag, which shows or hides every other
 * child, and reports the new state to the listener. The menu starts collapsed.
 */
package com.privovel.wsn.smarthome.view.floatingactionbutton;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * 悬浮按钮菜单：底部的主按钮展开/收起布局中的其它按钮
 */
public class FloatingActionsMenu extends LinearLayout {

	public interface OnFloatingActionsMenuUpdateListener {
		void onMenuExpanded();

		void onMenuCollapsed();
	}

	private boolean expanded = false;
	private FloatingActionButton addButton;
	private OnFloatingActionsMenuUpdateListener listener;

	public FloatingActionsMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		addButton = new FloatingActionButton(getContext());
		addButton.setImageResource(android.R.drawable.ic_input_add);
		addButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				toggle();
			}
		});
		// Added last, so the main button sits below the inflated actions.
		addView(addButton);
		// Applies the collapsed starting state to the inflated children.
		showActions();
	}

	public void toggle() {
		expanded = !expanded;
		showActions();
		if (listener != null) {
			if (expanded) {
				listener.onMenuExpanded();
			} else {
				listener.onMenuCollapsed();
			}
		}
	}

	private void showActions() {
		// Children added after inflation are only covered on the next toggle.
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child != addButton) {
				child.setVisibility(expanded ? VISIBLE : GONE);
			}
		}
	}

	public void setOnFloatingActionsMenuUpdateListener(OnFloatingActionsMenuUpdateListener listener) {
		this.listener = listener;
	}
}
