package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Replacement for the sliding menu widget: attached to an activity, it takes the window's content and lays a menu
 * behind it, on the left (LEFT) or right (RIGHT), as wide as the screen less the behind offset. Opening slides
 * the content aside by that width (at once, without animation) and tells the open listener; closing puts it
 * back and tells the close listener. A drag that starts on the content's menu-side edge (within the margin
 * threshold, TOUCHMODE_MARGIN) or anywhere (TOUCHMODE_FULLSCREEN) and moves towards the open side opens the
 * menu; when open, a drag back or a tap on the content closes it. TOUCHMODE_NONE turns drags off. The secondary
 * menu is laid in the same place over the menu. Shadow and fade are kept but not drawn.
 */
public class SlidingMenu extends FrameLayout {

	public static final int LEFT = 0;
	public static final int RIGHT = 1;

	public static final int TOUCHMODE_MARGIN = 0;
	public static final int TOUCHMODE_FULLSCREEN = 1;
	public static final int TOUCHMODE_NONE = 2;

	public interface OnOpenListener {
		void onOpen();
	}

	public interface OnCloseListener {
		void onClose();
	}

	private final FrameLayout behind;
	private final FrameLayout above;
	private final int touchSlop;
	private int mode = LEFT;
	private int touchModeAbove = TOUCHMODE_MARGIN;
	private int behindOffset;
	private int marginThreshold;
	private float fadeDegree;
	private int shadowWidth;
	private int shadowDrawable;
	private boolean menuShowing;
	private OnOpenListener openListener;
	private OnOpenListener secondaryOpenListener;
	private OnCloseListener closeListener;
	private float downX;
	private boolean tracking;

	public SlidingMenu(Context context) {
		super(context);
		behind = new FrameLayout(context);
		above = new FrameLayout(context);
		addView(behind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(above, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		marginThreshold = (int) (48 * context.getResources().getDisplayMetrics().density);
		behind.setVisibility(INVISIBLE);
	}

	/** Moves the window's content into this menu and puts the menu in its place. */
	public void attachToActivity(Activity activity, int slideStyle) {
		ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
		View content = decor.getChildAt(0);
		decor.removeView(content);
		above.addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		decor.addView(this, 0, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setMode(int mode) {
		this.mode = mode;
		requestLayout();
	}

	public void setTouchModeAbove(int touchMode) {
		this.touchModeAbove = touchMode;
	}

	public void setTouchmodeMarginThreshold(int threshold) {
		this.marginThreshold = threshold;
	}

	public void setBehindOffset(int offset) {
		this.behindOffset = offset;
		requestLayout();
	}

	public void setBehindOffsetRes(int resId) {
		setBehindOffset(getResources().getDimensionPixelSize(resId));
	}

	public void setFadeDegree(float degree) {
		this.fadeDegree = degree;
	}

	public void setShadowDrawable(int resId) {
		this.shadowDrawable = resId;
	}

	public void setShadowWidthRes(int resId) {
		this.shadowWidth = getResources().getDimensionPixelSize(resId);
	}

	public void setMenu(int layoutId) {
		View menu = LayoutInflater.from(getContext()).inflate(layoutId, behind, false);
		behind.addView(menu, 0);
	}

	public void setSecondaryMenu(int layoutId) {
		View menu = LayoutInflater.from(getContext()).inflate(layoutId, behind, false);
		behind.addView(menu);
	}

	public void setOnOpenListener(OnOpenListener listener) {
		this.openListener = listener;
	}

	public void setSecondaryOnOpenListner(OnOpenListener listener) {
		this.secondaryOpenListener = listener;
	}

	public void setOnCloseListener(OnCloseListener listener) {
		this.closeListener = listener;
	}

	public boolean isMenuShowing() {
		return menuShowing;
	}

	public void toggle() {
		toggle(true);
	}

	/** There is no animation: the menu opens or closes at once. */
	public void toggle(boolean animate) {
		if (menuShowing) {
			showContent();
		} else {
			showMenu();
		}
	}

	private int menuWidth() {
		return Math.max(0, getWidth() - behindOffset);
	}

	private void showMenu() {
		menuShowing = true;
		behind.setVisibility(VISIBLE);
		requestLayout();
		if (openListener != null) {
			openListener.onOpen();
		}
	}

	private void showContent() {
		menuShowing = false;
		behind.setVisibility(INVISIBLE);
		requestLayout();
		if (closeListener != null) {
			closeListener.onClose();
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		int width = right - left, height = bottom - top, menuWidth = Math.max(0, width - behindOffset);
		int behindLeft = mode == LEFT ? 0 : width - menuWidth;
		behind.measure(MeasureSpec.makeMeasureSpec(menuWidth, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		behind.layout(behindLeft, 0, behindLeft + menuWidth, height);
		int shift = menuShowing ? (mode == LEFT ? menuWidth : -menuWidth) : 0;
		above.layout(shift, 0, shift + width, height);
	}

	/** True when a drag starting at x may move the menu. */
	private boolean canStartAt(float x) {
		if (menuShowing) {
			return mode == LEFT ? x >= menuWidth() : x <= getWidth() - menuWidth();
		}
		switch (touchModeAbove) {
		case TOUCHMODE_FULLSCREEN:
			return true;
		case TOUCHMODE_MARGIN:
			return mode == LEFT ? x <= marginThreshold : x >= getWidth() - marginThreshold;
		default:
			return false;
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			tracking = canStartAt(downX);
			return menuShowing && tracking;
		case MotionEvent.ACTION_MOVE:
			return tracking && Math.abs(ev.getX() - downX) > touchSlop;
		default:
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			tracking = canStartAt(downX);
			return tracking;
		case MotionEvent.ACTION_UP:
			if (tracking) {
				tracking = false;
				float dx = ev.getX() - downX;
				float towardsOpen = mode == LEFT ? dx : -dx;
				if (!menuShowing && towardsOpen > touchSlop) {
					showMenu();
				} else if (menuShowing && (towardsOpen < -touchSlop || Math.abs(dx) <= touchSlop)) {
					showContent();
				}
			}
			return true;
		default:
			return tracking;
		}
	}
}
