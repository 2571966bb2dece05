/*
 * Lists nearby businesses with a logo, name, address, rating, two descriptions, distance from a
 * fixed origin and a variable set of promotion rows built in code. The constructor converts sizes
 * to pixels and loads the colors and divider once, so each getView reuses them. Coordinates and
 * rating arrive as strings and are parsed on every bind. Tapping a row's distance area reads the
 * business stored in that view's tag and opens the map screen with the shop's name, address and
 * coordinates.
 */
package com.privovel.app.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.privovel.app.R;
import com.privovel.app.activity.MapShowActivity;
import com.privovel.app.model.BusinessModle;
import com.privovel.app.model.NaveInfoModle;
import com.privovel.app.model.api.Promotion;
import com.privovel.app.util.DensityUtil;
import com.privovel.app.util.DistanceUtil;
import com.privovel.app.util.ImageDisplayUtil;
import com.privovel.print.util.StringUtils;

import java.util.List;

public class NearBusinessAdapter extends BaseAdapter {

	Context context; 
	private List<BusinessModle> mData;

	private LayoutInflater mInflater;
	/**
	 * Origin for every distance shown, set once in the constructor.
	 */
	private LatLng latlng;
	
	/**
	 * Pixel sizes for 3dp and 5dp, used as padding in the promotion rows.
	 */
	int dip2px_3;
	int dip2px_5;
	int white;
	int ptextcolor;
	Drawable drawable;
	public NearBusinessAdapter(Context c, List<BusinessModle> data,LatLng latlng) {
		context = c;
		mData = data;
		mInflater = LayoutInflater.from(c);
		this.latlng = latlng;
		dip2px_3 = DensityUtil.dip2px(context,3);
		dip2px_5 = DensityUtil.dip2px(context,5);
		white = context.getResources().getColor(R.color.white);
		ptextcolor = Color.parseColor("#6D6D6D");
		drawable = context.getResources().getDrawable(R.drawable.divider_space_w5);
	}

	@Override
	public int getCount() {
		return this.mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_near_business, null);
			holder = new ViewHolder();

			holder.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
			holder.tvAddress = (TextView) convertView.findViewById(R.id.tvAddress);
			holder.tvDistance = (TextView) convertView
					.findViewById(R.id.tvDistance);
			holder.imgHead = (ImageView) convertView
					.findViewById(R.id.imgHead);
			holder.businessRatingBar=(RatingBar)convertView.findViewById(R.id.business_ratingBar);
			holder.tvDesc1=(TextView)convertView.findViewById(R.id.tvDesc1);
			holder.tvDesc2=(TextView)convertView.findViewById(R.id.tvDesc2);
			holder.site_promotion=(LinearLayout)convertView.findViewById(R.id.site_promotion);
			holder.tvDistanceLL=(LinearLayout)convertView.findViewById(R.id.tvDistanceLL);
			holder.site_promotion_topLine=(FrameLayout)convertView.findViewById(R.id.site_promotion_topLine);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		BusinessModle item = mData.get(position);
		
		ImageDisplayUtil.getAvatar(convertView.getContext(), holder.imgHead, ImageDisplayUtil.getSquareSize(
				item.getLogopic(), 100, 100, "c"));
		// The lat and lng strings must parse as doubles. A null or non-numeric value throws here,
		// before the row is bound.
		LatLng latlng2 = new LatLng(Double.parseDouble(item.getLat()),Double.parseDouble(item.getLng()));
		
		String disTance = DistanceUtil.getDistance(latlng, latlng2);
		holder.tvDistance.setText(disTance);
		// The business is stored as the tag so the shared onClickListener can tell which row was
		// tapped.
		holder.tvDistanceLL.setTag(item);
		holder.tvDistanceLL.setOnClickListener(onClickListener);
		holder.tvTitle.setText(item.getShopname());
		String shopaddr = item.getShopaddr();
		if(!StringUtils.isEmpty(shopaddr)){
			holder.tvAddress.setText("地址："+shopaddr);
		}else{
			holder.tvAddress.setText("");
		}
		
