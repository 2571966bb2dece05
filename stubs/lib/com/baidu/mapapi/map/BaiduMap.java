package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.List;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.view.MotionEvent;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

/**
 * Stand-in for the Baidu map SDK (a renderer): keeps the map status, overlays, the user's position, the info
 * window and the listeners, and tells the listeners of changes; draws nothing.
 */
public class BaiduMap {

	public static final int MAP_TYPE_NORMAL = 1;
	public static final int MAP_TYPE_SATELLITE = 2;

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnMapTouchListener {
		void onTouch(MotionEvent event);
	}

	public interface OnMapStatusChangeListener {
		void onMapStatusChangeStart(MapStatus status);

		void onMapStatusChange(MapStatus status);

		void onMapStatusChangeFinish(MapStatus status);
	}

	public interface SnapshotReadyCallback {
		void onSnapshotReady(Bitmap snapshot);
	}

	private final MapView mapView;
	private LatLng target = new LatLng(39.915, 116.404);
	private float zoom = 12;
	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private int mapType = MAP_TYPE_NORMAL;
	private boolean trafficEnabled;
	private boolean myLocationEnabled;
	private MyLocationData myLocationData;
	private MyLocationConfiguration myLocationConfiguration;
	private InfoWindow infoWindow;
	private OnMarkerClickListener markerClickListener;
	private OnMapTouchListener mapTouchListener;
	private OnMapStatusChangeListener statusChangeListener;

	BaiduMap(MapView mapView) {
		this.mapView = mapView;
	}

	public MapStatus getMapStatus() {
		return new MapStatus(target, zoom, new Point(mapView.getWidth() / 2, mapView.getHeight() / 2));
	}

	public Projection getProjection() {
		return new Projection(getMapStatus());
	}

	public void setMapStatus(MapStatusUpdate update) {
		if (statusChangeListener != null) {
			statusChangeListener.onMapStatusChangeStart(getMapStatus());
		}
		if (update.bounds != null) {
			fit(update.bounds);
		}
		if (update.target != null) {
			target = update.target;
		}
		if (update.zoom != null) {
			zoom = Math.max(3, Math.min(19, update.zoom));
		}
		mapView.requestLayout();
		if (statusChangeListener != null) {
			statusChangeListener.onMapStatusChange(getMapStatus());
			statusChangeListener.onMapStatusChangeFinish(getMapStatus());
		}
	}

	/** There is no animation: the new status is set at once. */
	public void animateMapStatus(MapStatusUpdate update) {
		setMapStatus(update);
	}

	/** Centres the box and takes the largest zoom that shows it whole in the view. */
	private void fit(LatLngBounds bounds) {
		target = bounds.getCenter();
		double w = Projection.mercatorX(bounds.northeast) - Projection.mercatorX(bounds.southwest);
		double h = Projection.mercatorY(bounds.southwest) - Projection.mercatorY(bounds.northeast);
		if (mapView.getWidth() > 0 && mapView.getHeight() > 0 && (w > 0 || h > 0)) {
			double zx = w > 0 ? log2(mapView.getWidth() / (256 * w)) : 19;
			double zy = h > 0 ? log2(mapView.getHeight() / (256 * h)) : 19;
			zoom = (float) Math.max(3, Math.min(19, Math.min(zx, zy)));
		}
	}

	private static double log2(double v) {
		return Math.log(v) / Math.log(2);
	}

	public Overlay addOverlay(OverlayOptions options) {
		Overlay overlay = options.newOverlay();
		overlays.add(overlay);
		return overlay;
	}

	public List<Overlay> addOverlays(List<OverlayOptions> options) {
		List<Overlay> added = new ArrayList<Overlay>();
		for (OverlayOptions o : options) {
			added.add(addOverlay(o));
		}
		return added;
	}

	/** Removes every overlay and the info window. */
	public void clear() {
		overlays.clear();
		hideInfoWindow();
	}

	public void setMapType(int mapType) {
		this.mapType = mapType;
	}


	public void setTrafficEnabled(boolean enabled) {
		this.trafficEnabled = enabled;
	}


	public void setMyLocationEnabled(boolean enabled) {
		this.myLocationEnabled = enabled;
	}


	public void setMyLocationConfigeration(MyLocationConfiguration configuration) {
		this.myLocationConfiguration = configuration;
	}

	/** In FOLLOWING mode the map centres on the position given. */
	public void setMyLocationData(MyLocationData data) {
		this.myLocationData = data;
		if (myLocationEnabled && myLocationConfiguration != null
				&& myLocationConfiguration.locationMode == MyLocationConfiguration.LocationMode.FOLLOWING) {
			setMapStatus(MapStatusUpdateFactory.newLatLng(new LatLng(data.latitude, data.longitude)));
		}
	}


	/** The window's view becomes a child of the map view, placed above its point. */
	public void showInfoWindow(InfoWindow window) {
		hideInfoWindow();
		infoWindow = window;
		mapView.addView(window.view, new MapViewLayoutParams.Builder()
				.layoutMode(MapViewLayoutParams.ELayoutMode.mapMode).position(window.position).build());
	}

	public void hideInfoWindow() {
		if (infoWindow != null) {
			mapView.removeView(infoWindow.view);
			infoWindow = null;
		}
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		this.markerClickListener = listener;
	}

	public void setOnMapTouchListener(OnMapTouchListener listener) {
		this.mapTouchListener = listener;
	}

	public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
		this.statusChangeListener = listener;
	}

	/** The map draws nothing, so the snapshot is a blank image of the view's size. */
	public void snapshot(SnapshotReadyCallback callback) {
		callback.onSnapshotReady(Bitmap.createBitmap(Math.max(1, mapView.getWidth()),
				Math.max(1, mapView.getHeight()), Bitmap.Config.ARGB_8888));
	}


	/** A touch goes to the touch listener; a tap within 24 px of a marker clicks the topmost such marker. */
	boolean onTouch(MotionEvent event) {
		if (mapTouchListener != null) {
			mapTouchListener.onTouch(event);
		}
		if (event.getAction() == MotionEvent.ACTION_UP && markerClickListener != null) {
			Projection projection = getProjection();
			float slop = 24 * mapView.getResources().getDisplayMetrics().density;
			Marker hit = null;
			for (Overlay o : overlays) {
				if (o instanceof Marker && ((Marker) o).position != null) {
					Point p = projection.toScreenLocation(((Marker) o).position);
					if (Math.abs(p.x - event.getX()) <= slop && Math.abs(p.y - event.getY()) <= slop
							&& (hit == null || o.zIndex >= hit.zIndex)) {
						hit = (Marker) o;
					}
				}
			}
			if (hit != null) {
				markerClickListener.onMarkerClick(hit);
			}
		}
		return true;
	}
}
