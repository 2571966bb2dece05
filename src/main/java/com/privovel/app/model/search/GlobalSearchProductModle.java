package com.privovel.app.model.search;

/**
 * 搜索到的商品
 */
public class GlobalSearchProductModle {
}
