/*
 * Holds one integer service category id, cid, with a getter and setter.
 */
package com.privovel.app.model.product;

/**
 * 服务分类
 */
public class ProductServerCategory {
	private int cid;

	public int getCid() {
		return cid;
	}

	public void setCid(int cid) {
		this.cid = cid;
	}
}
