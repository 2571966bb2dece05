package com.baidu.mapapi.search.core;

/**
 * Stand-in for the Baidu search SDK: the base of every search answer, with its error code.
 */
public class SearchResult {

	public enum ERRORNO {
		NO_ERROR, RESULT_NOT_FOUND, AMBIGUOUS_KEYWORD, AMBIGUOUS_ROURE_ADDR, NOT_SUPPORT_BUS, NETWORK_ERROR
	}

	public ERRORNO error = ERRORNO.RESULT_NOT_FOUND;
}
