package com.privovel.app.model.shop;

/**
 * 订单项
 */
public class ListItemModle {
}
