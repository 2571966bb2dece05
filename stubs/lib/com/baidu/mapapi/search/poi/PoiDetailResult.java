package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.SearchResult;

/**
 * Stand-in for the Baidu search SDK: the details of one place (never asked for here).
 */
public class PoiDetailResult extends SearchResult {
}
