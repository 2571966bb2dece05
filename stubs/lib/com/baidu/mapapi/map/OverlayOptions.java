package com.baidu.mapapi.map;

/**
 * Stand-in for the Baidu map SDK (a renderer): the description of an overlay, made into one by BaiduMap.addOverlay.
 */
public abstract class OverlayOptions {

	abstract Overlay newOverlay();
}