		String wholeFB = item.getWholeFB();
		// A missing rating hides the bar with INVISIBLE, which keeps its space so the row does not
		// shift. Otherwise the string is parsed as a float, e.g. "4.5" sets a rating of 4.5.
		if(StringUtils.isEmpty(wholeFB)){
			holder.businessRatingBar.setVisibility(View.INVISIBLE);
		}else{
			holder.businessRatingBar.setVisibility(View.VISIBLE);
			holder.businessRatingBar.setRating(Float.valueOf(wholeFB));
		}
		String desc1 = item.getDesc1();
		// Both descriptions follow the same rule: when empty the view is hidden but keeps its
		// space.
		if(StringUtils.isEmpty(desc1)){
			holder.tvDesc1.setVisibility(View.INVISIBLE);
		}else{
			holder.tvDesc1.setVisibility(View.VISIBLE);
			holder.tvDesc1.setText(desc1);
		}
		String desc2 = item.getDesc2();
		if(StringUtils.isEmpty(desc2)){
			holder.tvDesc2.setVisibility(View.INVISIBLE);
		}else{
			holder.tvDesc2.setVisibility(View.VISIBLE);
			holder.tvDesc2.setText(desc2);
		}
		
		List<Promotion> site_promotion = item.getSite_promotion();
		// Promotion rows left from a recycled view's previous business are cleared first; without
		// this, rows would pile up across binds.
		holder.site_promotion.removeAllViews();
		if(site_promotion!=null&&site_promotion.size()>0){
			holder.site_promotion.setVisibility(View.VISIBLE);
			holder.site_promotion_topLine.setVisibility(View.VISIBLE);
			for(Promotion promotion:site_promotion){
				LinearLayout ll = new LinearLayout(context);
				ll.setOrientation(LinearLayout.HORIZONTAL);
				
				TextView label = new TextView(context);
				// A "#" is put before the color field, so the field must be a hex color without
				// the sign, such as "FF6600"; Color.parseColor throws on anything else.
				label.setBackgroundColor(Color.parseColor("#"+promotion.getColor()));
				label.setText(promotion.getTypename());
				label.setTextColor(white);
				label.setPadding(dip2px_3, 0, dip2px_3, 0);
				label.setGravity(Gravity.CENTER_VERTICAL);
				label.setTextSize(10);
				ll.addView(label);
				
				TextView intro =  new TextView(context);
				intro.setText(promotion.getProms());
				intro.setTextColor(ptextcolor);
				intro.setTextSize(10);
				ll.addView(intro);
				
				// Each promotion becomes one horizontal line: a colored label, then intro text.
				// The preloaded drawable divides the two, and the line is padded 5dp at top and
				// right.
				ll.setPadding(0, dip2px_5, dip2px_5, 0);
				ll.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
				ll.setDividerDrawable(drawable);
				holder.site_promotion.addView(ll);
			}
		}else{
			// With no promotions, both the container and its top line are GONE, so they take no
			// space.
			holder.site_promotion.setVisibility(View.GONE);
			holder.site_promotion_topLine.setVisibility(View.GONE);
		}
		
		return convertView;
	}

	public class ViewHolder {
		ImageView imgHead;

		TextView tvTitle;

		TextView tvAddress;
		
		TextView tvDistance;
		
		TextView tvDesc1;
		
		TextView tvDesc2;
		
		RatingBar businessRatingBar;
		
		public LinearLayout site_promotion;
		
		public FrameLayout site_promotion_topLine;
		
		public LinearLayout tvDistanceLL;
	}
	/**
	 * All rows share this one listener. It depends on getView having set a BusinessModle as the
	 * tapped view's tag.
	 */
	View.OnClickListener onClickListener=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			BusinessModle item = (BusinessModle)v.getTag();
		
			Intent itNave = new Intent(context, MapShowActivity.class);
			NaveInfoModle naveItem = new NaveInfoModle(
					item.getShopname(),
					item.getShopaddr(),
					item.getLat(), item.getLng());
			itNave.putExtra("item", naveItem);
			context.startActivity(itNave);
		}
	};


}
