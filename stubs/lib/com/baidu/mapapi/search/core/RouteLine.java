package com.baidu.mapapi.search.core;

/**
 * Stand-in for the Baidu search SDK: one route of a route-planning answer.
 */
public class RouteLine {
}
