package com.slidinguppanel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * Replacement for the sliding-up panel widget: a layout of two children, the main content and a panel whose
 * top strip (68dp) shows at the bottom while collapsed. Dragging the panel up or down moves it (when sliding is
 * enabled); on release it settles, without animation, at the nearest of collapsed, the anchor point and
 * expanded, and the listener is told of each move and of the state reached. Overlayed: the content keeps the
 * full height under the panel; otherwise it stops above the collapsed strip.
 */
public class SlidingUpPanelLayout extends ViewGroup {

	public interface PanelSlideListener {
		void onPanelSlide(View panel, float slideOffset);

		void onPanelExpanded(View panel);

		void onPanelCollapsed(View panel);

		void onPanelAnchored(View panel);
	}

	private final int panelHeight;
	private final int touchSlop;
	/** 0 collapsed, 1 expanded. */
	private float slideOffset;
	private float anchorPoint = 1f;
	private boolean overlayed;
	private boolean slidingEnabled = true;
	private PanelSlideListener listener;
	private float downY;
	private float downOffset;
	private boolean dragging;

	public SlidingUpPanelLayout(Context context) {
		this(context, null);
	}

	public SlidingUpPanelLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SlidingUpPanelLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		panelHeight = (int) (68 * context.getResources().getDisplayMetrics().density + 0.5f);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setPanelSlideListener(PanelSlideListener listener) {
		this.listener = listener;
	}

	/** Where the panel stops between collapsed (0) and expanded (1). */
	public void setAnchorPoint(float anchorPoint) {
		if (anchorPoint > 0 && anchorPoint <= 1) {
			this.anchorPoint = anchorPoint;
		}
	}

	public void setOverlayed(boolean overlayed) {
		this.overlayed = overlayed;
		requestLayout();
	}

	public void setSlidingEnabled(boolean enabled) {
		this.slidingEnabled = enabled;
	}

	public boolean isExpanded() {
		return slideOffset == 1f;
	}

	public void collapsePane() {
		settle(0f);
	}

	/** No parallax distance is set on this layout, so the content never shifts with the panel. */
	public int getCurrentParalaxOffset() {
		return 0;
	}

	private View panel() {
		return getChildCount() > 1 ? getChildAt(1) : null;
	}

	private int range() {
		View panel = panel();
		return panel == null ? 0 : Math.max(0, panel.getMeasuredHeight() - panelHeight);
	}

	private void moveTo(float offset) {
		slideOffset = Math.max(0f, Math.min(1f, offset));
		requestLayout();
		if (listener != null && panel() != null) {
			listener.onPanelSlide(panel(), slideOffset);
		}
	}

	private void settle(float offset) {
		boolean changed = offset != slideOffset;
		moveTo(offset);
		if (changed && listener != null && panel() != null) {
			if (slideOffset == 0f) {
				listener.onPanelCollapsed(panel());
			} else if (slideOffset == 1f) {
				listener.onPanelExpanded(panel());
			} else {
				listener.onPanelAnchored(panel());
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(width, height);
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			LayoutParams lp = child.getLayoutParams();
			int h = i == 0 && !overlayed ? height - panelHeight : height;
			int hSpec = lp.height == LayoutParams.WRAP_CONTENT ? MeasureSpec.makeMeasureSpec(h, MeasureSpec.AT_MOST)
					: lp.height >= 0 ? MeasureSpec.makeMeasureSpec(Math.min(lp.height, h), MeasureSpec.EXACTLY)
							: MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY);
			child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), hSpec);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int height = b - t;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int top = i == 0 ? 0 : height - panelHeight - (int) (slideOffset * range());
			child.layout(0, top, child.getMeasuredWidth(), top + child.getMeasuredHeight());
		}
	}

	private boolean onPanel(float y) {
		View panel = panel();
		return panel != null && y >= panel.getTop();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (!slidingEnabled) {
			return false;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			dragging = false;
			downY = ev.getY();
			downOffset = slideOffset;
			return false;
		case MotionEvent.ACTION_MOVE:
			if (onPanel(downY) && Math.abs(ev.getY() - downY) > touchSlop) {
				dragging = true;
			}
			return dragging;
		default:
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!slidingEnabled) {
			return false;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			downOffset = slideOffset;
			dragging = false;
			return onPanel(downY);
		case MotionEvent.ACTION_MOVE:
			if (!dragging && Math.abs(ev.getY() - downY) > touchSlop) {
				dragging = true;
			}
			if (dragging && range() > 0) {
				moveTo(downOffset + (downY - ev.getY()) / range());
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (dragging) {
				dragging = false;
				float nearest = 0f;
				for (float stop : new float[] { anchorPoint, 1f }) {
					if (Math.abs(stop - slideOffset) < Math.abs(nearest - slideOffset)) {
						nearest = stop;
					}
				}
				float target = nearest;
				slideOffset = downOffset;
				settle(target);
			}
			return true;
		default:
			return false;
		}
	}
}
