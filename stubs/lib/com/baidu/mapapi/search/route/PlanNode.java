package com.baidu.mapapi.search.route;

/**
 * Stand-in for the Baidu search SDK: the start or end of a route (only held by the code, never made here).
 */
public class PlanNode {

	private PlanNode() {
	}
}
