package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ZoomControls;

/**
 * Stand-in for the Baidu map SDK (a renderer): a plain view group that keeps its BaiduMap, holds the zoom
 * buttons and the views placed on the map, and hands touches to the map; it draws no map.
 */
public class MapView extends FrameLayout {

	private final BaiduMap map;
	private final ZoomControls zoomControls;

	public MapView(Context context) {
		this(context, null);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		map = new BaiduMap(this);
		zoomControls = new ZoomControls(context);
		zoomControls.setOnZoomInClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				map.setMapStatus(MapStatusUpdateFactory.zoomTo(map.getMapStatus().zoom + 1));
			}
		});
		zoomControls.setOnZoomOutClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				map.setMapStatus(MapStatusUpdateFactory.zoomTo(map.getMapStatus().zoom - 1));
			}
		});
		addView(zoomControls, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				Gravity.BOTTOM | Gravity.RIGHT));
	}

	public BaiduMap getMap() {
		return map;
	}

	public void showZoomControls(boolean show) {
		zoomControls.setVisibility(show ? VISIBLE : GONE);
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
		map.clear();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return map.onTouch(event);
	}

	/** Children placed on the map stand with their bottom centre on their point. */
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		Projection projection = map.getProjection();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getLayoutParams() instanceof MapViewLayoutParams) {
				MapViewLayoutParams lp = (MapViewLayoutParams) child.getLayoutParams();
				if (lp.layoutMode == MapViewLayoutParams.ELayoutMode.mapMode && lp.position != null) {
					Point p = projection.toScreenLocation(lp.position);
					int w = child.getMeasuredWidth(), h = child.getMeasuredHeight();
					child.layout(p.x - w / 2, p.y - h, p.x - w / 2 + w, p.y);
				}
			}
		}
	}
}
