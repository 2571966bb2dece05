/*
 * Shows a feed of DynamicListItem posts, each with avatar, author name, date and content, reusing
 * rows through Holder. The avatar and name views are hidden when the item has no head image or
 * real name and shown again otherwise, so recycled rows always match their current item.
 */
package com.privovel.app.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.privovel.app.R;
import com.privovel.app.model.api.DynamicListItem;
import com.privovel.app.util.ImageDisplayUtil;

import java.util.List;

/**
 * 动态列表适配器
 * 
 */
public class DynamicAdapter extends BaseAdapter{
	
	Activity activity;
	LayoutInflater layoutInflater;
	List<DynamicListItem> dynamicListItemList;
	
	public DynamicAdapter(Activity activity,List<DynamicListItem> dynamicListItemList) {
		this.activity = activity;
		this.layoutInflater = activity.getLayoutInflater();
		this.dynamicListItemList = dynamicListItemList;

	}
	
	@Override
	public int getCount() {
		return dynamicListItemList.size();
	}

	@Override
	public DynamicListItem getItem(int position) {
		return dynamicListItemList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if(convertView == null){
			convertView = layoutInflater.inflate(R.layout.adapter_dynamic, null);
			holder = new Holder();
			holder.userNameTv = ((TextView)convertView.findViewById(R.id.userNameTv));

			holder.contextTv = ((TextView)convertView.findViewById(R.id.contextTv));

			holder.dateTv = ((TextView)convertView.findViewById(R.id.dateTv));

			holder.headerimg = ((ImageView)convertView.findViewById(R.id.headerimg));

			convertView.setTag(holder);
		}else{
			holder = (Holder)convertView.getTag();
		}
		
		DynamicListItem dynamicListItem = getItem(position);
		
		String header = dynamicListItem.getHeadImage();
		// A null head image hides the avatar. Any non-null value, even an empty one, is passed to
		// ImageDisplayUtil with the extra argument 100.
		if(header!=null){
			holder.headerimg.setVisibility(View.VISIBLE);
			ImageDisplayUtil.getAvatar(activity, holder.headerimg, header,100);
		}else{
			holder.headerimg.setVisibility(View.GONE);
		}
		holder.dateTv.setText(dynamicListItem.getPost_date());
		holder.contextTv.setText(dynamicListItem.getContent());
		String userName = dynamicListItem.getRealName();
		holder.userNameTv.setText(userName);
		// Setting VISIBLE explicitly is needed because a recycled row may have been hidden for an
		// earlier item that had no name.
		if (userName != null) {
			holder.userNameTv.setText(userName);
			holder.userNameTv.setVisibility(View.VISIBLE);
		} else {
			holder.userNameTv.setVisibility(View.GONE);
		}
		return convertView;
	}

	
	/**
	 * Cached child views of one row, stored in that row's tag.
	 */
	class Holder{
		TextView userNameTv,contextTv,dateTv;
		ImageView headerimg;
	}
	

}
