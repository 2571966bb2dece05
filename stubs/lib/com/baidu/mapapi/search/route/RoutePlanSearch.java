package com.baidu.mapapi.search.route;

/**
 * Stand-in for the Baidu route planning service: keeps its listener; the code starts no route search.
 */
public class RoutePlanSearch {

	private OnGetRoutePlanResultListener listener;

	public static RoutePlanSearch newInstance() {
		return new RoutePlanSearch();
	}

	public void setOnGetRoutePlanResultListener(OnGetRoutePlanResultListener listener) {
		this.listener = listener;
	}

	public void destroy() {
		listener = null;
	}
}
