package com.privovel.app.model.api;

/**
 * 订单中的商品
 */
public class MyOrderListItemInnerItemsModel {
}
