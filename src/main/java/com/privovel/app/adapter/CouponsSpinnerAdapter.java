/*
 * Fills a spinner with CouponModel entries, greying out disabled ones and listing each coupon's
 * promotion tiers and promotion products under its name. When totalPrice has been set, the tier
 * that applies to that total is marked with a check and a highlight color. Type 2 coupons take the
 * smallest qualifying cut value below 10, and type 1 coupons take the largest above 0. Callers
 * must set totalPrice before rows are drawn for the mark to appear.
 */
package com.privovel.app.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privovel.app.R;
import com.privovel.app.model.CouponModel;
import com.privovel.app.model.api.PromotionlistModel;
import com.privovel.app.model.api.PromotionprolistModel;

import java.math.BigDecimal;
import java.util.List;

public class CouponsSpinnerAdapter extends BaseAdapter {
	List<CouponModel> coupons;
	Activity act;
	/**
	 * color is used for disabled titles, color2 for enabled titles and color3 for the chosen tier.
	 */
	int color;
	int color3;
	int color2;
	private BigDecimal totalPrice;

	public CouponsSpinnerAdapter(Activity act, List<CouponModel> coupons) {
		this.act = act;
		this.coupons = coupons;
		color = act.getResources().getColor(R.color.gray_888);
		color3 = act.getResources().getColor(R.color.red_new);
		color2 = act.getResources().getColor(R.color.btns_green_box_r3);
	}

	@Override
	public int getCount() {
		return coupons.size();
	}

	@Override
	public Object getItem(int position) {
		return coupons.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	class Holder {
		TextView title;
		LinearLayout introLL;
	}

	public BigDecimal getTotalPrice() {
		return totalPrice;
	}

	public void setTotalPrice(BigDecimal totalPrice) {
		this.totalPrice = totalPrice;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			holder = new Holder();
			convertView = act.getLayoutInflater().inflate(
					R.layout.coupons_spinner_adapter, null);
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.introLL = (LinearLayout) convertView
					.findViewById(R.id.introLL);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		CouponModel item = coupons.get(position);

		String name = item.getName();
		if (item.isDisable()) {
			name += "\n未满足使用条件";
			holder.title.setTextColor(color);
		} else
			holder.title.setTextColor(color2);
		holder.title.setText(name);
		List<PromotionlistModel> promotionlist = item.getPromotionlist();
		List<PromotionprolistModel> promotionprolist = item
				.getPromotionprolist();
		// The intro container is cleared and hidden on every bind because a recycled row still
		// holds the previous coupon's tier views.
		holder.introLL.setVisibility(View.GONE);
		holder.introLL.removeAllViews();
		if (promotionlist != null && promotionlist.size() > 0) {
			// index stays -1 when no total is set or no tier qualifies, so in that case no tier
			// gets the check mark.
			int index = -1;
			if (totalPrice != null) {
				int shopCouponUsedType = item.getType();
				// A tier qualifies when the total is at least its limit_money (compareTo greater
				// than -1). Example: a total of 50 with qualifying tiers cutting 9.5 and 8.8
				// selects 8.8. A cut of 10 or more is never chosen, and among equal values the
				// first one wins.
				if (shopCouponUsedType == 2) {
					float tmpShopCouponUsedVal = 10f;
					for (int i = 0; i < promotionlist.size(); i++) {
						PromotionlistModel cmp = promotionlist.get(i);
						if (totalPrice.compareTo(new BigDecimal(cmp
								.getLimit_money())) > -1) {
							float tmp = (float) Math.min(tmpShopCouponUsedVal,
									cmp.getCut_money());
							if (tmp < tmpShopCouponUsedVal) {
								tmpShopCouponUsedVal = tmp;
								index = i;
							}
						}
					}

				} else if (shopCouponUsedType == 1) {
					// For type 1 the largest qualifying cut wins. Example: a total of 100 with
					// tiers (limit 50, cut 5), (80, 10) and (150, 20) skips the third and selects
					// index 1. Cuts of 0 or less are never chosen.
					float tmpShopCouponUsedVal = 0f;
					for (int i = 0; i < promotionlist.size(); i++) {
						PromotionlistModel cmp = promotionlist.get(i);
						if (totalPrice.compareTo(new BigDecimal(cmp
								.getLimit_money())) > -1) {
							float tmp = (float) Math.max(tmpShopCouponUsedVal,
									cmp.getCut_money());
							if (tmp > tmpShopCouponUsedVal) {
								tmpShopCouponUsedVal = tmp;
								index = i;
							}
						}
					}
				}
			}
			// Every tier is listed, and only the selected one gets the check-mark prefix and the
			// tint.
			for (int i = 0; i < promotionlist.size(); i++) {
				PromotionlistModel cmp = promotionlist.get(i);
				TextView child = new TextView(act);
				if (index == i) {
					child.setTextColor(color3);
					child.setText("√ " + cmp.getTitle());
				} else
					child.setText(cmp.getTitle());
				holder.introLL.addView(child);
			}
			holder.introLL.setVisibility(View.VISIBLE);
		}
		// Promotion product titles are appended after the tiers, without any selection mark.
		if (promotionprolist != null && promotionprolist.size() > 0) {
			for (PromotionprolistModel m : promotionprolist) {
				TextView child = new TextView(act);
				child.setText(m.getTitle());
				holder.introLL.addView(child);
			}
			holder.introLL.setVisibility(View.VISIBLE);
		}
		return convertView;
	}
}
