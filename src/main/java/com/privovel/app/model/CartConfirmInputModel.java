/*
 * Result holder for a cart confirmation: the ordered items (attrs), available coupons, promotions
 * of the same CouponModel type, and a success flag.
 */
package com.privovel.app.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.privovel.app.model.shop.OrderModle;

import java.io.Serializable;
import java.util.List;

public class CartConfirmInputModel implements Serializable {
	/**
	 * Fixes the Java serialization version, and changing it stops earlier serialized instances
	 * from deserializing. The annotation keeps fastjson from writing the field.
	 */
	@JSONField(serialize = false)
	private static final long serialVersionUID = 3103172001059406483L;

	/**
	 * attrs and promotions are package-private, so same-package code can read them without the
	 * getters.
	 */
	List<OrderModle> attrs;
	private List<CouponModel> coupons;
	List<CouponModel> promotions;
	private boolean success;

	public List<OrderModle> getAttrs() {
		return attrs;
	}

	public void setAttrs(List<OrderModle> attrs) {
		this.attrs = attrs;
	}

	public List<CouponModel> getCoupons() {
		return coupons;
	}

	public void setCoupons(List<CouponModel> coupons) {
		this.coupons = coupons;
	}

	public List<CouponModel> getPromotions() {
		return promotions;
	}

	public void setPromotions(List<CouponModel> promotions) {
		this.promotions = promotions;
	}

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

}
