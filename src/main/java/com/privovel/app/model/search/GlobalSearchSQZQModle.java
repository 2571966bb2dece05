package com.privovel.app.model.search;

/**
 * 搜索到的商圈
 */
public class GlobalSearchSQZQModle {
}
