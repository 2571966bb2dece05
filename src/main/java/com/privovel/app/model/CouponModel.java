/*
 * Holds one shop discount as a plain bean: a name, an int type, a disable flag and two lists of
 * promotion models, with no logic beyond getters and setters.
 */
package com.privovel.app.model;

import com.privovel.app.model.api.PromotionlistModel;
import com.privovel.app.model.api.PromotionprolistModel;
import java.util.List;

/**
 * 店铺优惠
 */
public class CouponModel {
	private String name;
	private int type;
	/**
	 * Primitive, so it reads false until setDisable is called; the accessor is isDisable, not
	 * getDisable.
	 */
	private boolean disable;
	/**
	 * No default list, so both this and promotionprolist stay null until set.
	 */
	private List<PromotionlistModel> promotionlist;
	private List<PromotionprolistModel> promotionprolist;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public boolean isDisable() {
		return disable;
	}

	public void setDisable(boolean disable) {
		this.disable = disable;
	}

	public List<PromotionlistModel> getPromotionlist() {
		return promotionlist;
	}

	public void setPromotionlist(List<PromotionlistModel> promotionlist) {
		this.promotionlist = promotionlist;
	}

	public List<PromotionprolistModel> getPromotionprolist() {
		return promotionprolist;
	}

	public void setPromotionprolist(List<PromotionprolistModel> promotionprolist) {
		this.promotionprolist = promotionprolist;
	}
}
