package com.baidu.mapapi.search.geocode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.KnownPlaces;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.utils.DistanceUtil;

/**
 * Stand-in for the Baidu geocoding service: answers on the main thread, through the listener set, from the
 * places in KnownPlaces; RESULT_NOT_FOUND when none fits.
 */
public class GeoCoder {

	/** A point's address is that of the nearest known place within this many metres. */
	private static final double ADDRESS_RANGE = 500;
	/** The places around a point are those within this many metres, nearest first. */
	private static final double POI_RANGE = 1000;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private OnGetGeoCoderResultListener listener;
	private boolean destroyed;

	public static GeoCoder newInstance() {
		return new GeoCoder();
	}

	public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
		this.listener = listener;
	}

	/** Finds the first known place whose address or name holds the address asked, in the city asked if any. */
	public boolean geocode(GeoCodeOption option) {
		final GeoCodeResult result = new GeoCodeResult();
		result.address = option.address;
		if (option.address != null && option.address.length() > 0) {
			for (KnownPlaces.Place place : KnownPlaces.all()) {
				boolean inCity = option.city == null || option.city.length() == 0
						|| (place.city != null && place.city.contains(option.city));
				boolean named = (place.address != null && place.address.contains(option.address))
						|| (place.name != null && place.name.contains(option.address));
				if (inCity && named) {
					result.location = place.location;
					result.error = SearchResult.ERRORNO.NO_ERROR;
					break;
				}
			}
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (!destroyed && listener != null) {
					listener.onGetGeoCodeResult(result);
				}
			}
		});
		return true;
	}

	public boolean reverseGeoCode(ReverseGeoCodeOption option) {
		final LatLng point = option.location;
		final ReverseGeoCodeResult result = new ReverseGeoCodeResult();
		result.location = point;
		if (point != null) {
			List<KnownPlaces.Place> near = new ArrayList<KnownPlaces.Place>();
			for (KnownPlaces.Place place : KnownPlaces.all()) {
				if (DistanceUtil.getDistance(point, place.location) <= POI_RANGE) {
					near.add(place);
				}
			}
			Collections.sort(near, new Comparator<KnownPlaces.Place>() {
				@Override
				public int compare(KnownPlaces.Place a, KnownPlaces.Place b) {
					return Double.compare(DistanceUtil.getDistance(point, a.location),
							DistanceUtil.getDistance(point, b.location));
				}
			});
			if (!near.isEmpty() && DistanceUtil.getDistance(point, near.get(0).location) <= ADDRESS_RANGE) {
				KnownPlaces.Place nearest = near.get(0);
				result.error = SearchResult.ERRORNO.NO_ERROR;
				result.address = nearest.address;
				result.addressDetail = new ReverseGeoCodeResult.AddressComponent();
				result.addressDetail.city = nearest.city;
				result.addressDetail.district = nearest.district;
				result.poiList = new ArrayList<PoiInfo>();
				for (KnownPlaces.Place place : near) {
					result.poiList.add(place.toPoiInfo());
				}
			}
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (!destroyed && listener != null) {
					listener.onGetReverseGeoCodeResult(result);
				}
			}
		});
		return true;
	}

	public void destroy() {
		destroyed = true;
		handler.removeCallbacksAndMessages(null);
	}
}
