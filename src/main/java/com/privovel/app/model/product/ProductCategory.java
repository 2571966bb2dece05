/*
 * Holds one integer category id, cid, with a getter and setter.
 */
package com.privovel.app.model.product;

/**
 * 商品分类
 */
public class ProductCategory {
	private int cid;

	public int getCid() {
		return cid;
	}

	public void setCid(int cid) {
		this.cid = cid;
	}
}
