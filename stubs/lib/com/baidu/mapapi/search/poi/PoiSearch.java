package com.baidu.mapapi.search.poi;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.CityInfo;
import com.baidu.mapapi.search.core.KnownPlaces;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

/**
 * Stand-in for the Baidu place search: answers on the main thread, through the listener set, with the known
 * places (KnownPlaces) whose name or address holds the keyword, 10 a page; RESULT_NOT_FOUND when none.
 */
public class PoiSearch {

	private static final int PAGE_SIZE = 10;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private OnGetPoiSearchResultListener listener;
	private boolean destroyed;

	public static PoiSearch newInstance() {
		return new PoiSearch();
	}

	public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
		this.listener = listener;
	}

	/**
	 * Matches are plain substring tests on the local place list rather than a network query, so
	 * this answer never carries NETWORK_ERROR as the SDK's can.
	 */
	public boolean searchInCity(PoiCitySearchOption option) {
		final PoiResult result = new PoiResult();
		List<PoiInfo> inCity = new ArrayList<PoiInfo>();
		Map<String, Integer> otherCities = new LinkedHashMap<String, Integer>();
		if (option.keyword != null && option.keyword.length() > 0) {
			for (KnownPlaces.Place place : KnownPlaces.all()) {
				boolean named = (place.name != null && place.name.contains(option.keyword))
						|| (place.address != null && place.address.contains(option.keyword));
				if (!named) {
					continue;
				}
				if (option.city == null || option.city.length() == 0
						|| (place.city != null && place.city.contains(option.city))) {
					inCity.add(place.toPoiInfo());
				} else if (place.city != null) {
					Integer n = otherCities.get(place.city);
					otherCities.put(place.city, n == null ? 1 : n + 1);
				}
			}
		}
		int from = option.pageNum * PAGE_SIZE;
		if (from < inCity.size()) {
			result.error = SearchResult.ERRORNO.NO_ERROR;
			result.allPoi = new ArrayList<PoiInfo>(inCity.subList(from, Math.min(inCity.size(), from + PAGE_SIZE)));
		} else if (inCity.isEmpty() && !otherCities.isEmpty()) {
			result.error = SearchResult.ERRORNO.AMBIGUOUS_KEYWORD;
			result.suggestCityList = new ArrayList<CityInfo>();
			for (Map.Entry<String, Integer> e : otherCities.entrySet()) {
				CityInfo city = new CityInfo();
				city.city = e.getKey();
				city.num = e.getValue();
				result.suggestCityList.add(city);
			}
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (!destroyed && listener != null) {
					listener.onGetPoiResult(result);
				}
			}
		});
		// The SDK's return value reports whether the request was sent; here it is always true,
		// even for an empty keyword.
		return true;
	}

	public void destroy() {
		destroyed = true;
		handler.removeCallbacksAndMessages(null);
	}
}
