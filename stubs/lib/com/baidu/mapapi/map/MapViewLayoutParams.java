package com.baidu.mapapi.map;

import android.widget.FrameLayout;

import com.baidu.mapapi.model.LatLng;

/**
 * Stand-in for the Baidu map SDK (a renderer): places a child of MapView with its bottom centre on a point of the map.
 */
public final class MapViewLayoutParams extends FrameLayout.LayoutParams {

	public enum ELayoutMode {
		mapMode, absoluteMode
	}

	final ELayoutMode layoutMode;
	final LatLng position;

	MapViewLayoutParams(ELayoutMode layoutMode, LatLng position) {
		super(WRAP_CONTENT, WRAP_CONTENT);
		this.layoutMode = layoutMode;
		this.position = position;
	}

	public static final class Builder {
		private ELayoutMode layoutMode = ELayoutMode.absoluteMode;
		private LatLng position;

		public Builder layoutMode(ELayoutMode layoutMode) {
			this.layoutMode = layoutMode;
			return this;
		}

		public Builder position(LatLng position) {
			this.position = position;
			return this;
		}

		public MapViewLayoutParams build() {
			return new MapViewLayoutParams(layoutMode, position);
		}
	}
}
