/*
 * Lists product entries, one row per item of the list given to the constructor. getView reuses
 * rows through the ProductHolder tag and binds each item's title and description. The item's image
 * goes from getImgSrc through UriUtil.getImageUrl to ImageDisplayUtil.getAvatar.
 */
package com.privovel.app.adapter.product;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privovel.app.R;
import com.privovel.app.model.product.BusProModle;
import com.privovel.app.util.ImageDisplayUtil;
import com.privovel.app.util.UriUtil;

import java.util.List;

public class ProductAdapter extends BaseAdapter {
	/**
	 * Holds a row's child views, found once at inflation; getView writes only the name, content
	 * and head image of them.
	 */
	class ProductHolder {
		public ImageView imgHead;
		public LinearLayout layType;
		public LinearLayout layoutLookMore;
		public TextView tvContent;
		public TextView tvLookMore;
		public TextView tvName;
		public TextView tvType;
	}

	/**
	 * The caller's list reference is kept as is, so getCount, getItem and getView read whatever
	 * that list holds at the time the view asks.
	 */
	List<BusProModle> mData;

	Context context;

	LayoutInflater layoutInflater;

	Resources resources;

	public ProductAdapter(Context context, List<BusProModle> mData) {
		super();
		this.mData = mData;
		this.context = context;
		this.layoutInflater = LayoutInflater.from(context);
		this.resources = context.getResources();
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public BusProModle getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ProductHolder holder;
		if (convertView == null) {
			// Inflating with a null parent means the XML root's layout_ attributes are not
			// applied; the list supplies default row params.
			convertView = layoutInflater.inflate(R.layout.adp_productadapter, null);
			holder = new ProductHolder();
			holder.tvType = (TextView) convertView.findViewById(R.id.tvType);
			holder.tvName = (TextView) convertView.findViewById(R.id.tvName);
			holder.tvContent = (TextView) convertView.findViewById(R.id.tvContent);
			holder.imgHead = (ImageView) convertView.findViewById(R.id.imgHead);
			holder.layType = (LinearLayout) convertView.findViewById(R.id.layType);
			holder.layoutLookMore = (LinearLayout) convertView.findViewById(R.id.layout_look_more);
			holder.tvLookMore = (TextView) convertView.findViewById(R.id.tv_look_more);
			convertView.setTag(holder);
		} else {
			holder = (ProductHolder) convertView.getTag();
		}

		// Each bound field is set on every call, overwriting the values a recycled row still
		// carried from an earlier item.
		BusProModle item = mData.get(position);
		String title = item.getTitle();
		String des = item.getDesc();
		holder.tvName.setText(title);
		holder.tvContent.setText(des);
		ImageDisplayUtil.getAvatar(context, holder.imgHead, UriUtil.getImageUrl(item.getImgSrc(context)));

		return convertView;
	}
}
