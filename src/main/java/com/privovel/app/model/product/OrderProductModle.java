/*
 * A cart item row in the order_product table. Its SKU list is held as JSON text in skuJson. getSku
 * parses that text on each call and setSku replaces it. getSkuChooseItem finds the SKU whose id
 * equals skuChooseID. The serialize=false getters leave skuJson, sku and skuChooseItem out of
 * fastjson output.
 */
package com.privovel.app.model.product;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.annotation.JSONField;
import java.util.List;
import net.tsz.afinal.annotation.sqlite.Table;

/**
 * 购物车中的商品；规格列表存为 JSON 文本 skuJson
 */
@Table(name = "order_product")
public class OrderProductModle {
	private int id;
	private String userID;
	private String shopID;
	private String pid;
	private String url;
	private String title;
	private String des;
	private String img;
	/**
	 * Holds the id of one entry in the SKU list, matched against ProductSKUModle.getId.
	 */
	private String skuChooseID;
	/**
	 * Quantity; this class sets no range on it.
	 */
	private int count;
	private String skuJson;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getUserID() {
		return userID;
	}

	public void setUserID(String userID) {
		this.userID = userID;
	}

	public String getShopID() {
		return shopID;
	}

	public void setShopID(String shopID) {
		this.shopID = shopID;
	}

	public String getPid() {
		return pid;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDes() {
		return des;
	}

	public void setDes(String des) {
		this.des = des;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getSkuChooseID() {
		return skuChooseID;
	}

	public void setSkuChooseID(String skuChooseID) {
		this.skuChooseID = skuChooseID;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	@JSONField(serialize = false)
	public String getSkuJson() {
		return skuJson;
	}

	public void setSkuJson(String skuJson) {
		this.skuJson = skuJson;
	}

	@JSONField(serialize = false)
	public List<ProductSKUModle> getSku() {
		// Each call parses a new list, so edits to the returned list are lost unless passed back
		// through setSku.
		return skuJson == null ? null : JSON.parseArray(skuJson, ProductSKUModle.class);
	}

	public void setSku(List<ProductSKUModle> sku) {
		// Passing null clears skuJson, after which getSku and getSkuChooseItem return null.
		skuJson = sku == null ? null : JSON.toJSONString(sku);
	}

	/** 选中的规格 */
	@JSONField(serialize = false)
	public ProductSKUModle getSkuChooseItem() {
		List<ProductSKUModle> sku = getSku();
		if (sku != null) {
			for (ProductSKUModle s : sku) {
				// Calling equals on the SKU id means a null skuChooseID matches nothing; for
				// example, a chosen id of "s2" over SKUs "s1" and "s2" returns the second one.
				if (s.getId() != null && s.getId().equals(skuChooseID)) {
					return s;
				}
			}
		}
		return null;
	}
}
