package com.privovel.app.model.product;

/**
 * 服务项目
 */
public class BusServerProModle {
}
