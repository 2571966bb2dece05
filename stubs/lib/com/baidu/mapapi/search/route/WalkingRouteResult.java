package com.baidu.mapapi.search.route;

import java.util.ArrayList;
import java.util.List;

import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.SearchResult;

/**
 * Stand-in for the Baidu search SDK: the routes found for a walking route request.
 */
public class WalkingRouteResult extends SearchResult {

	final List<RouteLine> routeLines = new ArrayList<RouteLine>();

	public List<RouteLine> getRouteLines() {
		return routeLines;
	}
}
