package com.baidu.mapapi.search.core;

/**
 * Stand-in for the Baidu search SDK: a city where a keyword has matches, with their number.
 */
public class CityInfo {

	public String city;
	public int num;
}
