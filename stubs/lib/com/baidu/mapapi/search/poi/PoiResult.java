package com.baidu.mapapi.search.poi;

import java.util.List;

import com.baidu.mapapi.search.core.CityInfo;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

/**
 * Stand-in for the Baidu search SDK: one page of places found, or the cities that have matches when the
 * city asked has none (AMBIGUOUS_KEYWORD).
 */
public class PoiResult extends SearchResult {

	List<PoiInfo> allPoi;
	List<CityInfo> suggestCityList;

	public List<PoiInfo> getAllPoi() {
		return allPoi;
	}

	public List<CityInfo> getSuggestCityList() {
		return suggestCityList;
	}
}
